/*
 * Wraps one versionable form block, together with the pairing identifier, the vehicle and the
 * dossier number, into a request body whose JSON names come from the annotations. The constructors
 * look at the runtime type of the block and store it in the one matching typed field, leaving the
 * others null. The session singleton always supplies the dossier number, and supplies the pairing
 * identifier only when the two-argument constructor is used. Setters let a caller fill more than
 * one block field or override any of the identifiers after construction.
 */
package com.landevia.econstat.ws.beans.requests;

import com.landevia.auto.econstat.api.beans.BlocAccident;
import com.landevia.auto.econstat.api.beans.BlocAssurance;
import com.landevia.auto.econstat.api.beans.BlocChoc;
import com.landevia.auto.econstat.api.beans.BlocCirconstances;
import com.landevia.auto.econstat.api.beans.BlocConducteur;
import com.landevia.auto.econstat.api.beans.BlocObservations;
import com.landevia.auto.econstat.api.beans.BlocPreneurAssurance;
import com.landevia.auto.econstat.api.beans.BlocTechniqueSmartphone;
import com.landevia.auto.econstat.api.beans.BlocTemoins;
import com.landevia.auto.econstat.api.beans.BlocVehicule;
import com.landevia.auto.econstat.api.beans.ElementVersionnable;

import unnamed.ReportSession;
import com.google.gson.annotations.SerializedName;

public class WriteBlocPost extends BeanPost {

    @SerializedName("pairingIdentifier") private String pairingIdentifier;
    @SerializedName("vehicule") private String vehicle;
    @SerializedName("numeroDossier") private String dossierNumber;
    /**
     * A constructor sets at most one of these block fields. If the serializer omits nulls, as Gson
     * does by default, only the block that was set appears in the JSON.
     */
    @SerializedName("blocAssurance") private BlocAssurance assuranceBloc;
    @SerializedName("blocAccident") private BlocAccident accidentBloc;
    @SerializedName("blocTemoins") private BlocTemoins witnessBloc;
    @SerializedName("blocPreneurAssurance") private BlocPreneurAssurance policyholderBloc;
    @SerializedName("blocConducteur") private BlocConducteur driverBloc;
    @SerializedName("blocCirconstances") private BlocCirconstances circumstancesBloc;
    @SerializedName("blocVehicule") private BlocVehicule vehicleBloc;
    @SerializedName("blocChoc") private BlocChoc impactBloc;
    @SerializedName("blocObservations") private BlocObservations observationsBloc;
    @SerializedName("blocTechniqueSmartphone") private BlocTechniqueSmartphone smartphoneTechniqueBloc;

    /**
     * Uses the session's current pairing identifier.
     */
    public WriteBlocPost(String vehicle, ElementVersionnable bloc) {
        // The session pairing identifier is read once, before delegating, so a later change in the
        // session does not reach this instance. The dossier number is read in the delegate.
        this(ReportSession.getInstance().getPairingIdentifier(), vehicle, bloc);
    }

    /**
     * The dossier number always comes from the session report identifier, even when a pairing identifier is
     * passed in explicitly.
     */
    public WriteBlocPost(String pairingIdentifier, String vehicle, ElementVersionnable bloc) {
        // There is no null check here, so a null pairing identifier or vehicle is stored as null.
        this.pairingIdentifier = pairingIdentifier;
        this.vehicle = vehicle;
        dossierNumber = ReportSession.getInstance().getReportIdentifier();
        // The first matching instanceof wins. If one listed block type extends another, the order
        // of these branches decides which field receives it. A null bloc, or a type not listed
        // here, leaves every block field null without any error. A new block type needs both a
        // field and a branch here, or it is silently dropped.
        if (bloc instanceof BlocAssurance)
            assuranceBloc = (BlocAssurance)bloc;
        else if (bloc instanceof BlocAccident)
            accidentBloc = (BlocAccident)bloc;
        else if (bloc instanceof BlocTemoins)
            witnessBloc = (BlocTemoins)bloc;
        else if (bloc instanceof BlocPreneurAssurance)
            policyholderBloc = (BlocPreneurAssurance)bloc;
        else if (bloc instanceof BlocConducteur)
            driverBloc = (BlocConducteur)bloc;
        else if (bloc instanceof BlocCirconstances)
            circumstancesBloc = (BlocCirconstances)bloc;
        else if (bloc instanceof BlocVehicule)
            vehicleBloc = (BlocVehicule)bloc;
        else if (bloc instanceof BlocChoc)
            impactBloc = (BlocChoc)bloc;
        else if (bloc instanceof BlocObservations)
            observationsBloc = (BlocObservations)bloc;
        else if (bloc instanceof BlocTechniqueSmartphone)
            smartphoneTechniqueBloc = (BlocTechniqueSmartphone)bloc;
    }

    public String getVehicule() {
        return vehicle;
    }

    public void setVehicule(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getNumeroDossier() {
        return dossierNumber;
    }

    /**
     * Replaces the value that the constructor took from the session report identifier.
     */
    public void setNumeroDossier(String dossierNumber) {
        this.dossierNumber = dossierNumber;
    }

    public String getPairingIdentifier() {
        return pairingIdentifier;
    }

    public void setPairingIdentifier(String pairingIdentifier) {
        this.pairingIdentifier = pairingIdentifier;
    }

    /**
     * Returns null unless the constructor received a BlocAccident or setBlocAccident was called
     * with one.
     */
    public BlocAccident getBlocAccident() {
        return accidentBloc;
    }

    /**
     * Setters do not clear the other block fields. Calling one on an instance built with a
     * different block leaves two block fields non-null in the same request.
     */
    public void setBlocAccident(BlocAccident accidentBloc) {
        this.accidentBloc = accidentBloc;
    }

    public BlocTemoins getBlocTemoins() {
        return witnessBloc;
    }

    public void setBlocTemoins(BlocTemoins witnessBloc) {
        this.witnessBloc = witnessBloc;
    }

    public BlocPreneurAssurance getBlocPreneurAssurance() {
        return policyholderBloc;
    }

    public void setBlocPreneurAssurance(BlocPreneurAssurance policyholderBloc) {
        this.policyholderBloc = policyholderBloc;
    }

    public BlocVehicule getBlocVehicule() {
        return vehicleBloc;
    }

    public void setBlocVehicule(BlocVehicule vehicleBloc) {
        this.vehicleBloc = vehicleBloc;
    }

    /**
     * After construction, only one block getter returns non-null, and which one depends on the
     * runtime type matched in the constructor chain.
     */
    public BlocAssurance getBlocAssurance() {
        return assuranceBloc;
    }

    public void setBlocAssurance(BlocAssurance assuranceBloc) {
        this.assuranceBloc = assuranceBloc;
    }

    public BlocConducteur getBlocConducteur() {
        return driverBloc;
    }

    public void setBlocConducteur(BlocConducteur driverBloc) {
        this.driverBloc = driverBloc;
    }

    public BlocCirconstances getBlocCirconstances() {
        return circumstancesBloc;
    }

    public void setBlocCirconstances(BlocCirconstances circumstancesBloc) {
        this.circumstancesBloc = circumstancesBloc;
    }

    public BlocChoc getBlocChoc() {
        return impactBloc;
    }

    public void setBlocChoc(BlocChoc impactBloc) {
        this.impactBloc = impactBloc;
    }

    public BlocObservations getBlocObservations() {
        return observationsBloc;
    }

    public void setBlocObservations(BlocObservations observationsBloc) {
        this.observationsBloc = observationsBloc;
    }

    public BlocTechniqueSmartphone getBlocTechniqueSmartphone() {
        return smartphoneTechniqueBloc;
    }

    /**
     * Like the other block setters, this accepts null, which clears the field.
     */
    public void setBlocTechniqueSmartphone(BlocTechniqueSmartphone blocTechniqueSmartphone) {
        this.smartphoneTechniqueBloc = blocTechniqueSmartphone;
    }
}
