package com.landevia.auto.econstat.api.beans;

import unnamed.ReportType;
import unnamed.SignatureStatus;

/**
 * One accident report. Most blocks come in A/B pairs, one per vehicle, while the accident, the
 * sketch and the report-level fields exist once. Nothing here checks that the A and B blocks
 * describe consistent vehicles.
 */
public class ConstatAmiable extends ElementVersionnable {
    /**
     * A plain string, with no format or uniqueness check applied here.
     */
    private String identifiantConstat;

    /**
     * Typed as SignatureStatus. It is unrelated to the Boolean etat of BlocEtape despite the
     * shared name.
     */
    private SignatureStatus etat;

    private ReportType type;

    /**
     * Shared by both vehicles, hence no A/B suffix.
     */
    private BlocAccident blocAccident;

    /**
     * The letter A or B in each field name designates the same vehicle across all blocks. Keep
     * this pairing when adding a block.
     */
    private BlocVehicule blocVehiculeA;

    private BlocVehicule blocVehiculeB;

    private BlocConducteur blocConducteurVehiculeA;

    private BlocConducteur blocConducteurVehiculeB;

    private BlocTemoins blocTemoinsVehiculeA;

    private BlocTemoins blocTemoinsVehiculeB;

    private BlocAssurance blocAssuranceVehiculeA;

    private BlocAssurance blocAssuranceVehiculeB;

    private BlocPreneurAssurance blocPreneurAssuranceVehiculeA;

    private BlocPreneurAssurance blocPreneurAssuranceVehiculeB;

    private BlocCirconstances blocCirconstancesVehiculeA;

    private BlocCirconstances blocCirconstancesVehiculeB;

    private BlocChoc blocChocVehiculeA;

    private BlocChoc blocChocVehiculeB;

    private BlocObservations blocObservationsVehiculeA;

    private BlocObservations blocObservationsVehiculeB;

    /**
     * One sketch for both parties, unlike the signatures below, which exist per vehicle.
     */
    private BlocCroquis blocCroquis;

    private BlocSignature blocSignatureA;

    private BlocSignature blocSignatureB;

    /**
     * @return the blocAccident
     */
    public BlocAccident getBlocAccident() {
        // Returns the stored block itself, not a copy, so changes made through it alter this
        // report. The Date copying seen in BlocAccident applies only inside that bloc.
        return blocAccident;
    }

    /**
     * @param blocAccident
     *            the blocAccident to set
     */
    public void setBlocAccident(final BlocAccident blocAccident) {
        // Null is accepted and clears the block, with no check made.
        this.blocAccident = blocAccident;
    }

    /**
     * @return the blocTemoinsVehiculeA
     */
    public BlocTemoins getBlocTemoinsVehiculeA() {
        // This accessor pair and every A/B pair below mirror each other. A change made on the A
        // side should be repeated on the B side.
        return blocTemoinsVehiculeA;
    }

    /**
     * @param blocTemoinsVehiculeA
     *            the blocTemoinsVehiculeA to set
     */
    public void setBlocTemoinsVehiculeA(final BlocTemoins blocTemoinsVehiculeA) {
        this.blocTemoinsVehiculeA = blocTemoinsVehiculeA;
    }

    /**
     * @return the blocTemoinsVehiculeB
     */
    public BlocTemoins getBlocTemoinsVehiculeB() {
        return blocTemoinsVehiculeB;
    }

    /**
     * @param blocTemoinsVehiculeB
     *            the blocTemoinsVehiculeB to set
     */
    public void setBlocTemoinsVehiculeB(final BlocTemoins blocTemoinsVehiculeB) {
        this.blocTemoinsVehiculeB = blocTemoinsVehiculeB;
    }

    /**
     * @return the blocPreneurAssuranceVehiculeA
     */
    public BlocPreneurAssurance getBlocPreneurAssuranceVehiculeA() {
        return blocPreneurAssuranceVehiculeA;
    }

    /**
     * @param blocPreneurAssuranceVehiculeA
     *            the blocPreneurAssuranceVehiculeA to set
     */
    public void setBlocPreneurAssuranceVehiculeA(final BlocPreneurAssurance blocPreneurAssuranceVehiculeA) {
        this.blocPreneurAssuranceVehiculeA = blocPreneurAssuranceVehiculeA;
    }

    /**
     * @return the blocPreneurAssuranceVehiculeB
     */
    public BlocPreneurAssurance getBlocPreneurAssuranceVehiculeB() {
        return blocPreneurAssuranceVehiculeB;
    }

    /**
     * @param blocPreneurAssuranceVehiculeB
     *            the blocPreneurAssuranceVehiculeB to set
     */
    public void setBlocPreneurAssuranceVehiculeB(final BlocPreneurAssurance blocPreneurAssuranceVehiculeB) {
        this.blocPreneurAssuranceVehiculeB = blocPreneurAssuranceVehiculeB;
    }

    /**
     * @return the blocVehiculeA
     */
    public BlocVehicule getBlocVehiculeA() {
        return blocVehiculeA;
    }

    /**
     * @param blocVehiculeA
     *            the blocVehiculeA to set
     */
    public void setBlocVehiculeA(final BlocVehicule blocVehiculeA) {
        this.blocVehiculeA = blocVehiculeA;
    }

    /**
     * @return the blocVehiculeB
     */
    public BlocVehicule getBlocVehiculeB() {
        return blocVehiculeB;
    }

    /**
     * @param blocVehiculeB
     *            the blocVehiculeB to set
     */
    public void setBlocVehiculeB(final BlocVehicule blocVehiculeB) {
        this.blocVehiculeB = blocVehiculeB;
    }

    /**
     * @return the blocAssuranceVehiculeA
     */
    public BlocAssurance getBlocAssuranceVehiculeA() {
        return blocAssuranceVehiculeA;
    }

    /**
     * @param blocAssuranceVehiculeA
     *            the blocAssuranceVehiculeA to set
     */
    public void setBlocAssuranceVehiculeA(final BlocAssurance blocAssuranceVehiculeA) {
        this.blocAssuranceVehiculeA = blocAssuranceVehiculeA;
    }

    /**
     * @return the blocAssuranceVehiculeB
     */
    public BlocAssurance getBlocAssuranceVehiculeB() {
        return blocAssuranceVehiculeB;
    }

    /**
     * @param blocAssuranceVehiculeB
     *            the blocAssuranceVehiculeB to set
     */
    public void setBlocAssuranceVehiculeB(final BlocAssurance blocAssuranceVehiculeB) {
        this.blocAssuranceVehiculeB = blocAssuranceVehiculeB;
    }

    /**
     * @return the blocConducteurVehiculeA
     */
    public BlocConducteur getBlocConducteurVehiculeA() {
        return blocConducteurVehiculeA;
    }

    /**
     * @param blocConducteurVehiculeA
     *            the blocConducteurVehiculeA to set
     */
    public void setBlocConducteurVehiculeA(final BlocConducteur blocConducteurVehiculeA) {
        this.blocConducteurVehiculeA = blocConducteurVehiculeA;
    }

    /**
     * @return the blocConducteurVehiculeB
     */
    public BlocConducteur getBlocConducteurVehiculeB() {
        return blocConducteurVehiculeB;
    }

    /**
     * @param blocConducteurVehiculeB
     *            the blocConducteurVehiculeB to set
     */
    public void setBlocConducteurVehiculeB(final BlocConducteur blocConducteurVehiculeB) {
        this.blocConducteurVehiculeB = blocConducteurVehiculeB;
    }

    /**
     * @return the blocCirconstancesVehiculeA
     */
    public BlocCirconstances getBlocCirconstancesVehiculeA() {
        return blocCirconstancesVehiculeA;
    }

    /**
     * @param blocCirconstancesVehiculeA
     *            the blocCirconstancesVehiculeA to set
     */
    public void setBlocCirconstancesVehiculeA(final BlocCirconstances blocCirconstancesVehiculeA) {
        this.blocCirconstancesVehiculeA = blocCirconstancesVehiculeA;
    }

    /**
     * @return the blocCirconstancesVehiculeB
     */
    public BlocCirconstances getBlocCirconstancesVehiculeB() {
        return blocCirconstancesVehiculeB;
    }

    /**
     * @param blocCirconstancesVehiculeB
     *            the blocCirconstancesVehiculeB to set
     */
    public void setBlocCirconstancesVehiculeB(final BlocCirconstances blocCirconstancesVehiculeB) {
        this.blocCirconstancesVehiculeB = blocCirconstancesVehiculeB;
    }

    /**
     * @return the blocChocVehiculeA
     */
    public BlocChoc getBlocChocVehiculeA() {
        return blocChocVehiculeA;
    }

    /**
     * @param blocChocVehiculeA
     *            the blocChocVehiculeA to set
     */
    public void setBlocChocVehiculeA(final BlocChoc blocChocVehiculeA) {
        this.blocChocVehiculeA = blocChocVehiculeA;
    }

    /**
     * @return the blocChocVehiculeB
     */
    public BlocChoc getBlocChocVehiculeB() {
        return blocChocVehiculeB;
    }

    /**
     * @param blocChocVehiculeB
     *            the blocChocVehiculeB to set
     */
    public void setBlocChocVehiculeB(final BlocChoc blocChocVehiculeB) {
        this.blocChocVehiculeB = blocChocVehiculeB;
    }

    /**
     * @return the blocObservationsVehiculeA
     */
    public BlocObservations getBlocObservationsVehiculeA() {
        return blocObservationsVehiculeA;
    }

    /**
     * @param blocObservationsVehiculeA
     *            the blocObservationsVehiculeA to set
     */
    public void setBlocObservationsVehiculeA(final BlocObservations blocObservationsVehiculeA) {
        this.blocObservationsVehiculeA = blocObservationsVehiculeA;
    }

    /**
     * @return the blocObservationsVehiculeB
     */
    public BlocObservations getBlocObservationsVehiculeB() {
        return blocObservationsVehiculeB;
    }

    /**
     * @param blocObservationsVehiculeB
     *            the blocObservationsVehiculeB to set
     */
    public void setBlocObservationsVehiculeB(final BlocObservations blocObservationsVehiculeB) {
        this.blocObservationsVehiculeB = blocObservationsVehiculeB;
    }

    /**
     * @return the blocCroquis
     */
    public BlocCroquis getBlocCroquis() {
        return blocCroquis;
    }

    /**
     * @param blocCroquis
     *            the blocCroquis to set
     */
    public void setBlocCroquis(final BlocCroquis blocCroquis) {
        this.blocCroquis = blocCroquis;
    }

    /**
     * @return the identifiantConstat
     */
    public String getIdentifiantConstat() {
        return identifiantConstat;
    }

    /**
     * @param identifiantConstat
     *            the identifiantConstat to set
     */
    public void setIdentifiantConstat(final String identifiantConstat) {
        this.identifiantConstat = identifiantConstat;
    }

    /**
     * @return the etat
     */
    public SignatureStatus getEtat() {
        // Any SignatureStatus value, null included, can be set. No transition between states is
        // checked here.
        return etat;
    }

    /**
     * @param etat
     *            the etat to set
     */
    public void setEtat(final SignatureStatus etat) {
        this.etat = etat;
    }

    /**
     * @return the type
     */
    public ReportType getType() {
        return this.type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(final ReportType type) {
        // The ReportType is stored as given, null included.
        this.type = type;
    }

    /**
     * These signature accessors have no Javadoc but follow the same reference-sharing rule as the
     * other blocks.
     */
    public BlocSignature getBlocSignatureA() {
        return blocSignatureA;
    }

    public void setBlocSignatureA(final BlocSignature blocSignatureA) {
        this.blocSignatureA = blocSignatureA;
    }

    public BlocSignature getBlocSignatureB() {
        return blocSignatureB;
    }

    public void setBlocSignatureB(final BlocSignature blocSignatureB) {
        this.blocSignatureB = blocSignatureB;
    }

}
