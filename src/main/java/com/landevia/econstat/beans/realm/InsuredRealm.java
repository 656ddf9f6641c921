/*
 * Realm-persisted insured person with an int id, first and last name and zip code; containValue
 * reports whether any of those three strings holds text.
 */
package com.landevia.econstat.beans.realm;

import android.text.TextUtils;

import io.realm.RealmObject;

/**
 * The saved insured, stored locally under its id.
 */
public class InsuredRealm extends RealmObject {
    private int id;
    private String firstName;
    private String lastName;
    private String zipCode;

    /**
     * True when the record exists and one of its fields is not empty.
     */
    public static boolean containValue(InsuredRealm insured) {
        // A null record gives false, and a record with only zipCode "12345" gives true; a blank "
        // " name counts as a value, because TextUtils.isEmpty does not trim.
        return insured != null && !(TextUtils.isEmpty(insured.firstName) && TextUtils.isEmpty(insured.lastName)
                && TextUtils.isEmpty(insured.zipCode));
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

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
