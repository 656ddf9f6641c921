/*
 * Keeps local data in two stores: an encrypted Realm database of vehicle, driver and insured
 * records keyed by an integer id, and a private SharedPreferences file of settings whose values
 * pass through StringCipher before writing. The first getInstance call that finds the static
 * preferences unset opens that file and moves any older stored profile into Realm record 0. Every
 * Realm access goes through openRealm, and each save runs as query, begin transaction, create if
 * absent, copy fields, commit. The instance setters and getters read the static preferences, so
 * getInstance must run before them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.landevia.econstat.beans.realm.DriverRealm;
import com.landevia.econstat.beans.realm.InsuredRealm;
import com.landevia.econstat.beans.realm.VehicleRealm;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 *
 * Permet de stocker des données localement
 * Context.MODE_WORLD_READABLE: Accessible en lecture pour les application extérieur à l'application
 * Context.MODE_WORLD_WRITEABLE: Accessible en écriture pour les application extérieur à l'application
 * Context.MODE_PRIVATE: l'application seule, et les application possédant la même clef user id que l'application peut lire/écrire dans ce fichier
 * 
 * 
 */
public class LocalDataStore {

	/**
	 * Created by the first getInstance call; the Context from that call is the only one the
	 * instance keeps.
	 */
	private static LocalDataStore instance;

	/**
	 * Static and shared by all callers. It stays null until getInstance has run, and the instance
	 * setters and getters dereference it.
	 */
	private static SharedPreferences preferences;

	/**
	 * Empty migration step: a schema version change reaches migrate, but no data is transformed.
	 */
	private static RealmMigration migration = new RealmMigration() {
		
		@Override
		public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

		}
	};
	private Context context = null;
	

	private LocalDataStore(Context context) {
		this.context = context;
	}

	public static LocalDataStore getInstance(Context context) {

		// Once the instance exists, later calls ignore their context for it.
		if (instance == null)
			instance = new LocalDataStore(context);

		// Preferences are opened and legacy migration is attempted only while this static field is
		// null, so at most once per process.
		if (preferences == null) {

				preferences = context
						.getSharedPreferences(context.getPackageName() + "_1.0_preferences",
								android.content.Context.MODE_PRIVATE);
			
		
			// migration de anciennes preferences
			// on essaie d'abord avec les "anciennes" non cryptées
			if (!migrateLegacyPreferences (context, PreferenceManager.getDefaultSharedPreferences(context), false)) {
				// Reached only when the default preferences held no plate. The current file is
				// then read with decryption, since values written by this class are encrypted.
				migrateLegacyPreferences (context, preferences, true);
			}
		}

		return instance;
	}

	/**
	 * Returns true only when a numberPlate value is found, which marks an old profile. With
	 * decrypt set, each value goes through decryptWithRounds with the same password and round
	 * count as decryptValue. The profile is split into vehicle, driver and insured records, each
	 * saved under id 0, so it overwrites whatever record 0 held.
	 */
	private static boolean migrateLegacyPreferences(Context context, SharedPreferences oldPrefs, boolean decrypt) {
		boolean migrationDone = false;
		String key = "numberPlate";
		String numberPlate =  oldPrefs.getString(key, null);
		if (decrypt && numberPlate != null) {
			numberPlate = StringCipher.decryptWithRounds("UxbdgI5lX2RUhJQAbBsPDz3uJ8ORka/yOGXwWeGcZc4=", numberPlate, 512);
		}
		if (numberPlate != null) {
			migrationDone = true;
			String noContract = oldPrefs.getString("noContract", null);
			String insuredName = oldPrefs.getString("insuredName", null);
			String insuredFirstName = oldPrefs.getString("insuredFirstName", null);
			String insuredZipCode = oldPrefs.getString("insuredZipCode", null);
			String driverLastName = oldPrefs.getString("driverLastName", null);
			String driverFirstName = oldPrefs.getString("driverFirstName", null);
			String driverPhoneNumber = oldPrefs.getString("driverPhoneNumber", null);
			String driverEmail = oldPrefs.getString("driverEmail", null);
			// A missing vehicle type becomes -1.
			int vehicleType = oldPrefs.getInt("vehiculeType", -1);
			String insuranceNumber = oldPrefs.getString("idInsurer", null);
			if (decrypt) {
				final String password = "UxbdgI5lX2RUhJQAbBsPDz3uJ8ORka/yOGXwWeGcZc4=";
				noContract = StringCipher.decryptWithRounds(password, noContract, 512);
				insuredName = StringCipher.decryptWithRounds(password, insuredName, 512);
				insuredFirstName = StringCipher.decryptWithRounds(password, insuredFirstName, 512);
				insuredZipCode = StringCipher.decryptWithRounds(password, insuredZipCode, 512);
				driverLastName = StringCipher.decryptWithRounds(password, driverLastName, 512);
				driverFirstName = StringCipher.decryptWithRounds(password, driverFirstName, 512);
				driverPhoneNumber = StringCipher.decryptWithRounds(password, driverPhoneNumber, 512);
				driverEmail = StringCipher.decryptWithRounds(password, driverEmail, 512);
				insuranceNumber = StringCipher.decryptWithRounds(password, insuranceNumber, 512);
			}
			VehicleRealm vehicleRealm = new VehicleRealm();
			vehicleRealm.setInsuranceNumber(insuranceNumber);
			vehicleRealm.setNoContract(noContract);
			vehicleRealm.setNumberPlate(numberPlate);
			vehicleRealm.setVehicleType(vehicleType);
			// The static save variants take the context explicitly because this code runs without
			// an instance.
			saveVehicle(context, 0, vehicleRealm);
			DriverRealm driverRealm = new DriverRealm();
			driverRealm.setFirstName(driverFirstName);
			driverRealm.setLastName(driverLastName);
			driverRealm.setEmail(driverEmail);
			driverRealm.setPhone(driverPhoneNumber);
			saveDriver(context, 0, driverRealm);
			InsuredRealm insuredRealm = new InsuredRealm();
			insuredRealm.setFirstName(insuredFirstName);
			insuredRealm.setLastName(insuredName);
			insuredRealm.setZipCode(insuredZipCode);
			saveInsured(context, 0, insuredRealm);
			// Clear old preferences
			SharedPreferences.Editor oldPrefsEditor = oldPrefs.edit();
			// clear() removes every key of oldPrefs, so a later start finds no numberPlate and
			// does not migrate again. When oldPrefs is the current file, its encrypted settings
			// such as preferenceVersionCGU are removed too. commit writes synchronously before
			// getInstance continues.
			oldPrefsEditor.clear();
			oldPrefsEditor.commit();
		}
		return migrationDone;
	}

	/**
	 * Realm.init runs on every call before getInstance, so any method here can be the first to
	 * touch Realm. Each call builds the same configuration with the encryption key and the empty
	 * migration.
	 */
	private static Realm openRealm(Context context) {
		byte[] key = new byte[0];
		try {
			key = "UxbdgI5lX2RUhJQAbBsPDz3uJ8ORka/yOGXwWeGcZc4=vhC1kr5REfFT5ySluMg%".getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Realm.init(context);
		return Realm.getInstance(new RealmConfiguration.Builder()
				.encryptionKey(key)
				.migration(migration)
				.build());
	}


	/**
	 * Upserts: the record whose id field equals id is updated in place, otherwise a new object is
	 * created with that id. Every save method in this class follows the same pattern.
	 */
	private static void saveVehicle(Context context, int id, VehicleRealm newVehicleRealm) {
		Realm realm = openRealm(context);
		// The lookup runs before the transaction; findFirst returns null when no record has that
		// id.
		VehicleRealm previousVehicle = realm.where(VehicleRealm.class).equalTo("id", id).findFirst();
		realm.beginTransaction();
		// createObject must run inside the open transaction. setId follows at once so that later
		// id queries find the new object.
		if (previousVehicle == null) {
			// Create new
			previousVehicle = realm.createObject(VehicleRealm.class);
			previousVehicle.setId(id);
		}
		previousVehicle.setInsuranceNumber(newVehicleRealm.getInsuranceNumber());
		previousVehicle.setNoContract(newVehicleRealm.getNoContract());
		previousVehicle.setNumberPlate(newVehicleRealm.getNumberPlate());
		previousVehicle.setVehicleType(newVehicleRealm.getVehicleType());
		realm.commitTransaction();
	}

	/**
	 * Same upsert as saveVehicle, copying first name, last name, phone and email.
	 */
	private static void saveDriver(Context context, int id, DriverRealm driverRealm) {
		Realm realm = openRealm(context);
		DriverRealm previousDriver = realm.where(DriverRealm.class).equalTo("id", id).findFirst();
		realm.beginTransaction();
		if (previousDriver == null) {
			// Create new
			previousDriver = realm.createObject(DriverRealm.class);
			previousDriver.setId(id);
		}
		previousDriver.setFirstName(driverRealm.getFirstName());
		previousDriver.setLastName(driverRealm.getLastName());
		previousDriver.setPhone(driverRealm.getPhone());
		previousDriver.setEmail(driverRealm.getEmail());
		realm.commitTransaction();
	}

	/**
	 * Same upsert for the insured holder, copying first name, last name and zip code.
	 */
	private static void saveInsured(Context context, int id, InsuredRealm insuredRealm) {
		Realm realm = openRealm(context);
		InsuredRealm previousInsured = realm.where(InsuredRealm.class).equalTo("id", id).findFirst();
		realm.beginTransaction();
		if (previousInsured == null) {
			// Create new
			previousInsured = realm.createObject(InsuredRealm.class);
			previousInsured.setId(id);
		}
		previousInsured.setFirstName(insuredRealm.getFirstName());
		previousInsured.setLastName(insuredRealm.getLastName());
		previousInsured.setZipCode(insuredRealm.getZipCode());
		realm.commitTransaction();
	}

	/**
	 * Returns the shared static file, which is null before getInstance.
	 */
	private SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Stores the encrypted form of the value. commit returns false on a write failure, which is
	 * only logged.
	 */
	public void setLastVersionSaved(String lastVersionSaved) {
		SharedPreferences pref = getPreferences();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("preferenceLastVersionSaved", encryptValue (lastVersionSaved));
		if (!editor.commit()) {
			AppLog.debug("failed to commit");
		}
	}

	/**
	 * Decrypts what setLastVersionSaved stored; when the key is absent, null is handed to the
	 * cipher.
	 */
	public String getLastVersionSaved() {
		return decryptValue("preferenceLastVersionSaved");
	}

	/**
	 * Same encrypted write as setLastVersionSaved, under its own key.
	 */
	public void setCguVersion(String cguVersion) {
		SharedPreferences pref = getPreferences();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("preferenceVersionCGU", encryptValue (cguVersion));
		if (!editor.commit()) {
			AppLog.debug("failed to commit");
		}
	}

	public String getCguVersion() {
		return decryptValue("preferenceVersionCGU");
	}

	/**
	 * Same encrypted write, under the preferenceSeeCGU key.
	 */
	public void setSeeCgu(String seeCgu) {
		SharedPreferences pref = getPreferences();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("preferenceSeeCGU", encryptValue (seeCgu));
		if (!editor.commit()) {
			AppLog.debug("failed to commit");
		}
	}

	public String getSeeCgu() {
		return decryptValue("preferenceSeeCGU");
	}

	/**
	 * Saves side A as record 0, which must have an insurer set. numberPlate and contractNumber map back to plate
	 * and contract, mirroring fillVehicle. Driver and insured are written only when containValue
	 * is false for record 0, so an existing profile is kept.
	 */
	public void persistCurrentSession() {
		VehicleInfo sideA = ReportSession.getInstance().getSideA();
		if (sideA != null) {
			VehicleRealm vehicleRealm = new VehicleRealm();
			vehicleRealm.setInsuranceNumber(sideA.getInsurer().getIdentifiant());
			vehicleRealm.setNoContract(sideA.getContractNumber());
			vehicleRealm.setNumberPlate(sideA.getNumberPlate());
			vehicleRealm.setVehicleType(sideA.getVehicleTypeCode());
			// Vehicle record 0 is replaced on every call, unlike the driver and insured records
			// below.
			saveVehicle(0, vehicleRealm);
			if (!DriverRealm.containValue(getDriver(0))) {
				DriverRealm driverRealm = new DriverRealm();
				driverRealm.setFirstName(sideA.getFirstName());
				driverRealm.setLastName(sideA.getLastName());
				driverRealm.setEmail(sideA.getEmail());
				driverRealm.setPhone(sideA.getPhone());
				saveDriver(0, driverRealm);
			}

			if (!InsuredRealm.containValue(getInsured(0))) {
				InsuredRealm insuredRealm = new InsuredRealm();
				insuredRealm.setFirstName(sideA.getInsuredFirstName());
				insuredRealm.setLastName(sideA.getInsuredLastName());
				insuredRealm.setZipCode(sideA.getInsuredZipCode());
				saveInsured(0, insuredRealm);
			}
		}
	}

	/**
	 * The password and round count here must match encryptValue and the legacy migration, or
	 * stored values will not decrypt.
	 */
	private String decryptValue(String key) {
		final String password = "UxbdgI5lX2RUhJQAbBsPDz3uJ8ORka/yOGXwWeGcZc4=";
		return StringCipher.decryptWithRounds(password, getPreferences().getString(key, null), 512);
	}

	private String encryptValue(String value) {
		final String password = "UxbdgI5lX2RUhJQAbBsPDz3uJ8ORka/yOGXwWeGcZc4=";
		return StringCipher.encryptWithRounds(password, value, 512);
	}

	/**
	 * Instance form of the static saveVehicle, using the context kept by the singleton.
	 */
	public void saveVehicle(int id, VehicleRealm newVehicleRealm) {
		Realm realm = openRealm(context);
		VehicleRealm previousVehicle = realm.where(VehicleRealm.class).equalTo("id", id).findFirst();
		realm.beginTransaction();
		if (previousVehicle == null) {
			// Create new
			previousVehicle = realm.createObject(VehicleRealm.class);
			previousVehicle.setId(id);
		}
		previousVehicle.setInsuranceNumber(newVehicleRealm.getInsuranceNumber());
		previousVehicle.setNoContract(newVehicleRealm.getNoContract());
		previousVehicle.setNumberPlate(newVehicleRealm.getNumberPlate());
		previousVehicle.setVehicleType(newVehicleRealm.getVehicleType());
		realm.commitTransaction();
	}

    /**
     * Returns the managed Realm object for that id, or null when none exists; its setters may only
     * be called inside a write transaction.
     */
    public VehicleRealm getVehicle(int id) {
		return openRealm(context).where(VehicleRealm.class).equalTo("id", id).findFirst();
	}

	/**
	 * Results are sorted by ascending id, and the list returned is a RealmResults query result.
	 */
	public List<VehicleRealm> getAllVehicles() {
		RealmResults<VehicleRealm> vehicleRealms = openRealm(context).where(VehicleRealm.class).findAll();
		vehicleRealms = vehicleRealms.sort("id");
		return vehicleRealms;
	}

	/**
	 * Returns false when no record has the id. Other ids are left as they are, so deleting 1 from
	 * 0, 1, 2 leaves a gap until decrementVehicleIdsAbove(1) renumbers 2 to 1.
	 */
	public boolean deleteVehicle(int id) {
		boolean deleted = false;
		Realm realm = openRealm(context);
		VehicleRealm previousVehicle = realm.where(VehicleRealm.class).equalTo("id", id).findFirst();
		if (previousVehicle != null) {
			deleted = true;
			realm.beginTransaction();
			previousVehicle.deleteFromRealm();
			realm.commitTransaction();
		}
		return deleted;
	}

	/**
	 * Instance form of the static saveDriver.
	 */
	public void saveDriver(int id, DriverRealm driverRealm) {
		Realm realm = openRealm(context);
		DriverRealm previousDriver = realm.where(DriverRealm.class).equalTo("id", id).findFirst();
		realm.beginTransaction();
		if (previousDriver == null) {
			// Create new
			previousDriver = realm.createObject(DriverRealm.class);
			previousDriver.setId(id);
		}
		previousDriver.setFirstName(driverRealm.getFirstName());
		previousDriver.setLastName(driverRealm.getLastName());
		previousDriver.setPhone(driverRealm.getPhone());
		previousDriver.setEmail(driverRealm.getEmail());
		realm.commitTransaction();
	}

    /**
     * Returns the managed driver for that id, or null when none exists.
     */
    public DriverRealm getDriver(int id) {
		return openRealm(context).where(DriverRealm.class).equalTo("id", id).findFirst();
	}

    /**
     * Instance form of the static saveInsured.
     */
    public void saveInsured(int id, InsuredRealm insuredRealm) {
        Realm realm = openRealm(context);
        InsuredRealm previousInsured = realm.where(InsuredRealm.class).equalTo("id", id).findFirst();
        realm.beginTransaction();
        if (previousInsured == null) {
            // Create new
            previousInsured = realm.createObject(InsuredRealm.class);
            previousInsured.setId(id);
        }
        previousInsured.setFirstName(insuredRealm.getFirstName());
        previousInsured.setLastName(insuredRealm.getLastName());
        previousInsured.setZipCode(insuredRealm.getZipCode());
        realm.commitTransaction();
    }

    /**
     * Returns the managed insured record for that id, or null when none exists.
     */
    public InsuredRealm getInsured(int id) {
        return openRealm(context).where(InsuredRealm.class).equalTo("id", id).findFirst();
    }

    /**
	 * decrement all vehicle ids above the id given
	 */
	public void decrementVehicleIdsAbove(int id) {

		// Sorted ascending, so ids are lowered from the lowest upward. With ids 0, 2, 3 and id 1,
		// record 2 becomes 1 and 3 becomes 2, while 0 is unchanged.
		RealmResults<VehicleRealm> vehicleRealms = openRealm(context).where(VehicleRealm.class).findAll();
		vehicleRealms = vehicleRealms.sort("id");

		// The id changes are writes to managed objects, so they must happen between
		// beginTransaction and commitTransaction.
		Realm realm = openRealm(context);
		realm.beginTransaction();
		for (int i = 0; i < vehicleRealms.size(); i++) {
			VehicleRealm vehicleRealm = vehicleRealms.get(i);
			if (vehicleRealm.getId() > id) {
				vehicleRealm.setId(vehicleRealm.getId() - 1);
			}
		}
		realm.commitTransaction();

	}


}
