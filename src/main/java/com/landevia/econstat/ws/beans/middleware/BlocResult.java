package com.landevia.econstat.ws.beans.middleware;

import com.landevia.auto.econstat.api.beans.ElementVersionnable;

import unnamed.BlocResultDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import unnamed.VehicleSide;

/**
 * Deserialization is routed to BlocResultDeserializer by this annotation, so renaming or adding
 * fields here may need matching changes there. This class pairs a bloc's content with its type and
 * its vehicle side.
 */
@JsonDeserialize(using = BlocResultDeserializer.class)
public class BlocResult {
    /**
     * Who does this box belongs to
     */
    @JsonProperty(value = "vehicule")
    private VehicleSide vehicule;

    /**
     * Type of the bloc
     */
    @JsonProperty(value = "blocType")
    private BlocType blocType;

    /**
     * The bloc content
     */
    @JsonProperty(value = "bloc")
    private ElementVersionnable bloc;

    /**
     * @return the vehicule
     */
    public final VehicleSide getVehicule() {
        return vehicule;
    }

    /**
     * @param vehicule
     *            the vehicule to set
     */
    public final void setVehicule(VehicleSide vehicule) {
        this.vehicule = vehicule;
    }

    /**
     * @return the blocType
     */
    public final BlocType getBlocType() {
        return blocType;
    }

    /**
     * @param blocType
     *            the blocType to set
     */
    public final void setBlocType(BlocType blocType) {
        this.blocType = blocType;
    }

    /**
     * @return the bloc
     */
    public final ElementVersionnable getBloc() {
        return bloc;
    }

    /**
     * @param bloc
     *            the bloc to set
     */
    public final void setBloc(ElementVersionnable bloc) {
        this.bloc = bloc;
    }
}
