/*
 * Versioned bean recording one FormStep together with a Boolean state, a creation date and a
 * modification date. The constructor sets the state to true, stamps the creation date with the
 * current time and attaches a fresh Version, while the modification date stays null until set.
 * Both dates are copied on every read and write.
 */
package com.landevia.auto.econstat.api.beans;

import java.util.Date;

import unnamed.FormStep;

public class BlocEtape extends ElementVersionnable {

    private FormStep etape;
    /**
     * Boxed Boolean, so it can still become null through setEtat(null) even though the constructor
     * starts it at true.
     */
    private Boolean etat;
    private Date dateCreation;
    private Date dateModification;

    /**
     * Constructeur
     */
    public BlocEtape() {
        setEtat(true);
        // Goes through the setter, so the freshly created Date is copied like any caller-supplied
        // one.
        setDateCreation(new Date());
        setVersion(new Version());
    }

    public Boolean getEtat() {
        return etat;
    }

    public void setEtat(final Boolean etat) {
        this.etat = etat;
    }

    public Date getDateCreation() {
        return (dateCreation == null) ? null : new Date(dateCreation.getTime());
    }

    public void setDateCreation(final Date dateCreation) {
        this.dateCreation = (dateCreation == null) ? null : new Date(dateCreation.getTime());
    }

    public Date getDateModification() {
        return (dateModification == null) ? null : new Date(dateModification.getTime());
    }

    public void setDateModification(final Date dateModification) {
        this.dateModification = (dateModification == null) ? null : new Date(dateModification.getTime());
    }

    public FormStep getEtape() {
        return etape;
    }

    public void setEtape(final FormStep etape) {
        this.etape = etape;
    }

    @Override
    public String toString() {
        return new StringBuilder("BlocEtape [etape=").append(etape)
                .append(", etat=")
                .append(etat)
                .append(", dateCreation=")
                .append(dateCreation)
                .append(", dateModification=")
                .append(dateModification)
                .append("]")
                .toString();
    }

}
