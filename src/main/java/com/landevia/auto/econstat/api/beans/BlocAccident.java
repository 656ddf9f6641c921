/*
 * Holds the accident-level data of a report as a mutable bean that inherits its version from
 * ElementVersionnable, and toString prints that version last. The two Date fields are copied on
 * every get and set, so no caller ever shares a mutable Date with the bean. Every other field,
 * adresse included, is stored and returned by reference. pays starts as Country.FRANCE on each new
 * instance.
 */
package com.landevia.auto.econstat.api.beans;

import java.util.Date;

import unnamed.Country;

/**
 * Représente les informations techniques relatives à un accident.
 * 
 */
public class BlocAccident extends ElementVersionnable {

    private Date date;

    private Date heure;

    private Country pays;
    {
        // Instance initializer, run before any setter can be called. The default holds until
        // setPays replaces it, and setPays(null) clears it because that setter does no null check.
        pays = Country.FRANCE;
    }

    private Adresse adresse;

    private boolean blesses;

    private boolean degatsMaterielsVehicules;

    private boolean degatsMaterielsAutres;

    /**
     * Kept as free-form text; this class does no parsing or format check, and the same holds for
     * horodatage.
     */
    private String donneesGeolocalisation;

    private String horodatage;

    /**
     * @return the date
     */
    public Date getDate() {
        // Returns a new Date with the same millisecond value, so mutating the result leaves the
        // stored date unchanged; a null field gives null.
        return (date == null) ? null : new Date(date.getTime());
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(final Date date) {
        // Copies the argument so that a caller changing its own Date later does not alter the
        // bean; passing null clears the field.
        this.date = (date == null) ? null : new Date(date.getTime());
    }

    /**
     * @return the heure
     */
    public Date getHeure() {
        // Same copy-on-read rule as getDate.
        return (heure == null) ? null : new Date(heure.getTime());
    }

    /**
     * @param heure
     *            the heure to set
     */
    public void setHeure(final Date heure) {
        // Same copy rule as setDate.
        this.heure = (heure == null) ? null : new Date(heure.getTime());
    }

    /**
     * @return the pays
     */
    public Country getPays() {
        return pays;
    }

    /**
     * @param pays
     *            the pays to set
     */
    public void setPays(final Country pays) {
        this.pays = pays;
    }

    /**
     * @return the adresse
     */
    public Adresse getAdresse() {
        return adresse;
    }

    /**
     * @param adresse
     *            the adresse to set
     */
    public void setAdresse(final Adresse adresse) {
        this.adresse = adresse;
    }

    public boolean isBlesses() {
        return blesses;
    }

    public void setBlesses(final boolean blesses) {
        this.blesses = blesses;
    }

    public boolean isDegatsMaterielsVehicules() {
        return degatsMaterielsVehicules;
    }

    public void setDegatsMaterielsVehicules(final boolean degatsMaterielsVehicules) {
        this.degatsMaterielsVehicules = degatsMaterielsVehicules;
    }

    public boolean isDegatsMaterielsAutres() {
        return degatsMaterielsAutres;
    }

    public void setDegatsMaterielsAutres(final boolean degatsMaterielsAutres) {
        this.degatsMaterielsAutres = degatsMaterielsAutres;
    }

    public String getDonneesGeolocalisation() {
        return donneesGeolocalisation;
    }

    public void setDonneesGeolocalisation(final String donneesGeolocalisation) {
        this.donneesGeolocalisation = donneesGeolocalisation;
    }

    public String getHorodatage() {
        return horodatage;
    }

    public void setHorodatage(final String horodatage) {
        this.horodatage = horodatage;
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so no Date copies are made
        // here. The boolean labels carry an OuiNon suffix that the field names lack.
        return new StringBuilder("BlocAccident [date=")
                .append(date)
                .append(", heure=")
                .append(heure)
                .append(", pays=")
                .append(pays)
                .append(", adresse=")
                .append(adresse)
                .append(", blessesOuiNon=")
                .append(blesses)
                .append(", degatsMaterielsVehiculesOuiNon=")
                .append(degatsMaterielsVehicules)
                .append(", degatsMaterielsAutresOuiNon=")
                .append(degatsMaterielsAutres)
                .append(", donneesGeolocalisation=")
                .append(donneesGeolocalisation)
                .append(", horodatage=")
                .append(horodatage)
                .append(", version=")
                .append(getVersion())
                .append("]")
                .toString();
    }

}
