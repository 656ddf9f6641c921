/*
 * Turns a JSON object with vehicule, blocType and bloc fields into a BlocResult. parseBloc reads
 * the whole object as a tree and asks BlocTypeMapper for the Java class that matches blocType. It
 * then binds the bloc subtree to that class as an ElementVersionnable; deserialize only delegates
 * to parseBloc.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.landevia.auto.econstat.api.beans.ElementVersionnable;
import com.landevia.econstat.ws.beans.middleware.BlocResult;

import java.io.IOException;

public class BlocResultDeserializer extends JsonDeserializer {
    @Override
    public Object deserialize(final JsonParser p,
                                  final DeserializationContext ctxt) throws IOException {
        return parseBloc(p, ctxt);
    }

    public BlocResult parseBloc(final JsonParser p,
                                final DeserializationContext ctxt) throws IOException {

        BlocResult lBlocResult = null;
        JsonNode jsonObject = p.getCodec().readTree(p);

        // JsonNode.get returns null for a missing field, so an object without vehicule or blocType
        // fails here with a NullPointerException.
        String vehiculeValue = jsonObject.get("vehicule").asText();
        String blocTypeName = jsonObject.get("blocType").asText();
        JsonNode blocSubObject = jsonObject.get("bloc");


        Class lClasse = BlocTypeMapper.getBlocClass(blocTypeName);
        ElementVersionnable lBloc = null;


        // When BlocTypeMapper has no class for the name, the BlocResult is still built, with a
        // null bloc.
        if (lClasse!=null) {
            lBloc = (ElementVersionnable) p.getCodec().readValue(blocSubObject.traverse(), lClasse);

        }


        lBlocResult = new BlocResult();
        // Only the exact string "A" maps to VehicleSide.A. Any other value, including "a", gives
        // VehicleSide.B.
        lBlocResult
                .setVehicule(vehiculeValue.equals("A") ? VehicleSide.A : VehicleSide.B);
        lBlocResult.setBlocType( BlocTypeMapper.getBlocType( blocTypeName));
        lBlocResult.setBloc(lBloc);

        return lBlocResult;
    }
}
