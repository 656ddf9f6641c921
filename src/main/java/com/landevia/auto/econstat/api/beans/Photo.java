/*
 * Extends Media with a supprimee flag, a DamageDetailType and an AttachmentType, each with a
 * getter and setter. toString prints the two typed fields first, then the Media text on a new
 * line.
 */
package com.landevia.auto.econstat.api.beans;

import unnamed.AttachmentType;
import unnamed.DamageDetailType;

public class Photo extends Media {
    /**
     * Starts false and is left out of the toString output.
     */
    private boolean supprimee;
    private DamageDetailType naturePhoto;
    private AttachmentType formatPhoto;

    public boolean isSupprimee() {
        return supprimee;
    }

    public void setSupprimee(boolean supprimee) {
        this.supprimee = supprimee;
    }

    public DamageDetailType getNaturePhoto() {
        return naturePhoto;
    }

    public void setNaturePhoto(DamageDetailType naturePhoto) {
        this.naturePhoto = naturePhoto;
    }

    public AttachmentType getFormatPhoto() {
        return formatPhoto;
    }

    public void setFormatPhoto(AttachmentType formatPhoto) {
        this.formatPhoto = formatPhoto;
    }

    @Override
    public String toString() {
        return "Photo [naturePhoto=" + naturePhoto + ", formatPhoto="
                + formatPhoto + "]\n" + super.toString();
    }
}
