/*
 * Tests LocalDataStore, which keeps numbered vehicle, insured and driver records in Realm and
 * settings in shared preferences. Each test starts from reopen, which clears static state by
 * reflection so that the next getInstance reads everything back from storage. The tests cover
 * saving, replacing and deleting records with id shifting, and preference values stored encrypted.
 * They also cover moving legacy preference entries, plain or encrypted, into record 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.landevia.econstat.beans.realm.DriverRealm;
import com.landevia.econstat.beans.realm.InsuredRealm;
import com.landevia.econstat.beans.realm.VehicleRealm;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {

    /**
     * Key the last test encrypts the legacy entries with; the store reads those entries back
     * correctly, so it must decrypt with this same key.
     */
    private static final String PASSWORD = "UxbdgI5lX2RUhJQAbBsPDz3uJ8ORka/yOGXwWeGcZc4=";

    private final Context context = RuntimeEnvironment.getApplication();

    private LocalDataStore store;

    /** Forgets the store's and Realm's in-memory state, as a restart of the app does. */
    public static LocalDataStore reopen(Context context) throws Exception {
        // Nulls the two static fields named instance and preferences, so getInstance below has to
        // build a new store instead of returning the old one.
        for (String name : new String[] {"instance", "preferences"}) {
            Field field = LocalDataStore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field instances = Realm.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        return LocalDataStore.getInstance(context);
    }

    @Before
    public void setUp() throws Exception {
        store = reopen(context);
    }

    private static VehicleRealm vehicle(String plate) {
        VehicleRealm vehicle = new VehicleRealm();
        vehicle.setNumberPlate(plate);
        vehicle.setNoContract("C-" + plate);
        vehicle.setInsuranceNumber("12");
        vehicle.setVehicleType(3);
        return vehicle;
    }

    @Test
    public void vehiclesOutliveARestartAndDeletingShiftsLaterIds() throws Exception {
        // Saves are out of order, and id 1 is saved twice: the second save replaces the first, so
        // only three records remain and id 1 reads back as DD-444-DD.
        store.saveVehicle(2, vehicle("CC-333-CC"));
        store.saveVehicle(0, vehicle("AA-111-AA"));
        store.saveVehicle(1, vehicle("BB-222-BB"));
        store.saveVehicle(1, vehicle("DD-444-DD"));

        store = reopen(context);
        VehicleRealm read = store.getVehicle(1);
        assertEquals("DD-444-DD", read.getNumberPlate());
        assertEquals("C-DD-444-DD", read.getNoContract());
        assertEquals("12", read.getInsuranceNumber());
        assertEquals(3, read.getVehicleType());
        // The list comes back ordered by id: index 0 is id 0 and index 2 is id 2, although id 2
        // was saved first.
        List<VehicleRealm> byId = store.getAllVehicles();
        assertEquals(3, byId.size());
        assertEquals("AA-111-AA", byId.get(0).getNumberPlate());
        assertEquals(2, byId.get(2).getId());

        // Deleting an id that was never saved returns false.
        assertFalse(store.deleteVehicle(5));
        assertTrue(store.deleteVehicle(1));
        // Deleting leaves a gap; decrementVehicleIdsAbove(1) moves the record at id 2 down to id
        // 1, so the ids are 0 and 1, with CC-333-CC at 1 and nothing left at 2.
        store.decrementVehicleIdsAbove(1);

        List<VehicleRealm> vehicles = reopen(context).getAllVehicles();
        assertEquals(2, vehicles.size());
        assertEquals("AA-111-AA", vehicles.get(0).getNumberPlate());
        assertEquals(1, vehicles.get(1).getId());
        assertEquals("CC-333-CC", vehicles.get(1).getNumberPlate());
        assertNull(store.getVehicle(2));
    }

    @Test
    public void insuredAndDriverAreSavedAndReplaced() throws Exception {
        InsuredRealm insured = new InsuredRealm();
        insured.setFirstName("Anne");
        insured.setLastName("Martin");
        insured.setZipCode("75011");
        store.saveInsured(0, insured);
        // The same object is saved again with a new zip code, and the reopened store reads 69001,
        // so the second save replaced record 0.
        insured.setZipCode("69001");
        store.saveInsured(0, insured);
        DriverRealm driver = new DriverRealm();
        driver.setFirstName("Paul");
        driver.setLastName("Durand");
        driver.setEmail("paul@example.org");
        driver.setPhone("0600000000");
        store.saveDriver(0, driver);

        store = reopen(context);
        InsuredRealm readInsured = store.getInsured(0);
        assertEquals("Anne", readInsured.getFirstName());
        assertEquals("Martin", readInsured.getLastName());
        assertEquals("69001", readInsured.getZipCode());
        DriverRealm readDriver = store.getDriver(0);
        assertEquals("Paul", readDriver.getFirstName());
        assertEquals("Durand", readDriver.getLastName());
        assertEquals("paul@example.org", readDriver.getEmail());
        assertEquals("0600000000", readDriver.getPhone());
        // An id that was never saved reads as null, not as an empty record.
        assertNull(store.getDriver(1));
    }

    @Test
    public void preferencesAreStoredEncrypted() throws Exception {
        store.setCguVersion("2.1");
        store = reopen(context);
        assertEquals("2.1", store.getCguVersion());
        // The raw stored value differs from 2.1, so the store writes it transformed.
        // getLastVersionSaved gives null when it was never set.
        assertNotEquals("2.1", prefs().getString("preferenceVersionCGU", null));
        assertNull(store.getLastVersionSaved());

        // A value encrypted with a different key reads as null rather than throwing.
        prefs().edit().putString("preferenceSeeCGU", StringCipher.encryptWithRounds("another key", "2.1", 512)).commit();
        assertNull(store.getSeeCgu());
    }

    private android.content.SharedPreferences prefs() {
        // The store keeps its encrypted preferences in the file named after the package plus
        // _1.0_preferences; the tests open that file directly to see the raw values.
        return context.getSharedPreferences(context.getPackageName() + "_1.0_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void plainLegacyPreferencesMoveIntoRecordZero() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("numberPlate", "AB-123-CD").putString("noContract", "K9").putInt("vehiculeType", 2)
                .putString("idInsurer", "7").putString("insuredName", "Martin").putString("driverEmail", "a@b.fr")
                .commit();

        store = reopen(context);
        VehicleRealm vehicle = store.getVehicle(0);
        assertEquals("AB-123-CD", vehicle.getNumberPlate());
        assertEquals("K9", vehicle.getNoContract());
        assertEquals("7", vehicle.getInsuranceNumber());
        assertEquals(2, vehicle.getVehicleType());
        // Legacy insured and driver keys land in records 0 of their own kinds, not only in the
        // vehicle record.
        assertEquals("Martin", store.getInsured(0).getLastName());
        assertEquals("a@b.fr", store.getDriver(0).getEmail());
        // Once its entries are moved, the default preferences file is left empty.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getAll().isEmpty());
    }

    @Test
    public void encryptedLegacyPreferencesMoveIntoRecordZero() throws Exception {
        prefs().edit().putString("numberPlate", StringCipher.encryptWithRounds(PASSWORD, "AB-123-CD", 512))
                .putString("driverLastName", StringCipher.encryptWithRounds(PASSWORD, "Durand", 512)).commit();

        store = reopen(context);
        assertEquals("AB-123-CD", store.getVehicle(0).getNumberPlate());
        // Vehicle type was not among these legacy entries, so the moved record holds -1 for it.
        assertEquals(-1, store.getVehicle(0).getVehicleType());
        assertEquals("Durand", store.getDriver(0).getLastName());
        // The moved key is also removed from the encrypted file.
        assertFalse(prefs().contains("numberPlate"));
    }
}
