/*
 * Holds the data entered for one accident report: date, place and coordinates, two pictures and a
 * sketch with their counters, the signed flag, the checked circumstance boxes in a CaseCheckState,
 * and the witness list. Witnesses are added straight to the live list from getWitnesses.
 * hasOtherWitness uses WitnessInfo.equals to spot a duplicate before an entry is added or edited,
 * and toWitnessBeans turns the list into API Temoin beans. The path getters read the current
 * report identifier from ReportSession on every call, so a returned path changes when that
 * identifier changes.
 */
package unnamed;

import com.landevia.auto.econstat.api.beans.Adresse;
import com.landevia.auto.econstat.api.beans.Temoin;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds one accident report being filled in. The path fields store base names only; each path
 * getter prefixes the current report identifier from ReportSession, and returns null while no base name is
 * set.
 */
public class AccidentForm {

    /**
     * setDate stores a copy, but getDate returns the stored object itself, so a caller that
     * mutates the returned Date changes the form.
     */
    private Date date;
    private String place;
    private String city;
    private String zipCode;

    /**
     * Stored by reference through setStreetNames; no method in this class reads it.
     */
    private ArrayList<String> streetNames;
    private String firstPicturePath = null; //baseName
    /**
     * Set back to false by setFirstPicturePath whenever a non-null base name is stored, so a newly
     * set picture starts as not attached.
     */
    private boolean firstPictureAttached = false;
    private String secondPicturePath = null; //baseName
    private boolean secondPictureAttached = false;
    private String sketchPath = null; //baseName
    /**
     * Only changed through setSketchFromEditor; storing a new sketch path keeps its value.
     */
    private boolean sketchFromEditor = false;
    private boolean signed;
    /**
     * Both counters are plain values set by callers; no method here increments them.
     */
    private int pictureCount = 0;
    private int sketchCount = 0;
    private LatLng coordinates;
    private boolean ready = false;
    /**
     * Final and returned by reference, so box changes made through getCaseChecks belong to this
     * form.
     */
    private final CaseCheckState caseChecks = new CaseCheckState();
    /**
     * Final and returned live by getWitnesses; additions and removals by callers go straight to
     * this list.
     */
    private final List<WitnessInfo> witnesses = new ArrayList<>();

    /**
     * Sets both counters back to 0, which matches the field initializers.
     */
    public AccidentForm() {
        sketchCount = 0;
        pictureCount = 0;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public CaseCheckState getCaseChecks() {
        return caseChecks;
    }

    public java.util.List<WitnessInfo> getWitnesses() {
        return witnesses;
    }

    /**
     * Returns true when a witness equal to the given one, by WitnessInfo.equals, sits at any index
     * other than excludedIndex; pass -1 to check the whole list. For example, with [A, B] and B
     * edited in place at index 1, the copy becomes [A], and the result is true only if A equals
     * the new details. excludedIndex must be -1 or a valid index, or remove throws
     * IndexOutOfBoundsException.
     */
    public boolean hasOtherWitness(WitnessInfo witness, int excludedIndex) {
        if (this.witnesses.size() > 0) {

            // Works on a copy so that removing the excluded entry leaves the real list untouched;
            // because excludedIndex is an int, remove(int) removes by position, not by value.
            List<WitnessInfo> witnesses = new ArrayList<WitnessInfo>(this.witnesses);

            if (excludedIndex != -1) {
                witnesses.remove(excludedIndex);
            }

            return witnesses.contains(witness);
        }

        return false;
    }

    /**
     * Builds one Temoin for each witness, in list order. The phone number is passed through
     * TextUtil.removeSpaces, as the driver's is, and the other fields are copied unchanged.
     */
    public java.util.List<Temoin> toWitnessBeans() {
        List<Temoin> temoins = new ArrayList<>();
        for (WitnessInfo witness : witnesses) {
            Temoin temoin = new Temoin();
            temoin.setNom(witness.getLastName());
            temoin.setPrenom(witness.getFirstName());
            Adresse adresse = new Adresse();
            adresse.setLigneAdresse(witness.getStreet());
            adresse.setCodePostal(witness.getPostalCode());
            adresse.setVille(witness.getCity());
            temoin.setAdresse(adresse);
            temoin.setEmail(witness.getEmail());
            temoin.setTelephone(TextUtil.removeSpaces(witness.getPhone()));
            temoins.add(temoin);
        }
        return temoins;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        // Cloned so that later changes to the caller's Date do not reach the form; a null argument
        // throws NullPointerException.
        this.date = (Date) date.clone();
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    //baseName
    public String getFirstPicturePath() {
        if (firstPicturePath != null) {
            // No separator is added. For example, report identifier "42" and base name "_acci_C_1.jpg" give
            // "42_acci_C_1.jpg".
            return ReportSession.getInstance().getReportIdentifier() + firstPicturePath;
        }

        return null;
    }

    //baseName
    public void setFirstPicturePath(String firstPicturePath) {
        this.firstPicturePath = firstPicturePath;
        // Setting null keeps the attached flag as it was.
        if ( this.firstPicturePath != null) {
            setFirstPictureAttached(false);
        }
    }

    public boolean isFirstPictureAttached() {
        return firstPictureAttached;
    }

    public void setFirstPictureAttached(boolean _attached) {
        this.firstPictureAttached = _attached;
    }

    //baseName
    public String getSecondPicturePath() {
        if (secondPicturePath != null) {
            // Prefixed in the same way as getFirstPicturePath.
            return ReportSession.getInstance().getReportIdentifier() + secondPicturePath;
        }

        return null;
    }

    //baseName
    public void setSecondPicturePath(String path) {
        this.secondPicturePath = path;
        if ( this.secondPicturePath != null) {
            setSecondPictureAttached(false);
        }
    }

    public boolean isSecondPictureAttached() {
        return secondPictureAttached;
    }

    public void setSecondPictureAttached(boolean _attached) {
        this.secondPictureAttached = _attached;
    }

    //baseName
    public String getSketchPath() {
        if (sketchPath != null) {
            return ReportSession.getInstance().getReportIdentifier() + sketchPath;
        }

        return null;
    }

    //baseName
    public void setSketchPath(String path) {
        // Unlike the two picture setters, this does not reset sketchFromEditor.
        this.sketchPath = path;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    public int getSketchCount() {
        return sketchCount;
    }

    public void setSketchCount(int sketchCount) {
        this.sketchCount = sketchCount;
    }

    public boolean isSketchFromEditor() {
        return sketchFromEditor;
    }

    public void setSketchFromEditor(boolean sketchFromEditor) {
        this.sketchFromEditor = sketchFromEditor;
    }

    public void setStreetNames(ArrayList<String> streetNames) {
        this.streetNames = streetNames;
    }
}
