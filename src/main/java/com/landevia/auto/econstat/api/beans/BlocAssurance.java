/*
 * Insurance bloc of the report, read from ASSURANCE sync blocs: the insurer's identifier and the
 * contract number as plain strings, plus the version inherited from ElementVersionnable.
 */
package com.landevia.auto.econstat.api.beans;

public class BlocAssurance extends ElementVersionnable {
    private String identifiantAssureur;
    private String numeroContrat;

    public String getIdentifiantAssureur() {
        return identifiantAssureur;
    }

    public void setIdentifiantAssureur(final String identifiantAssureur) {
        this.identifiantAssureur = identifiantAssureur;
    }

    public String getNumeroContrat() {
        return numeroContrat;
    }

    public void setNumeroContrat(final String numeroContrat) {
        this.numeroContrat = numeroContrat;
    }
}
