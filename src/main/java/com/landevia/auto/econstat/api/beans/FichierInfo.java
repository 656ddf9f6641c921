package com.landevia.auto.econstat.api.beans;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.VehicleSide;

/**
 * Metadata about a dossier's files. Every date here is held as text, so its format and ordering
 * are left to the caller.
 */
public class FichierInfo {

    private String dateCreation;

    private String dateReference;

    private String site;
    /**
     * Date de finalisation
     */
    private Collection<String> datesFinalisation;

    /**
     * Not among the constructor parameters, so it stays null until its setter is called.
     */
    private String statutEnvoiDiffere;

    private String statutApparaige;

    private String codeApparaige;

    private String dateApparairage;

    private String nouveauDossier;

    private String ancienDossier;

    private VehicleSide vehicule;

    /**
     * Constructeur par défaut.
     */
    public FichierInfo() {
        // Starts with an empty list, so a freshly built instance never returns null from
        // getDatesFinalisation.
        this.setDatesFinalisation(new ArrayList<String>());
    }

    /**
     * Constructeur
     * 
     * @param dateCreation
     * @param dateReference
     * @param datesFinalisation
     * @param nouveauDossier
     * @param ancienDossier
     * @param site
     * @param dateApparairage
     * @param codeApparaige
     * @param statutApparaige
     * @param vehicule
     */
    public FichierInfo(final String dateCreation, final String dateReference, final Collection<String> datesFinalisation,
            final String nouveauDossier, final String ancienDossier, final String site, final String dateApparairage,
            final String codeApparaige, final String statutApparaige, final VehicleSide vehicule) {
        // Parameter order differs from field order and most parameters are Strings. Swapping two
        // of them still compiles, so callers must follow the signature exactly.
        this.dateCreation = dateCreation;
        this.dateReference = dateReference;
        // A non-null collection is kept as passed, not copied. Null is replaced by an empty
        // ArrayList just below.
        this.datesFinalisation = datesFinalisation;
        if (this.getDatesFinalisation() == null) {
            this.setDatesFinalisation(new ArrayList<String>());
        }
        this.nouveauDossier = nouveauDossier;
        this.ancienDossier = ancienDossier;
        this.site = site;
        this.dateApparairage = dateApparairage;
        this.codeApparaige = codeApparaige;
        this.statutApparaige = statutApparaige;
        this.setVehicule(vehicule);
    }

    /**
     * @return the dateCreation
     */
    public String getDateCreation() {
        return dateCreation;
    }

    /**
     * @param dateCreation
     *            the dateCreation to set
     */
    public void setDateCreation(final String dateCreation) {
        this.dateCreation = dateCreation;
    }

    /**
     * @return the dateApparairage
     */
    public String getDateApparairage() {
        return dateApparairage;
    }

    /**
     * @param dateApparairage
     *            the dateApparairage to set
     */
    public void setDateApparairage(final String dateApparairage) {
        this.dateApparairage = dateApparairage;
    }

    /**
     * @return the dateReference
     */
    public String getDateReference() {
        return dateReference;
    }

    /**
     * @param dateReference
     *            the dateReference to set
     */
    public void setDateReference(final String dateReference) {
        this.dateReference = dateReference;
    }

    /**
     * @return the datesFinalisation
     */
    public Collection<String> getDatesFinalisation() {
        return datesFinalisation;
    }

    /**
     * @param datesFinalisation
     *            the datesFinalisation to set
     */
    public void setDatesFinalisation(final Collection<String> datesFinalisation) {
        // Accepts null, which undoes the non-null default set by both constructors.
        this.datesFinalisation = datesFinalisation;
    }

    /**
     * @return the nouveauDossier
     */
    public String getNouveauDossier() {
        return nouveauDossier;
    }

    /**
     * @param nouveauDossier
     *            the nouveauDossier to set
     */
    public void setNouveauDossier(final String nouveauDossier) {
        this.nouveauDossier = nouveauDossier;
    }

    /**
     * @return the ancienDossier
     */
    public String getAncienDossier() {
        return ancienDossier;
    }

    /**
     * @param ancienDossier
     *            the ancienDossier to set
     */
    public void setAncienDossier(final String ancienDossier) {
        this.ancienDossier = ancienDossier;
    }

    /**
     * @return the site
     */
    public String getSite() {
        return site;
    }

    /**
     * @param site
     *            the site to set
     */
    public void setSite(final String site) {
        this.site = site;
    }

    /**
     * @return the codeApparaige
     */
    public String getCodeApparaige() {
        return codeApparaige;
    }

    /**
     * @param codeApparaige
     *            the codeApparaige to set
     */
    public void setCodeApparaige(final String codeApparaige) {
        this.codeApparaige = codeApparaige;
    }

    /**
     * @return the statutApparaige
     */
    public String getStatutApparaige() {
        return statutApparaige;
    }

    /**
     * @param statutApparaige
     *            the statutApparaige to set
     */
    public void setStatutApparaige(final String statutApparaige) {
        this.statutApparaige = statutApparaige;
    }

    /**
     * @return the vehicule
     */
    public VehicleSide getVehicule() {
        return vehicule;
    }

    /**
     * @param vehicule
     *            the vehicule to set
     */
    public void setVehicule(final VehicleSide vehicule) {
        this.vehicule = vehicule;
    }

    public String getStatutEnvoiDiffere() {
        return statutEnvoiDiffere;
    }

    public void setStatutEnvoiDiffere(final String statutEnvoiDiffere) {
        this.statutEnvoiDiffere = statutEnvoiDiffere;
    }

    @Override
    public String toString() {
        // Also prints statutEnvoiDiffere, which neither constructor sets.
        return new StringBuilder("FichierInfo [dateCreation=").append(dateCreation)
                .append(", dateReference=")
                .append(dateReference)
                .append(", datesFinalisation=")
                .append(datesFinalisation)
                .append(", nouveauDossier=")
                .append(nouveauDossier)
                .append(", ancienDossier=")
                .append(ancienDossier)
                .append(", site=")
                .append(site)
                .append(", dateApparairage=")
                .append(dateApparairage)
                .append(", codeApparaige=")
                .append(codeApparaige)
                .append(", statutApparaige=")
                .append(statutApparaige)
                .append(", statutEnvoiDiffere=")
                .append(statutEnvoiDiffere)
                .append(", vehicule=")
                .append(vehicule)
                .append("]")
                .toString();
    }

}
