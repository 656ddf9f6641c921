/*
 * Holds one Long unlock time that stays null until setUnlockTime is called.
 */
package com.landevia.auto.econstat.api.beans;

public class FichierLock {
    private Long unlockTime;

    public Long getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(Long unlockTime) {
        this.unlockTime = unlockTime;
    }

}
