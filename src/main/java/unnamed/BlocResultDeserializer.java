package unnamed;

import com.landevia.auto.econstat.api.beans.ElementVersionnable;
import com.landevia.econstat.ws.beans.middleware.BlocResult;

public class BlocResultDeserializer extends pu {
    @Override
    public Object deserialize(final mv p,
                                  final pq ctxt) {
        return parseBloc(p, ctxt);
    }

    public BlocResult parseBloc(final mv p,
                                final pq ctxt) {

        BlocResult lBlocResult = null;
        pw jsonObject = (pw) p.a().readTree(p);

        String vehiculeValue = jsonObject.a("vehicule").s();
        String blocTypeName = jsonObject.a("blocType").s();
        pw blocSubObject = jsonObject.a("bloc");


        // An unknown blocType gives no class. The result is still built, with a null bloc and
        // whatever getBlocType returns for that name.
        Class lClasse = BlocTypeMapper.getBlocClass(blocTypeName);
        ElementVersionnable lBloc = null;


        if (lClasse!=null) {
            // The bloc subtree is read again as the class mapped from blocType.
            lBloc = (ElementVersionnable) p.a().readValue(blocSubObject.c(), lClasse);

        }


        lBlocResult = new BlocResult();
        // Only the exact string "A" maps to Vehicle.A. Any other value, including "a", gives
        // Vehicle.B.
        lBlocResult
                .setVehicule(vehiculeValue.equals("A") ? Vehicle.A : Vehicle.B);
        lBlocResult.setBlocType( BlocTypeMapper.getBlocType( blocTypeName));
        lBlocResult.setBloc(lBloc);

        return lBlocResult;
    }
}
