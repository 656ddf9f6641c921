/*
 * Checks JSON written and read by a Jackson ObjectMapper that uses DateSerializer and
 * DateDeserializer for every Date. It covers signed GetBlocPost requests, SyncBloc answers whose
 * blocs are built as typed objects according to blocType, and the date formats accepted. Each
 * check goes through real text, so field names and types are tested as they appear in the JSON.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.landevia.auto.econstat.api.beans.Adresse;
import com.landevia.auto.econstat.api.beans.BlocAccident;
import com.landevia.auto.econstat.api.beans.BlocAssurance;
import com.landevia.auto.econstat.api.beans.Version;
import com.landevia.econstat.ws.beans.SyncBloc;
import com.landevia.econstat.ws.beans.middleware.BlocResult;
import com.landevia.econstat.ws.beans.middleware.BlocType;
import com.landevia.econstat.ws.beans.requests.GetBlocPost;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The JSON the requests give and the sync answers are read from, with the mapper's date module. */
public class WireJsonTest {

    private final ObjectMapper om = new ObjectMapper().registerModule(new SimpleModule("DateModule")
            .addDeserializer(Date.class, new DateDeserializer())
            .addSerializer(Date.class, new DateSerializer()));

    @Test
    public void requestCarriesItsSaltSignatureAndFieldNames() throws Exception {
        GetBlocPost post = new GetBlocPost();
        post.setNumeroDossier("D1");
        post.setBlocType(BlocType.CROQUIS);
        post.setVersion(new Version("2.0", 3));
        JsonNode json = om.readTree(om.writeValueAsString(post));

        // The signature sent equals RequestSigner.sign applied to the salt sent with it.
        String salt = json.get("salt").asText();
        assertEquals(RequestSigner.sign(salt), json.get("signature").asText());
        // A second request gets a different salt, and a salt one character longer gets a different
        // signature.
        assertNotEquals(salt, new GetBlocPost().getSalt());
        assertNotEquals(RequestSigner.sign(salt), RequestSigner.sign(salt + "0"));
        assertEquals("D1", json.get("numeroDossier").asText());
        assertEquals("CROQUIS", json.get("blocType").asText());
        assertEquals(3, json.get("version").get("data").asInt());
    }

    @Test
    public void syncAnswerGivesTypedBlocsPerSide() throws Exception {
        // Single quotes keep the literal readable; they are turned into double quotes before
        // parsing.
        String json = "{'status':200,'message':'ok','data':{'serverBloc':["
                + "{'vehicule':'A','blocType':'ASSURANCE','bloc':{'numeroContrat':'C9','version':{'application':'1','data':4}}},"
                + "{'vehicule':'a','blocType':'POINT_CHOC','bloc':{}},"
                + "{'vehicule':'B','blocType':'NOPE','bloc':{}}]}}";
        SyncBloc answer = om.readValue(json.replace('\'', '"'), SyncBloc.class);
        List<BlocResult> blocs = answer.getData().getServerBloc();

        assertEquals(200, answer.getStatus());
        assertEquals(VehicleSide.A, blocs.get(0).getVehicule());
        // The ASSURANCE blocType makes bloc deserialize as BlocAssurance, nested version included.
        BlocAssurance assurance = (BlocAssurance) blocs.get(0).getBloc();
        assertEquals("C9", assurance.getNumeroContrat());
        assertEquals(4, assurance.getVersion().getData());
        assertEquals(VehicleSide.B, blocs.get(1).getVehicule());
        assertEquals(BlocType.POINT_CHOC, blocs.get(1).getBlocType());
        // A POINT_CHOC bloc given as an empty object reads as null rather than as an empty bean.
        assertNull(blocs.get(1).getBloc());
        // An unknown blocType such as NOPE gives null for both type and bloc instead of failing
        // the whole answer.
        assertNull(blocs.get(2).getBlocType());
        assertNull(blocs.get(2).getBloc());
    }

    @Test
    public void blocWrittenByTheAppReadsBackWithItsDate() throws Exception {
        BlocAccident accident = new BlocAccident();
        accident.setDate(new Date(1520000000000L));
        accident.setAdresse(new Adresse());
        accident.getAdresse().setVille("Lyon");
        // The bloc is wrapped by hand in the shape of a BlocResult, so the date DateSerializer
        // writes must read back through DateDeserializer to the same instant.
        String json = "{\"vehicule\":\"A\",\"blocType\":\"ACCIDENT\",\"bloc\":" + om.writeValueAsString(accident) + "}";

        BlocAccident read = (BlocAccident) om.readValue(json, BlocResult.class).getBloc();
        assertEquals(accident.getDate(), read.getDate());
        assertEquals("Lyon", read.getAdresse().getVille());
    }

    @Test
    public void datesAreReadFromOffsetStringsOrMillisAndBadOnesGiveNull() throws Exception {
        assertEquals(new Date(1520000000000L), om.readValue("1520000000000", Date.class));
        // 11:15 at offset +0100 is 10:15 UTC on 2018-03-01, which is 1519899300000 ms; the offset
        // is written without a colon.
        assertEquals(new Date(1519899300000L), om.readValue("\"2018-03-01T11:15:00+0100\"", Date.class));
        // A day/month/year string gives null, not an exception.
        assertNull(om.readValue("\"01/03/2018\"", Date.class));
        // Output is a quoted string with a four-digit offset; the year is only checked as 19xx
        // because the time zone of the run places epoch zero in 1969 or 1970.
        assertTrue(om.writeValueAsString(new Date(0)).matches("\"19\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:00[+-]\\d{4}\""));
    }
}
