/*
 * One witness as listed in BlocTemoins: surname, first name, email and phone as plain strings plus
 * a nested Adresse; a witness has no version of its own, only the enclosing BlocTemoins does.
 */
package com.landevia.auto.econstat.api.beans;

public class Temoin {
    private String nom;
    private String prenom;
    private String email;
    private String telephone;
    /**
     * Held by reference and null until set, so callers must create an Adresse before filling in
     * its fields.
     */
    private Adresse adresse;

    public String getNom() {
        return nom;
    }

    public void setNom(final String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(final String prenom) {
        this.prenom = prenom;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(final String telephone) {
        this.telephone = telephone;
    }

    public Adresse getAdresse() {
        return adresse;
    }

    public void setAdresse(final Adresse adresse) {
        this.adresse = adresse;
    }
}
