/*
 * Impact bloc, read from CHOC sync blocs: free-text comments and the impact point as an
 * ImpactZone, versioned through ElementVersionnable.
 */
package com.landevia.auto.econstat.api.beans;

import unnamed.ImpactZone;

public class BlocChoc extends ElementVersionnable {
    private String commentaires;
    private ImpactZone pointChoc;

    public String getCommentaires() {
        return commentaires;
    }

    public void setCommentaires(final String commentaires) {
        this.commentaires = commentaires;
    }

    public ImpactZone getPointChoc() {
        return pointChoc;
    }

    public void setPointChoc(final ImpactZone pointChoc) {
        this.pointChoc = pointChoc;
    }
}
