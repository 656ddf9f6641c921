/*
 * Immutable holder for a maximum attempt count, fixed at construction; as a boxed Integer it may
 * be null.
 */
package com.landevia.auto.econstat.api.beans;

public class DonneesTechniques {

    private final Integer nbTentativesMax;

    /**
     * Constructeur
     * 
     * @param nbTentativesMax
     */
    public DonneesTechniques(final Integer nbTentativesMax) {
        this.nbTentativesMax = nbTentativesMax;
    }

    public Integer getNbTentativesMax() {
        return nbTentativesMax;
    }

}
