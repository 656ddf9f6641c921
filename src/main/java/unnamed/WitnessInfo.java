/*
 * Holds one witness's name, address and contact details as text, which AccidentForm copies into
 * API beans. Equality covers only last name, first name and city, ignoring case, so list lookups
 * such as hasOtherWitness treat two entries for the same person in the same city as duplicates.
 * hashCode follows the same rule.
 */
package unnamed;

import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class WitnessInfo {

    private String lastName;
    private String firstName;
    private String street;
    private String postalCode;
    private String city;
    private String phone;
    private String email;

    /**
     * Stores each argument as given; null is allowed for any field.
     */
    public WitnessInfo(String _lastName, String _firstName, String _street,
                       String _postalCode, String _city, String _phone, String _email) {
        this.lastName = _lastName;
        this.firstName = _firstName;
        this.street = _street;
        this.postalCode = _postalCode;
        this.city = _city;
        this.phone = _phone;
        this.email = _email;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    //check if details already exist

    @Override
    public boolean equals(Object o) {
        // Two witnesses match when last name, first name and city are equal, ignoring case under
        // the default locale. Two nulls also match. Street, postal code, phone and email are
        // ignored.
        if (o instanceof WitnessInfo) {
            WitnessInfo witness = (WitnessInfo) o;
            // StringUtils.lowerCase returns null for null, and StringUtils.equals treats two nulls
            // as equal, so a null name matches only another null name. Example: "Abc", "Def",
            // "Ghi" equals "ABC", "def", "ghi" even when the phones differ.
            return StringUtils.equals(StringUtils.lowerCase(this.getLastName(), Locale.getDefault()), StringUtils.lowerCase(witness.getLastName(), Locale.getDefault())) &&
                   StringUtils.equals(StringUtils.lowerCase(this.getFirstName(), Locale.getDefault()), StringUtils.lowerCase(witness.getFirstName(), Locale.getDefault())) &&
                   ((this.getCity() == null && witness.getCity() == null) || (this.getCity() != null && witness.getCity() != null &&
                           this.getCity().toLowerCase(Locale.getDefault()).equals(witness.getCity().toLowerCase(Locale.getDefault()))));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same lower-cased fields as equals.
        return Objects.hash(StringUtils.lowerCase(getLastName(), Locale.getDefault()), StringUtils.lowerCase(getFirstName(), Locale.getDefault()),
                StringUtils.lowerCase(getCity(), Locale.getDefault()));
    }

    /**
     * Overwrites all seven fields in place, including those that equals ignores, so the object
     * keeps its identity and any list holding it sees the new values. witness must not be null.
     */
    public void copyFrom(WitnessInfo witness) {
        this.setLastName(witness.getLastName());
        this.setFirstName(witness.getFirstName());
        this.setStreet(witness.getStreet());
        this.setPostalCode(witness.getPostalCode());
        this.setCity(witness.getCity());
        this.setPhone(witness.getPhone());
        this.setEmail(witness.getEmail());
    }
}
