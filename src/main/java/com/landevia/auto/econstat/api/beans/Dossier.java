/*
 * Top-level versioned bean that ties together the ConstatAmiable, the photo and smartphone blocks
 * for vehicle sides A and B, and the BlocFichiers. It only stores references: nothing is copied,
 * validated or created here, so every block starts null and the caller must set each one it needs.
 * No toString is defined in this class.
 */
package com.landevia.auto.econstat.api.beans;

/**
 * Est un objet dossier, objet principal manipule par l'api
 * 
 */
public class Dossier extends ElementVersionnable {
    /**
     * The setter keeps the caller's own instance, so changes made through any other reference to
     * it show through this dossier.
     */
    private ConstatAmiable constatAmiable;

    private BlocPhotos blocPhotosVehiculeA;

    private BlocPhotos blocPhotosVehiculeB;

    private BlocTechniqueSmartphone blocTechniqueSmartphoneA;

    private BlocTechniqueSmartphone blocTechniqueSmartphoneB;

    /**
     * Unlike the per-side blocks, this single block covers the whole case rather than vehicle A or
     * B.
     */
    private BlocFichiers blocFichiers;

    public ConstatAmiable getConstatAmiable() {
        return constatAmiable;
    }

    public void setConstatAmiable(final ConstatAmiable constatAmiable) {
        this.constatAmiable = constatAmiable;
    }

    public BlocPhotos getBlocPhotosVehiculeA() {
        return blocPhotosVehiculeA;
    }

    public void setBlocPhotosVehiculeA(final BlocPhotos blocPhotosVehiculeA) {
        this.blocPhotosVehiculeA = blocPhotosVehiculeA;
    }

    public BlocPhotos getBlocPhotosVehiculeB() {
        return blocPhotosVehiculeB;
    }

    public void setBlocPhotosVehiculeB(final BlocPhotos blocPhotosVehiculeB) {
        this.blocPhotosVehiculeB = blocPhotosVehiculeB;
    }

    public BlocTechniqueSmartphone getBlocTechniqueSmartphoneA() {
        return blocTechniqueSmartphoneA;
    }

    public void setBlocTechniqueSmartphoneA(final BlocTechniqueSmartphone blocTechniqueSmartphoneA) {
        this.blocTechniqueSmartphoneA = blocTechniqueSmartphoneA;
    }

    public BlocTechniqueSmartphone getBlocTechniqueSmartphoneB() {
        return blocTechniqueSmartphoneB;
    }

    public void setBlocTechniqueSmartphoneB(final BlocTechniqueSmartphone blocTechniqueSmartphoneB) {
        this.blocTechniqueSmartphoneB = blocTechniqueSmartphoneB;
    }

    /**
     * @return the blocFichiers
     */
    public BlocFichiers getBlocFichiers() {
        return blocFichiers;
    }

    /**
     * @param blocFichiers
     *            the blocFichiers to set
     */
    public void setBlocFichiers(final BlocFichiers blocFichiers) {
        this.blocFichiers = blocFichiers;
    }

}
