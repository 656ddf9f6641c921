/*
 * Realm-persisted driver record with an int id and four optional contact strings; containValue
 * lets callers tell an empty saved record from one the user has filled in.
 */
package com.landevia.econstat.beans.realm;

import android.text.TextUtils;

import io.realm.RealmObject;

/**
 * The saved driver, stored locally under its id.
 */
public class DriverRealm extends RealmObject {
    private int id;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    /**
     * True when the record exists and one of its fields is not empty.
     */
    public static boolean containValue(DriverRealm driver) {
        // TextUtils.isEmpty treats null and "" alike and does not trim, so a record with only
        // phone set gives true, a blank " " name also counts as a value, and one whose four fields
        // are all null or empty gives false.
        return driver != null && !(TextUtils.isEmpty(driver.firstName) && TextUtils.isEmpty(driver.lastName)
                && TextUtils.isEmpty(driver.email) && TextUtils.isEmpty(driver.phone));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
