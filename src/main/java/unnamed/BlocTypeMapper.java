/*
 * Turns the text type of a sync bloc into a BlocType and then into the bean class the bloc is read
 * as. getBlocClass goes through getBlocType, so both use the same exact, case-sensitive name
 * match.
 */
package unnamed;

import com.landevia.auto.econstat.api.beans.BlocAccident;
import com.landevia.auto.econstat.api.beans.BlocAssurance;
import com.landevia.auto.econstat.api.beans.BlocChoc;
import com.landevia.auto.econstat.api.beans.BlocCirconstances;
import com.landevia.auto.econstat.api.beans.BlocConducteur;
import com.landevia.auto.econstat.api.beans.BlocCroquis;
import com.landevia.auto.econstat.api.beans.BlocObservations;
import com.landevia.auto.econstat.api.beans.BlocPreneurAssurance;
import com.landevia.auto.econstat.api.beans.BlocSignature;
import com.landevia.auto.econstat.api.beans.BlocTechniqueSmartphone;
import com.landevia.auto.econstat.api.beans.BlocTemoins;
import com.landevia.auto.econstat.api.beans.BlocVehicule;
import com.landevia.econstat.ws.beans.middleware.BlocType;

/**
 * Maps the blocType name of a sync answer to its BlocType and to the bean class its bloc is read
 * as. Unknown names, and types that carry no bloc, give null.
 */
public class BlocTypeMapper {

    public static BlocType getBlocType(String name) {
        // A linear scan against name(); unlike BlocType.valueOf it returns null instead of
        // throwing for unknown or null input, so "accident" gives null while "ACCIDENT" matches.
        for (BlocType type : BlocType.values()) {
            if (type.name().equals(name)) return type;
        }
        return null;
    }

    public static Class getBlocClass(String name) {
        BlocType type = getBlocType(name);
        // Checked first because a switch on a null enum throws NullPointerException.
        if (type == null) return null;
        // Each case pairs a BlocType with its bean; a new BlocType needs a case here, or it falls
        // to default and yields null.
        switch (type) {
            case ACCIDENT: return BlocAccident.class;
            case ASSURANCE: return BlocAssurance.class;
            case CHOC: return BlocChoc.class;
            case CIRCONSTANCES: return BlocCirconstances.class;
            case CONDUCTEUR: return BlocConducteur.class;
            case CROQUIS: return BlocCroquis.class;
            case OBSERVATION: return BlocObservations.class;
            case PRENEUR_ASSURANCE: return BlocPreneurAssurance.class;
            case SIGNATURE: return BlocSignature.class;
            case TEMOIN: return BlocTemoins.class;
            case VEHICULE: return BlocVehicule.class;
            case TECHNIQUE: return BlocTechniqueSmartphone.class;
            default: return null;
        }
    }
}
