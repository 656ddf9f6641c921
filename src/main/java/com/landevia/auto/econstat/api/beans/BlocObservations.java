/*
 * Observations bloc, read from OBSERVATION sync blocs: one free-text comment plus the inherited
 * version.
 */
package com.landevia.auto.econstat.api.beans;

public class BlocObservations extends ElementVersionnable {
    private String commentaire;

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(final String commentaire) {
        this.commentaire = commentaire;
    }
}
