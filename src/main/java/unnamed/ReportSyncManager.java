/*
 * Keeps a shared accident report in step with a remote service, one block and one picture at a
 * time. Each send method builds a block bean from the session's form or vehicle data, raises a
 * per-block version counter and posts it through the shared Retrofit API, except in demo mode.
 * syncBlocsWithCallback reports every non-zero counter to the server, and applySyncResult acts on
 * the reply: it resends the blocks the server asks for and copies in the blocks the server holds,
 * adopting their versions and downloading any sketch or signature image. Pairing two phones runs
 * performPairing, then sendEndStep, then waitEndStep, with a timer that cancels a wait left
 * unanswered. setContext must run before any method that reads the Context.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.landevia.auto.econstat.api.beans.Adresse;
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
import com.landevia.auto.econstat.api.beans.Temoin;
import com.landevia.auto.econstat.api.beans.Version;
import com.landevia.econstat.ws.beans.BlocVersion;
import com.landevia.econstat.ws.beans.DeletePicture;
import com.landevia.econstat.ws.beans.FinalizeReport;
import com.landevia.econstat.ws.beans.MediaType;
import com.landevia.econstat.ws.beans.PerformPairing;
import com.landevia.econstat.ws.beans.ReportIdentifier;
import com.landevia.econstat.ws.beans.SendDeferredEndEvent;
import com.landevia.econstat.ws.beans.SendWaitEndStep;
import com.landevia.econstat.ws.beans.SyncBloc;
import com.landevia.econstat.ws.beans.UniqueNumber;
import com.landevia.econstat.ws.beans.WriteBloc;
import com.landevia.econstat.ws.beans.WritePicture;
import com.landevia.econstat.ws.beans.middleware.BlocDescriptor;
import com.landevia.econstat.ws.beans.middleware.BlocResult;
import com.landevia.econstat.ws.beans.middleware.BlocType;
import com.landevia.econstat.ws.beans.middleware.SyncResult;
import com.landevia.econstat.ws.beans.requests.DeletePicturePost;
import com.landevia.econstat.ws.beans.requests.FinalizeReportPost;
import com.landevia.econstat.ws.beans.requests.GetMediaPost;
import com.landevia.econstat.ws.beans.requests.GetReportIdentifierPost;
import com.landevia.econstat.ws.beans.requests.PerformPairingPost;
import com.landevia.econstat.ws.beans.requests.SendDeferredEndEventPost;
import com.landevia.econstat.ws.beans.requests.SendEndStepPost;
import com.landevia.econstat.ws.beans.requests.SyncBlocPost;
import com.landevia.econstat.ws.beans.requests.UniqueNumberPost;
import com.landevia.econstat.ws.beans.requests.WaitEndStepPost;
import com.landevia.econstat.ws.beans.requests.WriteBlocPost;
import com.landevia.econstat.ws.beans.requests.WritePicturePost;
import com.landevia.econstat.ws.listener.SendEndStepRequestListener;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton that owns all sync counters and queues. Vehicle arguments use 1000 for
 * side A; any other value is treated as side B.
 */
public class ReportSyncManager {

    /**
     * True only while applySyncResult is running; it turns away nested calls and holds back
     * download callbacks from firing the completion listener early.
     */
    private boolean                             syncing;
    /**
     * Version counters, one per block type and side. Zero means the block was never sent or
     * received, and buildBlocVersions omits it. Every send raises its counter by one, and
     * applySyncResult overwrites it with the server's value.
     */
    private int                                 techniqueVersionA;
    private int                                 techniqueVersionB;
    private int                                 insuranceVersionA;
    private int                                 policyholderVersionA;
    private int                                 driverVersionA;
    private int                                 vehicleVersionA;
    private int                                 impactVersionA;
    private String                              reportIdentifier;
    private boolean                             sessionActive;
    private int                                 circumstancesVersionA;
    private Callbacks.CompletionListener syncEndListener;
    private Context                             context;
    private int                                 observationVersionA;
    private boolean                             forceOffline;
    private int                                 insuranceVersionB;
    private int                                 policyholderVersionB;
    private int                                 driverVersionB;
    private int                                 vehicleVersionB;
    private int                                 impactVersionB;
    private int                                 circumstancesVersionB;
    private int                                 observationVersionB;
    private int                                 accidentVersion;
    private int                                 witnessVersion;
    /**
     * Upload counters for the two impact photos of each side, raised by uploadPicture and reported
     * by buildBlocVersions with the photo path as the identifier.
     */
    private int                                 impactPhotoCountA1;
    private int                                 impactPhotoCountA2;
    private int                                 impactPhotoCountB1;
    private int                                 impactPhotoCountB2;
    /**
     * Upload counters for the two accident-detail photos, indexed 1 and 2 as in
     * sendNatureAccidentPicture.
     */
    private int                                 natureAccidentVersion1;
    private int                                 natureAccidentVersion2;
    private int                                 sketchVersion;
    private int                                 signatureVersionA;
    private int                                 signatureVersionB;
    /**
     * Number of sketch or signature downloads that applySyncResult has started and whose listener
     * has not yet answered; completion fires only when it is back to zero.
     */
    private int                                 activeRequests;
    /**
     * Picture name to upload state: true after a 200 answer to a write and false after a confirmed
     * delete. A name that is absent counts as not uploaded.
     */
    private HashMap<String,Boolean> uploadedPictures;
    /**
     * Picture writes built while the connection was judged poor, each kept with its callback so
     * flushPendingPictures can send it later.
     */
    private Map<Call<WritePicture>, Callback<WritePicture>> pendingPictureCalls;
    // the wait call still running for each listener, until its answer
    private static final Map<Callbacks.WaitEndStepListener, Call<SendWaitEndStep>> waitCalls =
            Collections.synchronizedMap(new HashMap<Callbacks.WaitEndStepListener, Call<SendWaitEndStep>>());

    /**
     * Created once by the static initialiser, so getInstance never returns null.
     */
    private static ReportSyncManager        instance;
    /**
     * Retrofit service shared by all instance and static methods, including the static
     * sendWriteBloc and waitEndStep.
     */
    private static WebService               api;

    /**
     * Synchronized with the increment and decrement because download callbacks change the count
     * from Retrofit's callback thread.
     */
    public synchronized int getActiveRequests() {
        return activeRequests;
    }

    public synchronized void incrementActiveRequests() {
        this.activeRequests++;
    }

    public synchronized void decrementActiveRequests() {
        this.activeRequests--;
    }

    /**
     * Checks containsKey first so that an absent name returns false instead of unboxing a null
     * Boolean.
     */
    public boolean isPictureUploaded(String pictureName) {
        return uploadedPictures.containsKey(pictureName) && uploadedPictures.get(pictureName);
    }

    public void markPictureUploaded(String pictureName) {
        uploadedPictures.put(pictureName, true);
    }

    public void unmarkPictureUploaded(String pictureName) {
        uploadedPictures.put(pictureName, false);
    }

    /**
     * Returns the eagerly created singleton. Callers still have to call setContext before using
     * anything that reads the Context.
     */
    public static ReportSyncManager getInstance() {
        return instance;
    }

    static {
        // The instance is built before the API is fetched; the constructor does not touch api, so
        // this order is safe.
        instance = new ReportSyncManager();
        api = ApiClientProvider.getApi();
    }

    /**
     * Private, so getInstance is the only way to the object. All counters start at zero, which
     * means nothing has been sent yet.
     */
    private ReportSyncManager() {
        uploadedPictures = new HashMap<String,Boolean>();
        syncEndListener = null;
        pendingPictureCalls = new HashMap<Call<WritePicture>, Callback<WritePicture>>();
        forceOffline = false;
        sessionActive = false;
        syncing = false;
        activeRequests = 0;
        techniqueVersionA = 0;
        techniqueVersionB = 0;
        insuranceVersionA = 0;
        policyholderVersionA = 0;
        driverVersionA = 0;
        vehicleVersionA = 0;
        impactVersionA = 0;
        circumstancesVersionA = 0;
        observationVersionA = 0;
        insuranceVersionB = 0;
        policyholderVersionB = 0;
        driverVersionB = 0;
        vehicleVersionB = 0;
        impactVersionB = 0;
        circumstancesVersionB = 0;
        observationVersionB = 0;
        accidentVersion = 0;
        witnessVersion = 0;
        impactPhotoCountA1 = 0;
        impactPhotoCountA2 = 0;
        impactPhotoCountB1 = 0;
        impactPhotoCountB2 = 0;
        natureAccidentVersion1 = 0;
        natureAccidentVersion2 = 0;
        sketchVersion = 0;
        signatureVersionA = 0;
        signatureVersionB = 0;
    }

    /**
     * Required before checkInternetConnection, hasGoodConnection, sendAccidentBloc, the picture
     * senders and downloadMedia, all of which dereference this field.
     */
    public synchronized void setContext(Context context){
        this.context = context;
    }

    public synchronized void setSyncEndListener(Callbacks.CompletionListener syncEndListener) {
        this.syncEndListener = syncEndListener;
    }

    /**
     * Reports reachability asynchronously. With no active network it calls onFailure at once on
     * the caller's thread. Otherwise it probes the network from a new thread, and onSuccess or
     * onFailure runs on that thread, so UI callers must switch threads themselves.
     */
    public void checkInternetConnection(final NetworkCheckCallback callbackCheckNetwork) {
        //check if the phone has an active network
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Connecting counts as enabled as well, so a network that is still coming up goes on to
        // the ping instead of failing straight away.
        boolean networkIsEnable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        //if connected, then check availability network
        if(networkIsEnable){

            // The link-quality check only writes a log line here; it does not affect the result
            // given to the callback.
            if(!hasGoodConnection()) {
                AppLog.debug("low network");
            }

            // The probe runs off the caller's thread because HttpURLConnection blocks and would
            // stall a UI thread.
            final Thread ping = new Thread() {
                public void run() {
                super.run();
                //ping on google
                URL url = null;
                try {
                    // The probe URL can be overridden through a system property; the default is a
                    // well-known endpoint that answers 204 with an empty body when the internet is
                    // reachable.
                    url = new URL(System.getProperty("econstat.pingUrl", "https://clients3.google.com/generate_204"));

                    HttpURLConnection urlc = (HttpURLConnection) url
                            .openConnection();
                    urlc.setRequestProperty("User-Agent", "Android");
                    urlc.setRequestProperty("Connection", "close");
                    // Only the connect phase is bounded, at 1500 ms; reading the response code has
                    // no timeout set here.
                    urlc.setConnectTimeout(1500);
                    urlc.connect();
                    // Requiring both a 204 status and a zero length turns away portals that
                    // intercept the request and answer with a page of their own, so those count as
                    // failures.
                    if (urlc.getResponseCode() == 204 && urlc.getContentLength() == 0) {
                        callbackCheckNetwork.onSuccess();
                        AppLog.info("Ping success");
                    } else {
                        callbackCheckNetwork.onFailure();
                        AppLog.info("Ping error");
                    }
                } catch (IOException e) {
                    AppLog.error("Error checking internet connection :"+e);
                    callbackCheckNetwork.onFailure();

                }
            }
        };
        // The method returns as soon as the thread starts; the result arrives only through the
        // callback.
        ping.start();
    } else {
            //call failure method because the internet network is not available
            callbackCheckNetwork.onFailure();

    }
    }

    /**
     * Returns true for Wi-Fi and for mobile at 3G or better, and false for 2G, unknown or absent
     * networks. uploadPicture uses it to decide whether an impact or accident photo goes out now
     * or waits in pendingPictureCalls.
     */
    public boolean hasGoodConnection()
    {
        // When offline is forced, the method returns true without looking at the network, so
        // uploadPicture sends every picture at once instead of parking it.
        if(isForceOffline())
            return true;

        boolean hasGoodConnectionAvailable;
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean hasWifiConnectivity = mWifi.isConnected();

        boolean hasMobileConnectivity = false;
        // The mobile state is queried only when Wi-Fi is down, because Wi-Fi wins whenever both
        // are connected.
        if (hasWifiConnectivity == false)
        {
            NetworkInfo mMobile = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            hasMobileConnectivity = (mMobile != null && mMobile.isConnected());
        }

        if(hasWifiConnectivity) {
            AppLog.info("WIFI");
            hasGoodConnectionAvailable = true;
        }else if(hasMobileConnectivity) {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Grades the radio technology. For example NETWORK_TYPE_EDGE gives false,
            // NETWORK_TYPE_HSDPA gives true and NETWORK_TYPE_LTE gives true.
            switch (mTelephonyManager.getNetworkType())
            {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    hasGoodConnectionAvailable = false;
                    AppLog.info("EDGE/GPRS");
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    AppLog.info("3G/3G+/H");
                    hasGoodConnectionAvailable = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    AppLog.info("H+/4G");
                    hasGoodConnectionAvailable = true;
                    break;
                // Any type not listed, including unknown and newer ones, counts as poor, so
                // pictures are held back on them.
                default:
                    hasGoodConnectionAvailable = false;
                    AppLog.info("network poor");
                    break;
            }

        } else {
            hasGoodConnectionAvailable = false;
            AppLog.info("network disable");
        }

        return hasGoodConnectionAvailable;
    }

    /**
     * Drops pending picture calls without sending them, forgets upload marks and the sync-end
     * listener, clears forced offline and zeroes every counter. The context, session fields,
     * syncing and activeRequests are left as they are.
     */
    public synchronized void reset()
    {
        pendingPictureCalls.clear();
        uploadedPictures.clear();
        this.syncEndListener = null;
        forceOffline = false;
        this.techniqueVersionA = 0;
        this.insuranceVersionA = 0;
        this.policyholderVersionA = 0;
        this.driverVersionA = 0;
        this.vehicleVersionA = 0;
        this.impactVersionA = 0;
        this.circumstancesVersionA = 0;
        this.observationVersionA = 0;
        this.techniqueVersionB = 0;
        this.insuranceVersionB = 0;
        this.policyholderVersionB = 0;
        this.driverVersionB = 0;
        this.vehicleVersionB = 0;
        this.impactVersionB = 0;
        this.circumstancesVersionB = 0;
        this.observationVersionB = 0;
        this.accidentVersion = 0;
        this.witnessVersion = 0;
        this.impactPhotoCountA1 = 0;
        this.impactPhotoCountA2 = 0;
        this.impactPhotoCountB1 = 0;
        this.impactPhotoCountB2 = 0;
        this.natureAccidentVersion1 = 0;
        this.natureAccidentVersion2 = 0;
        this.sketchVersion = 0;
        this.signatureVersionA = 0;
        this.signatureVersionB = 0;
    }

    /**
     * Queues every parked picture write through Retrofit's enqueue with its original callback.
     * Being synchronized, it cannot interleave with uploadPicture adding to the same map.
     */
    public synchronized void flushPendingPictures()
    {
        for(Map.Entry<Call<WritePicture>, Callback<WritePicture>> item : pendingPictureCalls.entrySet())
        {
            item.getKey().enqueue(item.getValue());
        }
        // each call runs once: the flushed ones are no longer pending
        pendingPictureCalls.clear();
    }

    /**
     * True when no picture write is waiting for a better connection.
     */
    public boolean noPendingPictures()
    {
        return pendingPictureCalls.isEmpty();
    }

    /**
     * Stores the session flag and report identifier together under the lock, so a reader never
     * sees one without the other.
     */
    public synchronized void setSessionState(boolean active, String reportIdentifier)
    {
        this.sessionActive = active;
        this.reportIdentifier = reportIdentifier;
    }

    public synchronized void resetSessionFlag() {
        this.sessionActive = false;
    }

    /**
     * Sends the device and app description for one side. The counter is raised before the demo
     * check, so demo runs still advance versions.
     */
    public synchronized void sendTechniqueBloc (int currentVehicle) {

        AppLog.debug("sendSmartphoneTechniqueBloc");
        AppLog.debug("DataContext.getInstance().isDemoMode() : "+ReportSession.getInstance().isDemoMode());

        //Updating the version nbr for Techniques Bloc
        int techniqueVersion = 0;
        // 1000 selects side A's counter; every other value, for example 2000, raises side B's.
        if (currentVehicle == 1000) {
            this.techniqueVersionA++;
            techniqueVersion = this.techniqueVersionA;
        } else {
            this.techniqueVersionB++;
            techniqueVersion = this.techniqueVersionB;
        }

        VehicleInfo vehicle = ReportSession.getInstance().getSide(currentVehicle);

        BlocTechniqueSmartphone blocTechnique = new BlocTechniqueSmartphone();
        // Each field is cut to the length the block accepts: 300 characters for the source app and
        // QR text, 20 for maker and model, 10 for the OS release.
        blocTechnique.setAppliAssureur(TextUtil.truncate(ReportSession.getInstance().getSourceApp(), 300));
        blocTechnique.setMarqueTelephone(TextUtil.truncate(Build.MANUFACTURER, 20));
        blocTechnique.setModeleTelephone(TextUtil.truncate(Build.MODEL, 20));
        blocTechnique.setQrCode(TextUtil.truncate(vehicle.getQrCodeText(), 300));
        blocTechnique.setVersionOS(TextUtil.truncate(Build.VERSION.RELEASE, 10));
        blocTechnique.setLatitude("12.3");
        blocTechnique.setLongitude("12.2");
        blocTechnique.setVersion(new Version(InputValidator.appVersion, techniqueVersion));

        // In demo mode the block is built but never posted.
        if(!ReportSession.getInstance().isDemoMode()){
            AppLog.debug("DataContext.getInstance().getPairingIdentifier() => "+ReportSession.getInstance().getPairingIdentifier());
            sendWriteBloc(new WriteBlocPost(
                    vehicle.getSide(),
                    blocTechnique));
        }
    }

    /**
     * Sends the insurer identifier and contract number for one side. As an example, a second call
     * for side A posts version 2 because insuranceVersionA goes from 1 to 2.
     */
    public synchronized void sendInsuranceBloc (int currentVehicle) {
        AppLog.debug("sendInsuranceBloc");

        //Updating the version nbr for Insurance Bloc
        int insuranceVersion = 0;
        if (currentVehicle == 1000) {
            this.insuranceVersionA++;
            insuranceVersion = this.insuranceVersionA;
        } else {
            this.insuranceVersionB++;
            insuranceVersion = this.insuranceVersionB;
        }

        VehicleInfo vehicle = ReportSession.getInstance().getSide(currentVehicle);

        BlocAssurance blocAssurance = new BlocAssurance();
        blocAssurance.setIdentifiantAssureur(vehicle.getInsurer().getIdentifiant());
        blocAssurance.setNumeroContrat(vehicle.getContractNumber());
        blocAssurance.setVersion(new Version(InputValidator.appVersion, insuranceVersion));

        AppLog.debug("DataContext.getInstance().isDemoMode() : "+ReportSession.getInstance().isDemoMode());
        if(!ReportSession.getInstance().isDemoMode()){
            sendWriteBloc(new WriteBlocPost(
                vehicle.getSide(),
                blocAssurance));
        }
    }

    /**
     * Sends the insured person's last name, first name and postcode for one side, with its own
     * version counter.
     */
    public synchronized void sendPolicyholderBloc(int currentVehicle) {
        //Updating the version nbr for Policyholder Bloc
        int policyholderVersion = 0;
        if (currentVehicle == 1000) {
            this.policyholderVersionA++;
            policyholderVersion = this.policyholderVersionA;
        } else {
            this.policyholderVersionB++;
            policyholderVersion = this.policyholderVersionB;
        }

        VehicleInfo vehicle = ReportSession.getInstance().getSide(currentVehicle);

        BlocPreneurAssurance blocPolicyholder = new BlocPreneurAssurance();
        blocPolicyholder.setNom(vehicle.getInsuredLastName());
        blocPolicyholder.setPrenom(vehicle.getInsuredFirstName());
        blocPolicyholder.setCodePostal(vehicle.getInsuredZipCode());
        blocPolicyholder.setVersion(new Version(InputValidator.appVersion, policyholderVersion));

        if(!ReportSession.getInstance().isDemoMode()) {
            sendWriteBloc(new WriteBlocPost(
                    vehicle.getSide(),
                    blocPolicyholder));
        }
    }

    /**
     * Sends the driver's contact details for one side; spaces are stripped from the phone number
     * before it is posted.
     */
    public synchronized  void sendDriverBloc(int currentVehicle) {
        //Updating the version nbr for Driver Bloc

        int driverVersion = 0;
        if (currentVehicle == 1000) {
            this.driverVersionA++;
            driverVersion = this.driverVersionA;
        } else {
            this.driverVersionB++;
            driverVersion = this.driverVersionB;
        }

        VehicleInfo vehicle = ReportSession.getInstance().getSide(currentVehicle);

        BlocConducteur blocDriver = new BlocConducteur();
        blocDriver.setNom(vehicle.getLastName());
        blocDriver.setPrenom(vehicle.getFirstName());
        blocDriver.setEmail(vehicle.getEmail());
        blocDriver.setTelephone(TextUtil.removeSpaces(vehicle.getPhone()));
        blocDriver.setVersion(new Version(InputValidator.appVersion, driverVersion));

        if(!ReportSession.getInstance().isDemoMode()) {
            sendWriteBloc(new WriteBlocPost(
                    vehicle.getSide(),
                    blocDriver));
        }
    }

    /**
     * Sends vehicle type and plate for one side. The trailer plate is set only when towing, and it
     * is cleared to null otherwise so that a trailer removed from the form is removed on the
     * server too.
     */
    public synchronized void sendVehicleBloc (int currentVehicle) {
        //Updating the version nbr for Vehicle Bloc
        int vehicleVersion = 0;
        if (currentVehicle == 1000) {
            this.vehicleVersionA++;
            vehicleVersion = this.vehicleVersionA;
        } else {
            this.vehicleVersionB++;
            vehicleVersion = this.vehicleVersionB;
        }

        VehicleInfo vehicle = ReportSession.getInstance().getSide(currentVehicle);

        BlocVehicule blocVehicle = new BlocVehicule();
        blocVehicle.setTypeVehicule(vehicle.getVehicleType());
        blocVehicle.setImmatriculation(vehicle.getNumberPlate());
        blocVehicle.setVersion(new Version(InputValidator.appVersion, vehicleVersion));

        if (vehicle.isTowingTrailer()) {
            blocVehicle.setImmatriculationRemorque(vehicle.getTrailerNumberPlate());
        } else {
            blocVehicle.setImmatriculationRemorque(null);
        }

        if(!ReportSession.getInstance().isDemoMode()) {
            sendWriteBloc(new WriteBlocPost(vehicle.getSide(), blocVehicle));
        }
    }

    /**
     * Sends the impact zone and comment for one side. The photos themselves go through
     * sendImpactPicture.
     */
    public synchronized void sendImpactBloc (int currentVehicle) {
        //Updating the version nbr for Impact Bloc

        int impactVersion = 0;
        if (currentVehicle == 1000) {
            this.impactVersionA++;
            impactVersion = this.impactVersionA;
        } else {
            this.impactVersionB++;
            impactVersion = this.impactVersionB;
        }

        VehicleInfo vehicle = ReportSession.getInstance().getSide(currentVehicle);

        BlocChoc blocImpact = new BlocChoc();
        blocImpact.setCommentaires(vehicle.getComment());
        blocImpact.setPointChoc(vehicle.getImpactZone());
        blocImpact.setVersion(new Version(InputValidator.appVersion, impactVersion));

        if(!ReportSession.getInstance().isDemoMode()) {
            sendWriteBloc(new WriteBlocPost(vehicle.getSide(), blocImpact));
        }
    }

    /**
     * Always sends side A. Side B is skipped only in driver mode 1, the single-vehicle report
     * according to sendFinalizeReport.
     */
    public synchronized void sendCircumstancesBlocs() {
        sendCircumstancesBloc(1000);
        if(ReportSession.getInstance().getDriverMode() != 1) {
            sendCircumstancesBloc(2000);
        }
    }

    /**
     * Sends the checked circumstance boxes for one side, read from the shared form by vehicle
     * code.
     */
    public synchronized void sendCircumstancesBloc(int currentVehicle) {
        //Updating the version nbr for Circumstances Bloc

        int circumstancesVersion = 0;
        if (currentVehicle == 1000) {
            this.circumstancesVersionA++;
            circumstancesVersion = this.circumstancesVersionA;
        } else {
            this.circumstancesVersionB++;
            circumstancesVersion = this.circumstancesVersionB;
        }

        VehicleInfo vehicle = ReportSession.getInstance().getSide(currentVehicle);
        AccidentForm formData = ReportSession.getInstance().getFormData();

        BlocCirconstances blocCircumstances = new BlocCirconstances();
        // The case codes are chosen with the same 1000 or 2000 vehicle code that picked the
        // counter.
        blocCircumstances.setCasesCochees(formData.getCaseChecks().getCaseCodes(currentVehicle));
        blocCircumstances.setVersion(new Version(InputValidator.appVersion, circumstancesVersion));

        if(!ReportSession.getInstance().isDemoMode()) {
            sendWriteBloc(new WriteBlocPost(
                    vehicle.getSide(),
                    blocCircumstances));
        }
    }

    /**
     * Sends the report-wide accident block. It has a single counter and no side.
     */
    public synchronized void sendAccidentBloc() {
        accidentVersion++;

        AccidentForm formData = ReportSession.getInstance().getFormData();

        BlocAccident blocAccident = new BlocAccident();
        // Date and hour both come from the one form date; applySyncResult reads back only the
        // date.
        blocAccident.setDate(formData.getDate());
        blocAccident.setHeure(formData.getDate());

        Adresse adr = new Adresse();
        adr.setLigneAdresse(formData.getPlace());
        adr.setCodePostal(formData.getZipCode());
        adr.setVille(formData.getCity());
        blocAccident.setAdresse(adr);
        // Uses the form's signed flag as this field; applySyncResult reads the same field back
        // into setSigned, so the value survives a round trip.
        blocAccident.setDegatsMaterielsAutres(formData.isSigned());
        blocAccident.setVersion(new Version(InputValidator.appVersion, accidentVersion));
        // Country, injuries and vehicle damage are sent as fixed values, not taken from the form.
        blocAccident.setPays(Country.FRANCE);
        blocAccident.setBlesses(false);
        blocAccident.setDegatsMaterielsVehicules(false);

        if (formData.getCoordinates() != null) {
            blocAccident.setDonneesGeolocalisation(formData.getCoordinates().toString());
        }

        // Timestamped only if the session has a last update. The pattern uses the device's
        // configured locale and a numeric zone offset such as +0100.
        if (ReportSession.getInstance().getLastUpdate() != null) {
            // Format date: "yyyy-MM-dd'T'HH:mm:ssZ"
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", context.getResources().getConfiguration().locale);
            String dateStr = dateFormat.format(ReportSession.getInstance().getLastUpdate());
            blocAccident.setHorodatage(dateStr);
        }
        if(!ReportSession.getInstance().isDemoMode()) {
            // The null plate marks the block as belonging to no single side.
            sendWriteBloc(new WriteBlocPost(
                    null,
                    blocAccident));
        }
    }

    /**
     * Driver mode 3 sends only this phone's own side; otherwise it sends A, plus B in mode 2. For
     * example, with mode 3 and own side "B", only vehicle 2000 is sent.
     */
    public synchronized void sendObservationBlocs() {
        if(ReportSession.getInstance().getDriverMode() == 3) {
            if(ReportSession.getInstance().getOwnSide().equals("A")) {
                sendObservationBloc(1000);
            } else {
                sendObservationBloc(2000);
            }
        } else {

            sendObservationBloc(1000);
            if(ReportSession.getInstance().getDriverMode() == 2) {
                sendObservationBloc(2000);
            }
        }
    }

    /**
     * Sends the damage description for one side with its own version counter.
     */
    public synchronized void sendObservationBloc(int currentVehicle) {
        //Updating the version nbr for Observation Bloc

        int observationVersion = 0;
        if (currentVehicle == 1000) {
            this.observationVersionA++;
            observationVersion = this.observationVersionA;
        } else {
            this.observationVersionB++;
            observationVersion = this.observationVersionB;
        }

        VehicleInfo vehicle = ReportSession.getInstance().getSide(currentVehicle);

        BlocObservations blocObservation = new BlocObservations();
        blocObservation.setCommentaire(vehicle.getDamageDescription());
        blocObservation.setVersion(new Version(InputValidator.appVersion, observationVersion));

        if(!ReportSession.getInstance().isDemoMode()) {
            sendWriteBloc(new WriteBlocPost(
                    vehicle.getSide(),
                    blocObservation));
        }
    }

    /**
     * Sends the full witness list as one block each time; it has a single counter.
     */
    public synchronized void sendWitnessBloc() {
        //Updating the version nbr for Witness Bloc
        witnessVersion++;

        AccidentForm formData = ReportSession.getInstance().getFormData();

        BlocTemoins blocWitness = new BlocTemoins();
        blocWitness.setTemoins(formData.toWitnessBeans());
        blocWitness.setVersion(new Version(InputValidator.appVersion, witnessVersion));

        if(!ReportSession.getInstance().isDemoMode()) {
            // Witnesses are always posted under side A, and buildBlocVersions reports them under A
            // too.
            sendWriteBloc(new WriteBlocPost("A", blocWitness));
        }
    }

    /**
     * Works out the report category from driver mode (1 for one vehicle on one phone, 2 for two
     * vehicles on one phone, anything else for two phones) and the signature state, stores the
     * state code in the session, then posts the finalisation.
     */
    public synchronized void sendFinalizeReport(boolean isCanceled, final Callbacks.ResultListener resultListener) {
        AppLog.debug("sendFinalizeReport: "+isCanceled);
        ReportType reportCategory;
        SignatureStatus signatureState;

        if(ReportSession.getInstance().getDriverMode() == 1) {
            reportCategory = ReportType.MONO_SMARTPHONE_1_VEHICULE;
            signatureState = computeSignatureState(isCanceled, reportCategory);
        } else if(ReportSession.getInstance().getDriverMode() == 2) {
            reportCategory = ReportType.MONO_SMARTPHONE_2_VEHICULES;
            signatureState = computeSignatureState(isCanceled, reportCategory);
        } else {
            reportCategory = ReportType.BI_SMARTPHONE;
            signatureState = computeSignatureState(isCanceled, reportCategory);
        }

        // The code is stored even in demo mode, where nothing is posted and the listener is never
        // called.
        ReportSession.getInstance().setSignatureStatusCode(signatureState.getCode());
        if(!ReportSession.getInstance().isDemoMode()) {
            FinalizeReportPost finalizeReportPost = new FinalizeReportPost(reportCategory, signatureState);

            // Both the answer and the failure call onAccept, so the caller moves on whatever the
            // server said; the response body is only logged.
            api.finalizeReport(finalizeReportPost).enqueue(new Callback<FinalizeReport>() {
                @Override
                public void onResponse(Call<FinalizeReport> call, Response<FinalizeReport> response) {
                    FinalizeReport result = response.body();

                    AppLog.error("FinalizeReportRequest ok");
                    if (result != null)
                        AppLog.debug("Status: " + result.getStatus() + ";" + result.getMessage() + ";" + result.getData());

                    if (resultListener != null) {
                        resultListener.onAccept();
                    }
                }

                @Override
                public void onFailure(Call<FinalizeReport> call, Throwable t) {
                    AppLog.error("Erreur FinalizeReportRequest: " + t.getMessage());
                    if (resultListener != null) {
                        resultListener.onAccept();
                    }
                }
            });
        }
    }

    /**
     * Posts the deferred end event for a pairing. A 201 reply that carries a report identifier
     * goes to ReportResponseHandler, unless isLocalBacking is set.
     */
    public synchronized void sendDeferredEndEvent(String pairingId, final boolean isLocalBacking) {
        if(!ReportSession.getInstance().isDemoMode()) {
            SendDeferredEndEventPost sendDeferredEndEventPost = new SendDeferredEndEventPost(pairingId);
            api.sendDeferredEndEvent(sendDeferredEndEventPost).enqueue(new Callback<SendDeferredEndEvent>() {
                @Override
                public void onResponse(Call<SendDeferredEndEvent> call, Response<SendDeferredEndEvent> response) {
                    AppLog.debug("SendDeferredEndEvent ok");

                    SendDeferredEndEvent result = response.body();

                    if (result != null) {
                        // A 200 reply, or any reply without a report identifier, is accepted
                        // without further action.
                        if (result.getStatus() == 200 || result.getStatus() == 201) {
                            if (result.getReportIdentifier() != null) {
                                if(!isLocalBacking){
                                    if(result.getStatus() == 201){
                                        ReportResponseHandler.handle(result);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendDeferredEndEvent> call, Throwable t) {
                    AppLog.error("SendDeferredEndEvent KO: " + t.getMessage());
                }
            });
        }
    }

    /**
     * A cancelled report always gives ANNULE. Otherwise signature mode 1 counts as signed.
     * Example: for a two-vehicle report with A in mode 1 and B in mode 2, exactly one side is
     * signed, which gives SIGNE_PAR_UNE_SEULE_PARTIE.
     */
    private SignatureStatus computeSignatureState(boolean isCanceled, ReportType category) {
        SignatureStatus state = SignatureStatus.NON_SIGNE;

        if(isCanceled) {
            state = SignatureStatus.ANNULE;
        } else {
            if(category == ReportType.MONO_SMARTPHONE_1_VEHICULE) {
                if (ReportSession.getInstance().getSideA().getSignatureMode() == 1) {
                    state = SignatureStatus.SIGNE_PAR_UNE_SEULE_PARTIE;
                } else {
                    state = SignatureStatus.NON_SIGNE;
                }
            } else {
                VehicleInfo vehicleA = ReportSession.getInstance().getSideA();
                VehicleInfo vehicleB = ReportSession.getInstance().getSideB();

                if(vehicleA.getSignatureMode() == 1 && vehicleB.getSignatureMode() == 1) {
                    state = SignatureStatus.SIGNE_PAR_LES_2_PARTIES;
                } else if(vehicleA.getSignatureMode() == 1 || vehicleB.getSignatureMode() == 1) {
                    state = SignatureStatus.SIGNE_PAR_UNE_SEULE_PARTIE;
                } else {
                    state = SignatureStatus.NON_SIGNE;
                }
            }
        }

        return state;
    }

    /**
     * Uploads the sketch, or a sketch-less marker when no sketch path is set, so that the server
     * learns about the absence too.
     */
    public synchronized void sendSketchPicture() {
        AccidentForm formData = ReportSession.getInstance().getFormData();

        PictureFormat mode;
        File fileToSend;

        if (formData.getSketchPath() != null) {
            mode = formData.isSketchFromEditor() ? PictureFormat.EDITOR : PictureFormat.PHOTO;
            String imgPath = ReportSession.getInstance().getFolderPath() + formData.getSketchPath();
            // The stored sketch path is relative: app files dir, plus session folder, plus sketch
            // path, joined without adding separators.
            fileToSend = new File(context.getFilesDir().getAbsolutePath() + imgPath);
        }
        else {
            // With a null file, uploadPicture names the part after the report identifier and sends
            // no file body.
            mode = PictureFormat.NOT_SKETCH;
            fileToSend = null;
        }

        uploadPicture(null, fileToSend, PictureType.SKETCH, 0, mode);
    }

    /**
     * Removes a local file if it exists; the result of delete is not checked.
     */
    public synchronized void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Uploads accident-detail photo 1 or 2 under side A. Any other index returns without sending
     * or raising a counter.
     */
    public synchronized  void sendNatureAccidentPicture(int photoIndice) {
        AccidentForm formData = ReportSession.getInstance().getFormData();

        String imgPath = "";
        if (photoIndice == 1) {
            imgPath = formData.getFirstPicturePath();
        }
        else if (photoIndice == 2) {
            imgPath = formData.getSecondPicturePath();
        } else {
            return;
        }

        imgPath = ReportSession.getInstance().getFolderPath() + imgPath;
        File fileToSend = new File(context.getFilesDir().getAbsolutePath() + imgPath);

        uploadPicture("A", fileToSend, PictureType.ACCIDENT_DETAIL, photoIndice, PictureFormat.FINALLY_PICTURE);
    }

    /**
     * Asks the server to delete an accident picture under side A; deletePicture does nothing
     * unless the name is marked as uploaded.
     */
    public synchronized  void deletePictureByName(String name)
    {
        deletePicture("A", name);
    }

    /**
     * Chooses sides by the same driver-mode rule as sendObservationBlocs and uploads each chosen
     * signature.
     */
    public synchronized void sendSignatures() {
        if(ReportSession.getInstance().getDriverMode() == 3) {
            if(ReportSession.getInstance().getOwnSide().equals("A")) {
                sendSignaturePicture(1000);
            } else {
                sendSignaturePicture(2000);
            }
        } else {
            sendSignaturePicture(1000);
            if(ReportSession.getInstance().getDriverMode() == 2) {
                sendSignaturePicture(2000);
            }
        }
    }

    /**
     * Mode 1 uploads the drawn signature file. Mode 2 sends a refusal marker and any other mode a
     * no-signature marker, both without a file.
     */
    public synchronized void sendSignaturePicture(int currentVehicle) {
        VehicleInfo vehicle;
        if (currentVehicle == 1000) {
            vehicle = ReportSession.getInstance().getSideA();
        } else {
            vehicle = ReportSession.getInstance().getSideB();
        }

        File fileToSend;
        PictureFormat mode;

        if (vehicle.getSignatureMode() == 1) {
            mode = PictureFormat.SIGNATURE_TO_FINGER;

            String imagePath = ReportSession.getInstance().getFolderPath() + vehicle.getSignaturePath();
            fileToSend = new File(context.getFilesDir().getAbsolutePath() + imagePath);
        } else if (vehicle.getSignatureMode() == 2) {
            mode = PictureFormat.REFUSAL_TO_SIGN;
            fileToSend = null;
        } else {
            mode = PictureFormat.NO_SIGNATURE;
            fileToSend = null;
        }

        uploadPicture(vehicle.getSide(), fileToSend, PictureType.SIGNATURE, 0, mode);
    }

    /**
     * Uploads impact photo 1 or 2 of one side; any other index returns early, so no counter moves.
     */
    public synchronized void sendImpactPicture(int currentVehicle, int photoIndice) {
        VehicleInfo vehicle;
        if (currentVehicle == 1000) {
            vehicle = ReportSession.getInstance().getSideA();
        } else {
            vehicle = ReportSession.getInstance().getSideB();
        }

        String filePath = null;
        if (photoIndice == 1) {
            filePath = ReportSession.getInstance().getFolderPath() + vehicle.getVehiclePhotoPath();
        } else if(photoIndice == 2) {
            filePath = ReportSession.getInstance().getFolderPath() + vehicle.getSecondPhotoPath();
        } else {
            return;
        }

        File fileToSend = new File(context.getFilesDir().getAbsolutePath() + filePath);
        uploadPicture(vehicle.getSide(), fileToSend, PictureType.POINT_SHOCK, photoIndice, PictureFormat.FINALLY_PICTURE);
    }

    /**
     * Resolves the side from the vehicle code and deletes that side's named picture if it is
     * marked as uploaded.
     */
    public synchronized void deletePictureForVehicle(int currentVehicle, String name)
    {
        VehicleInfo vehicle;
        if (currentVehicle == 1000) {
            vehicle = ReportSession.getInstance().getSideA();
        } else {
            vehicle = ReportSession.getInstance().getSideB();
        }
        deletePicture(vehicle.getSide(), name);
    }

    /**
     * Builds and sends one multipart picture write. It picks a base name and raises the matching
     * version counter, builds the file part if the file exists, adds every text field as its own
     * part, and then either sends at once or parks the call. Nothing at all happens in demo mode.
     */
    private synchronized void uploadPicture(final String plate, File file, PictureType category, int numImpact, PictureFormat mode) {

        if(!ReportSession.getInstance().isDemoMode()) {
            String filenameWithoutVersion = "";
            String filenameWithReportId = "";
            //Ajouter la version du bloc
            int pictureVersion = 1;
            // The counter is raised before the file is checked, so a missing file still uses up a
            // version. Example: the second upload of side A's impact photo 1 posts choc_A_1 with
            // version 2.
            if (category == PictureType.POINT_SHOCK) {
                if (plate.equals("A") && numImpact == 1) {
                     filenameWithoutVersion = "choc_A_1";
                    pictureVersion = ++impactPhotoCountA1;
                } else if (plate.equals("A") && numImpact == 2) {
                    filenameWithoutVersion  = "choc_A_2";
                    pictureVersion = ++impactPhotoCountA2;
                } else if (plate.equals("B") && numImpact == 1) {
                     filenameWithoutVersion  = "choc_B_1";
                    pictureVersion = ++impactPhotoCountB1;
                } else {
                     // Any impact photo that is not A-1, A-2 or B-1 falls into B-2, including a
                     // plate other than A or B.
                     filenameWithoutVersion  = "choc_B_2";
                    pictureVersion = ++impactPhotoCountB2;
                }
            }
            else if (category == PictureType.ACCIDENT_DETAIL) {
                if (numImpact == 1) {
                    filenameWithoutVersion = "acci_C_1";
                    pictureVersion = ++natureAccidentVersion1;
                } else {
                    filenameWithoutVersion = "acci_C_2";
                    pictureVersion = ++natureAccidentVersion2;
                }
            } else if (category == PictureType.SKETCH) {
                filenameWithoutVersion = "croq_C_1";
                pictureVersion = ++sketchVersion;
            } else {
                // Any category that is not impact, accident detail or sketch is handled as a
                // signature, keyed by plate A or otherwise B.
                if (plate.equals("A")) {
                    filenameWithoutVersion = "sign_A_1";
                    pictureVersion = ++signatureVersionA;
                } else {
                    filenameWithoutVersion = "sign_B_1";
                    pictureVersion = ++signatureVersionB;
                }
            }
            // Example: report identifier R7 with the sketch gives R7_croq_C_1, which is used as
            // the name when there is no file.
            filenameWithReportId = ReportSession.getInstance().getReportIdentifier() + "_" + filenameWithoutVersion;
            String selectedUri = null;
            MultipartBody.Part filePart = null;

            // A null file still produces a request, carrying the generated name and the format
            // mode but no file part.
            if (file == null) {
                //Si la photo est null on initialise le selectedUri avec le nom généré
                filenameWithoutVersion = filenameWithReportId;
                selectedUri = filenameWithReportId;
            } else {

                if (file.exists()) {

                    selectedUri = file.getName();
                    // Precondition: an existing file's name must contain ".jpg"; the sent name is
                    // everything before it, for example IMG_3.jpg gives IMG_3.
                    filenameWithoutVersion = selectedUri.substring(0, selectedUri.indexOf(".jpg"));

                    RequestBody filePartBody = RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), file);
                    filePart = MultipartBody.Part.createFormData("file", file.getName(), filePartBody);
                } else {
                    // A file path that does not exist yields an empty name and no file part.
                    selectedUri = "";
                    filenameWithoutVersion = "";
                }
            }

            // The post bean supplies the salt, signature and other fields that are turned into the
            // text parts below.
            WritePicturePost writePicturePost = new WritePicturePost(
                    plate,
                    file,
                    filenameWithoutVersion,
                    category,
                    mode,
                    "image/jpeg",
                    pictureVersion);

            okhttp3.MediaType textType = okhttp3.MediaType.parse("text/plain");
            RequestBody saltBody = RequestBody.create(textType, writePicturePost.getSalt());
            RequestBody signatureBody = RequestBody.create(textType, writePicturePost.getSignature());
            RequestBody typeBody = RequestBody.create(textType, writePicturePost.getType().toString());
            RequestBody mimeTypeBody = RequestBody.create(textType, writePicturePost.getMimeType());
            // Optional parts stay null when their value is absent; Retrofit leaves null multipart
            // parameters out of the request.
            RequestBody pairingIdentifierBody = writePicturePost.getPairingIdentifier() != null ? RequestBody.create(textType, writePicturePost.getPairingIdentifier()) : null;
            RequestBody vehicleBody = writePicturePost.getVehicle() != null ? RequestBody.create(textType, writePicturePost.getVehicle()) : null;
            RequestBody pictureVersionBody = RequestBody.create(textType, writePicturePost.getPictureVersion());
            RequestBody applicationVersionBody = RequestBody.create(textType, writePicturePost.getApplicationVersion());
            RequestBody numeroDossierBody = RequestBody.create(textType, writePicturePost.getNumeroDossier());
            RequestBody idPhotoBody = RequestBody.create(textType, writePicturePost.getIdPhoto());
            RequestBody typeCroquisBody = null;
            if (writePicturePost.getTypeCroquis() != null) {
                typeCroquisBody = RequestBody.create(textType, writePicturePost.getTypeCroquis());
            }
            RequestBody typeSignatureBody = null;
            if (writePicturePost.getTypeSignature() != null) {
                typeSignatureBody = RequestBody.create(textType, writePicturePost.getTypeSignature());
            }
            RequestBody formatPictureBody = null;
            if (writePicturePost.getFormatPicture() != null) {
                formatPictureBody = RequestBody.create(textType, writePicturePost.getFormatPicture());
            }
            RequestBody signatureFileBody = null;
            if (writePicturePost.getFileSignature() != null) {
                signatureFileBody = RequestBody.create(textType, writePicturePost.getFileSignature());
            }

            final Call<WritePicture> writePicture = api.writePicture(
                    filePart,
                    saltBody,
                    signatureBody,
                    typeBody,
                    mimeTypeBody,
                    pairingIdentifierBody,
                    vehicleBody,
                    pictureVersionBody,
                    applicationVersionBody,
                    numeroDossierBody,
                    signatureFileBody,
                    idPhotoBody,
                    typeCroquisBody,
                    typeSignatureBody,
                    formatPictureBody
            );

            // The name marked as uploaded on success: the file name with extension, or the
            // generated name when there is no file.
            final String fileName =  selectedUri;
            Callback<WritePicture> callback = new Callback<WritePicture>() {
                @Override
                public void onResponse(Call<WritePicture> call, Response<WritePicture> response) {
                    WritePicture result = response.body();
                    AppLog.debug("Ecriture de picture ok");

                    if (result == null) return;

                    // Only a 200 status marks the name, which later lets deletePicture act on it;
                    // a 201 goes to the report handler and does not mark it.
                    if (result.getStatus() == 200) {
                        ReportSyncManager.getInstance().markPictureUploaded(fileName);
                    }

                    if (result.getStatus() == 201) {
                        ReportResponseHandler.handle(result);
                    }
                }

                @Override
                public void onFailure(Call<WritePicture> call, Throwable t) {
                    AppLog.error("Erreur écriture de bloc picture " + t.getMessage());
                }
            };

            // Signatures and sketches always go now. Other photos go now only when the link is
            // good, and otherwise wait for flushPendingPictures.
            if(category == PictureType.SIGNATURE
                    || category == PictureType.SKETCH
                    || getInstance().hasGoodConnection())
            {
                writePicture.enqueue(callback);
            }
            else
            {
                pendingPictureCalls.put(writePicture, callback);
            }
        }
    }

    /**
     * Posts a delete only for names marked uploaded. A 200 or 201 reply that carries a report
     * identifier clears the mark, so a repeated delete of the same name is skipped.
     */
    private synchronized void deletePicture(final String plate, final String fileName)
    {
        boolean isPictureUploaded=isPictureUploaded(fileName);
        if(!ReportSession.getInstance().isDemoMode() && isPictureUploaded) {

            DeletePicturePost deletePicturePost = new DeletePicturePost(plate, fileName);
            api.deletePicture(deletePicturePost).enqueue(new Callback<DeletePicture>() {
                @Override
                public void onResponse(Call<DeletePicture> call, Response<DeletePicture> response) {
                    AppLog.debug("deletePicture ok");

                    DeletePicture result = response.body();
                    if (result == null) return;

                    if (result.getStatus() == 200 || result.getStatus() == 201) {
                        if (result.getReportIdentifier() != null) {
                            ReportSyncManager.getInstance().unmarkPictureUploaded(fileName);

                            if (result.getStatus() == 201) {
                                ReportResponseHandler.handle(result);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DeletePicture> call, Throwable t) {
                    AppLog.error("Erreur récupération DeletePicture");
                }
            });
        }
    }

    /**
     * Fetches the other phone's sketch or signature image, writes it to the session folder as
     * fileName.jpg and records its path in the session. The listener gets onDismiss on any HTTP,
     * body or write failure and onOk once the file is saved.
     */
    private synchronized void downloadMedia(MediaType mediaType, final String fileName, Context context, final Callbacks.ActionListener listener) {
        String pairingIdentifier = ReportSession.getInstance().getPairingIdentifier();
        String plate = null;
        // A signature belongs to the other side, so own side A fetches B and the reverse. A sketch
        // is shared and is fetched without a plate.
        if (mediaType != MediaType.CROQUIS) {
            plate = ReportSession.getInstance().getOwnSide().equals("A") ? "B" : "A" ;
        }

        GetMediaPost getMediaPost = new GetMediaPost(mediaType, pairingIdentifier, plate);

        api.getMedia(getMediaPost).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                AppLog.debug("getMedia ok");

                if (response.code() != 200) {
                    listener.onDismiss();
                }
                else {
                    ResponseBody result = response.body();
                    if (result == null) {
                        listener.onDismiss();
                        return;
                    }

                    // Uses the manager's stored context for the folder, not the context parameter.
                    String filePath = fileName + ".jpg";
                    String folderToStore = ReportSession.getInstance().getFolderPath();
                    File folder = new File(ReportSyncManager.this.context.getFilesDir().getAbsolutePath(), folderToStore);

                    // mkdir creates only the last folder level. A failure is logged and the write
                    // below is still attempted.
                    if (!folder.exists()) {
                        if (!folder.mkdir()) {
                            AppLog.error("Error creating dir");
                        }
                    }

                    File file = new File(folder, filePath);
                    int firstIndice = filePath.indexOf("_");
                    // Keeps everything from the first underscore on. Example: R7_croq_C_1.jpg is
                    // stored on disk under that name, but the session records _croq_C_1.jpg.
                    // Precondition: the name contains an underscore.
                    String finalName = filePath.substring(firstIndice, filePath.length());

                    InputStream inputStream = result.byteStream();

                    if (inputStream != null) {
                        if (!writeStreamToFile(inputStream, file)) {
                            AppLog.error("sendGetMedia - Erreur d'écriture sur le disque du fichier: " + file.getAbsolutePath());
                            listener.onDismiss();
                            return;
                        }
                    } else {
                        AppLog.error("sendGetMedia - Erreur d'ouverture du flux de données.");
                        listener.onDismiss();
                        return;
                    }
                    // Only sketch and signature paths are recorded; any other media type is saved
                    // to disk without being referenced.
                    if (mediaType == MediaType.CROQUIS) {
                        ReportSession.getInstance().getFormData().setSketchPath(finalName);
                    } else if (mediaType == MediaType.SIGNATURE) {
                        if (ReportSession.getInstance().getOwnSide().equals("A")) {
                            ReportSession.getInstance().getSideB().setSignaturePath(finalName);
                        } else {
                            ReportSession.getInstance().getSideA().setSignaturePath(finalName);
                        }
                    }

                    listener.onOk();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppLog.error("sendGetMedia - Erreur récupération : " + t.getMessage());
                listener.onDismiss();
            }
        });
    }

    /**
     * Runs a sync without anyone waiting for the outcome.
     */
    public synchronized void syncBlocs() {
        syncBlocsWithCallback(null);
    }

    /**
     * Sends every non-zero version counter to the server and hands a 200 reply with data to
     * applySyncResult. The listener gets onSynced when that completes, onReportCancelled for
     * status 406 and onSyncFailed for everything else. In demo mode nothing is posted and the
     * listener is never called.
     */
    public synchronized void syncBlocsWithCallback(final Callbacks.SyncListener syncListener) {
        List<BlocVersion> blocs = new ArrayList<BlocVersion>();
        blocs.addAll(buildBlocVersions(1000));
        blocs.addAll(buildBlocVersions(2000));

        // The report-wide blocks and the accident photos are always listed under plate A, matching
        // how they are written.
        if (accidentVersion != 0) {
            blocs.add(new BlocVersion(BlocType.ACCIDENT, "A", null, this.accidentVersion));
        }

        if (witnessVersion != 0) {
            blocs.add(new BlocVersion(BlocType.TEMOIN, "A", null, this.witnessVersion));
        }

        if (sketchVersion != 0) {
            blocs.add(new BlocVersion(BlocType.CROQUIS, "A", null, this.sketchVersion));
        }

        AccidentForm formData = ReportSession.getInstance().getFormData();

        if (natureAccidentVersion1 != 0) {
            // The accident photo's path is sent as its identifier; applySyncResult compares it
            // with the identifier the server returns to pick photo 1 or 2.
            blocs.add(new BlocVersion(BlocType.NATURE_ACCIDENT, "A", formData.getFirstPicturePath(), this.natureAccidentVersion1));
        }

        if (natureAccidentVersion2 != 0) {
            blocs.add(new BlocVersion(BlocType.NATURE_ACCIDENT, "A", formData.getSecondPicturePath(), this.natureAccidentVersion2));
        }

        if(!ReportSession.getInstance().isDemoMode()) {
            SyncBlocPost syncBlocPost = new SyncBlocPost(blocs);
            api.syncBlocs(syncBlocPost).enqueue(new Callback<SyncBloc>() {
                @Override
                public void onResponse(Call<SyncBloc> call, Response<SyncBloc> response) {
                    SyncBloc result = response.body();
                    AppLog.debug("sync bloc ok");

                    if (result == null)
                    {
                        if (syncListener != null) {
                            syncListener.onSyncFailed();
                        }
                        return;
                    }

                    // A null body, a status other than 200 or 406, and a 200 without data all end
                    // in onSyncFailed.
                    if (result.getStatus() != 200) {
                        if (syncListener != null) {
                            if (result.getStatus() == 406) {
                                syncListener.onReportCancelled();
                            } else {
                                syncListener.onSyncFailed();
                            }
                        }
                    } else {
                        if (result.getData() != null) {
                            // Goes through getInstance because this runs inside an anonymous
                            // callback; it is the same singleton.
                            getInstance().applySyncResult(result.getData(), new Callbacks.CompletionListener() {
                                @Override
                                public void onComplete() {
                                    if (syncListener != null) {
                                        syncListener.onSynced();
                                    }
                                }
                            });
                        } else {
                            if (syncListener != null) {
                                syncListener.onSyncFailed();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SyncBloc> call, Throwable t) {
                    AppLog.error("Error sync bloc " + t.getMessage());
                    t.printStackTrace();
                    if (syncListener != null) {
                        syncListener.onSyncFailed();
                    }
                }
            });
        }
    }

    /**
     * Gathers the per-side counters for vehicle 1000 (A) or any other code (B) and returns one
     * entry for each non-zero counter, tagged with the side's plate.
     */
    private List<BlocVersion> buildBlocVersions(int currentVehicle) {
        final List<BlocVersion> versions = new ArrayList<BlocVersion>();
        VehicleInfo vehicle;
        int techniqueVersion = 0;
        int insuranceVersion = 0;
        int policyholderVersion = 0;
        int driverVersion = 0;
        int vehicleVersion = 0;
        int impactVersion = 0;
        int circumstancesVersion = 0;
        int observationVersion = 0;
        int signatureVersion = 0;
        int impactPhotoCount1 = 0;
        int impactPhotoCount2 = 0;
        if (currentVehicle == 1000) {
            vehicle = ReportSession.getInstance().getSideA();
            techniqueVersion = techniqueVersionA;
            insuranceVersion = this.insuranceVersionA;
            policyholderVersion = this.policyholderVersionA;
            driverVersion = this.driverVersionA;
            vehicleVersion = this.vehicleVersionA;
            impactVersion = this.impactVersionA;
            circumstancesVersion = this.circumstancesVersionA;
            observationVersion = this.observationVersionA;
            signatureVersion = this.signatureVersionA;
            impactPhotoCount1 = this.impactPhotoCountA1;
            impactPhotoCount2 = this.impactPhotoCountA2;
        } else {
            vehicle = ReportSession.getInstance().getSideB();
            techniqueVersion = techniqueVersionB;
            insuranceVersion = this.insuranceVersionB;
            policyholderVersion = this.policyholderVersionB;
            driverVersion = this.driverVersionB;
            vehicleVersion = this.vehicleVersionB;
            impactVersion = this.impactVersionB;
            circumstancesVersion = this.circumstancesVersionB;
            observationVersion = this.observationVersionB;
            signatureVersion = this.signatureVersionB;
            impactPhotoCount1 = this.impactPhotoCountB1;
            impactPhotoCount2 = this.impactPhotoCountB2;
        }

        String plate = vehicle.getSide();

        // Zero means never sent or received, so such blocks are not announced to the server.
        if (techniqueVersion != 0) {
            versions.add(new BlocVersion(BlocType.TECHNIQUE, plate, null, techniqueVersion));
        }

        if (insuranceVersion != 0) {
            versions.add(new BlocVersion(BlocType.ASSURANCE, plate, null, insuranceVersion));
        }

        if (policyholderVersion != 0) {
            versions.add(new BlocVersion(BlocType.PRENEUR_ASSURANCE, plate, null, policyholderVersion));
        }

        if (driverVersion != 0) {
            versions.add(new BlocVersion(BlocType.CONDUCTEUR, plate, null, driverVersion));
        }

        if (vehicleVersion != 0) {
            versions.add(new BlocVersion(BlocType.VEHICULE, plate, null, vehicleVersion));
        }

        if (impactVersion != 0) {
            versions.add(new BlocVersion(BlocType.CHOC, plate, null, impactVersion));
        }

        if (circumstancesVersion != 0) {
            versions.add(new BlocVersion(BlocType.CIRCONSTANCES, plate, null, circumstancesVersion));
        }

        if (observationVersion != 0) {
            versions.add(new BlocVersion(BlocType.OBSERVATION, plate, null, observationVersion));
        }

        if (signatureVersion != 0) {
            versions.add(new BlocVersion(BlocType.SIGNATURE, plate, null, signatureVersion));
        }

        // Impact photos carry their local path as the photo identifier, which applySyncResult
        // matches when the server asks for a photo again.
        if (impactPhotoCount1 != 0) {
            versions.add(new BlocVersion(BlocType.POINT_CHOC, plate, vehicle.getVehiclePhotoPath(), impactPhotoCount1));
        }

        if (impactPhotoCount2 != 0) {
            versions.add(new BlocVersion(BlocType.POINT_CHOC, plate, vehicle.getSecondPhotoPath(), impactPhotoCount2));
        }

        return versions;
    }

    /**
     * Applies a sync reply in two passes: it resends every client bloc the server lacks, then
     * copies in every server bloc and adopts its version. Sketch and signature images are
     * downloaded asynchronously, and completionListener fires once, when the method ends with no
     * downloads left or when the last download answers.
     */
    public synchronized void applySyncResult(final SyncResult syncResult, final Callbacks.CompletionListener completionListener) {
        // Synchronized alone does not stop a nested call on the same thread, because Java locks
        // are reentrant; this flag does, and it still completes the caller's listener.
        if (syncing) {
            if (completionListener != null) {
                completionListener.onComplete();
            }
            return;
        }
        syncing = true;

        // Compare client version and send missing data to the server
        for (BlocDescriptor blocDescriptor : syncResult.getClientBlocs()) {


            // Any side other than VehicleSide.A maps to vehicle 2000.
            int currentVehicle = blocDescriptor.getVehicule() == VehicleSide.A ? 1000 : 2000;
            switch (blocDescriptor.getBlocType()) {
                case ASSURANCE:
                    sendInsuranceBloc(currentVehicle);
                    break;

                case TECHNIQUE:
                    sendTechniqueBloc(currentVehicle);
                    break;

                case PRENEUR_ASSURANCE:
                    sendPolicyholderBloc(currentVehicle);
                    break;

                case CONDUCTEUR:
                    sendDriverBloc(currentVehicle);
                    break;

                case VEHICULE:
                    sendVehicleBloc(currentVehicle);
                    break;

                case CHOC:
                    sendImpactBloc(currentVehicle);
                    break;

                // Circumstances and observations are resent for every relevant side, whichever
                // side the descriptor names.
                case CIRCONSTANCES:
                    sendCircumstancesBlocs();
                    break;

                case ACCIDENT:
                    sendAccidentBloc();
                    break;

                case OBSERVATION:
                    sendObservationBlocs();
                    break;

                case SIGNATURE:
                    sendSignaturePicture(currentVehicle);
                    break;

                case TEMOIN:
                    sendWitnessBloc();
                    break;

                // Resends the impact photo whose local path equals the requested identifier; a
                // path that matches neither photo sends nothing.
                case POINT_CHOC:
                    VehicleInfo vehicle = ReportSession.getInstance().getSide(currentVehicle);
                    if(vehicle.getVehiclePhotoPath() != null && vehicle.getVehiclePhotoPath().equals(blocDescriptor.getPhotoIdentifier())) {
                        sendImpactPicture(currentVehicle, 1);
                    } else if (vehicle.getSecondPhotoPath() != null && vehicle.getSecondPhotoPath().equals(blocDescriptor.getPhotoIdentifier())) {
                        sendImpactPicture(currentVehicle, 2);
                    }
                    break;

                case NATURE_ACCIDENT:
                    AccidentForm formData = ReportSession.getInstance().getFormData();
                    if(formData.getFirstPicturePath() != null && formData.getFirstPicturePath().equals(blocDescriptor.getPhotoIdentifier())) {
                        sendNatureAccidentPicture(1);
                    } else if(formData.getSecondPicturePath() != null && formData.getSecondPicturePath().equals(blocDescriptor.getPhotoIdentifier())) {
                        sendNatureAccidentPicture(2);
                    }
                    break;

                case CROQUIS:
                    sendSketchPicture();
                    break;

                default:
                    AppLog.debug("no blocIdentifier find");
                    break;
            }
        }

        AccidentForm formData = ReportSession.getInstance().getFormData();

        // Each media to download counts as an active request until it is received
        for (BlocResult info : syncResult.getServerBloc()) {
            switch (info.getBlocType()) {
                case CROQUIS:
                    incrementActiveRequests();
                    break;

                case SIGNATURE:
                    incrementActiveRequests();
                    break;
            }
        }

        // Counting happens in the loop above, before any download starts, so an early answer
        // cannot bring the count to zero while more downloads are still to begin.
        for (BlocResult info : syncResult.getServerBloc()) {
            VehicleInfo vehicleTmp;
            if(info.getVehicule() == VehicleSide.A) {
                vehicleTmp = ReportSession.getInstance().getSideA();
            } else {
                vehicleTmp = ReportSession.getInstance().getSideB();
            }
            switch (info.getBlocType()) {
                case ASSURANCE:
                    BlocAssurance assurance = (BlocAssurance) info.getBloc();
                    if(info.getVehicule() == VehicleSide.A) {
                        // Adopting the server's version means the next local send goes one above
                        // it. Example: server version 3 sets insuranceVersionA to 3, and the next
                        // sendInsuranceBloc posts 4.
                        insuranceVersionA = assurance.getVersion().getData();
                    } else {
                        insuranceVersionB = assurance.getVersion().getData();
                    }
                    vehicleTmp.setContractNumber(assurance.getNumeroContrat());
                    // The insurer is looked up in the session by the identifier the server sent.
                    vehicleTmp.setInsurer(ReportSession.getInstance().findInsurerById(assurance.getIdentifiantAssureur()));
                    break;

                case PRENEUR_ASSURANCE:
                    BlocPreneurAssurance policyholder = (BlocPreneurAssurance) info.getBloc();
                    if(info.getVehicule() == VehicleSide.A) {
                        policyholderVersionA = policyholder.getVersion().getData();
                    } else {
                        policyholderVersionB = policyholder.getVersion().getData();
                    }
                    vehicleTmp.setInsuredFirstName(policyholder.getPrenom());
                    vehicleTmp.setInsuredLastName(policyholder.getNom());
                    vehicleTmp.setInsuredZipCode(policyholder.getCodePostal());
                    break;

                case CONDUCTEUR:
                    BlocConducteur driver = (BlocConducteur) info.getBloc();
                    if(info.getVehicule() == VehicleSide.A) {
                        driverVersionA = driver.getVersion().getData();
                    } else {
                        driverVersionB = driver.getVersion().getData();
                    }
                    vehicleTmp.setFirstName(driver.getPrenom());
                    vehicleTmp.setLastName(driver.getNom());
                    vehicleTmp.setEmail(driver.getEmail());
                    vehicleTmp.setPhone(driver.getTelephone());
                    break;

                case VEHICULE:
                    BlocVehicule vehicle = (BlocVehicule) info.getBloc();
                    if(info.getVehicule() == VehicleSide.A) {
                        vehicleVersionA = vehicle.getVersion().getData();
                    } else {
                        vehicleVersionB = vehicle.getVersion().getData();
                    }
                    vehicleTmp.setNumberPlate(vehicle.getImmatriculation());
                    if (vehicle.getImmatriculationRemorque() != null) {
                        vehicleTmp.setTowingTrailer(true);
                    } else {
                        vehicleTmp.setTowingTrailer(false);
                    }
                    vehicleTmp.setTrailerNumberPlate(vehicle.getImmatriculationRemorque());
                    // Two-wheelers map to 1, light utility vehicles to 2 and every other type to
                    // 0.
                    int vehicleType = 0;
                    if (vehicle.getTypeVehicule() == VehicleType.DEUX_ROUES) {
                        vehicleType = 1;
                    } else if ( vehicle.getTypeVehicule() == VehicleType.VEHICULE_UTILITAIRE_LEGER) {
                        vehicleType = 2;
                    }
                    vehicleTmp.setVehicleTypeCode(vehicleType);
                    break;

                case CHOC:
                    BlocChoc impact = (BlocChoc) info.getBloc();
                    if(info.getVehicule() == VehicleSide.A) {
                        impactVersionA = impact.getVersion().getData();
                    } else {
                        impactVersionB = impact.getVersion().getData();
                    }
                    vehicleTmp.setImpactZone(impact.getPointChoc());
                    vehicleTmp.setComment(impact.getCommentaires());
                    break;

                case CIRCONSTANCES:
                    BlocCirconstances circumstances = (BlocCirconstances) info.getBloc();
                    if(info.getVehicule() == VehicleSide.A) {
                        circumstancesVersionA = circumstances.getVersion().getData();
                    } else {
                        circumstancesVersionB = circumstances.getVersion().getData();
                    }
                    Collection<AccidentCircumstance> receivedChecks = circumstances.getCasesCochees();
                    HashMap<String, Boolean> formChecks;
                    if(info.getVehicule() == VehicleSide.A) {
                        // Side A's boxes go to the main map and side B's to the other-side map.
                        formChecks = formData.getCaseChecks().getCheckedCases();
                    } else {
                        formChecks = formData.getCaseChecks().getCheckedOtherCases();
                    }

                    // Received boxes are only ever set to true; boxes already checked locally are
                    // never cleared here.
                    for (AccidentCircumstance c : receivedChecks) {
                        if (c == AccidentCircumstance.AUCUNE_CASE_COCHEE) {
                            formChecks.put("0", true);
                        } else if (c == AccidentCircumstance.STATIONNEMENT_1A) {
                            formChecks.put("1a", true);
                        } else if (c == AccidentCircumstance.ARRET_1B) {
                            formChecks.put("1b", true);
                        } else if (c == AccidentCircumstance.QUITTAIT_STATIONNEMENT_2A) {
                            formChecks.put("2a", true);
                        } else if (c == AccidentCircumstance.OUVRAIT_PORTIERE_2B) {
                            formChecks.put("2b", true);
                        } else if (c == AccidentCircumstance.PRENAIT_STATIONNEMENT_3) {
                            formChecks.put("3", true);
                        } else if (c == AccidentCircumstance.SORTAIT_PARKING_4) {
                            formChecks.put("4", true);
                        } else if (c == AccidentCircumstance.ENGAGEAIT_PARKING_5) {
                            formChecks.put("5", true);
                        } else if (c == AccidentCircumstance.ENGAGEAIT_PLACE_6) {
                            formChecks.put("6", true);
                        } else if (c == AccidentCircumstance.ROULAIT_GIRATOIRE_7) {
                            formChecks.put("7", true);
                        } else if (c == AccidentCircumstance.HEURTAIT_ARRIERE_8) {
                            formChecks.put("8", true);
                        } else if (c == AccidentCircumstance.ROULAIT_MEME_SENS_FILE_DIFFERENTE_9) {
                            formChecks.put("9", true);
                        } else if (c == AccidentCircumstance.CHANGAIT_FILE_10) {
                            formChecks.put("10", true);
                        } else if (c == AccidentCircumstance.DOUBLAIT_11) {
                            formChecks.put("11", true);
                        } else if (c == AccidentCircumstance.VIRAIT_DROITE_12) {
                            formChecks.put("12", true);
                        } else if (c == AccidentCircumstance.VIRAIT_GAUCHE_13) {
                            formChecks.put("13", true);
                        } else if (c == AccidentCircumstance.RECULAIT_14) {
                            formChecks.put("14", true);
                        } else if (c == AccidentCircumstance.EMPIETAIT_VOIE_RESERVE_SENS_INVERSE_15) {
                            formChecks.put("15", true);
                        } else if (c == AccidentCircumstance.VENAIT_DROITE_CARREFOUR_16) {
                            formChecks.put("16", true);
                        } else if (c == AccidentCircumstance.PAS_OBERSVE_PRIORITE_17A) {
                            formChecks.put("17a", true);
                        } else if (c == AccidentCircumstance.PAS_OBSERVE_FEU_ROUGE_17B) {
                            formChecks.put("17b", true);
                        }
                    }
                    break;

                case OBSERVATION:
                    BlocObservations observation = (BlocObservations) info.getBloc();
                    if(info.getVehicule() == VehicleSide.A) {
                        observationVersionA = observation.getVersion().getData();
                    } else {
                        observationVersionB = observation.getVersion().getData();
                    }
                    vehicleTmp.setDamageDescription(observation.getCommentaire());
                    break;

                case ACCIDENT:
                    BlocAccident accident = (BlocAccident) info.getBloc();
                    // The accident hour and timestamp are not read back; only the address, date
                    // and the flag that sendAccidentBloc fills from the signed state are.
                    accidentVersion = accident.getVersion().getData();
                    formData.setSigned(accident.isDegatsMaterielsAutres());
                    formData.setPlace(accident.getAdresse().getLigneAdresse());
                    formData.setZipCode(accident.getAdresse().getCodePostal());
                    formData.setCity(accident.getAdresse().getVille());
                    formData.setDate(accident.getDate());
                    break;

                case SIGNATURE:
                    BlocSignature signature = (BlocSignature) info.getBloc();
                    if(info.getVehicule() == VehicleSide.A) {
                        signatureVersionA = signature.getVersion().getData();
                    } else {
                        signatureVersionB = signature.getVersion().getData();
                    }
                    // A finger signature triggers a download. Any other type sets mode 2 and
                    // releases at once the request counted for it.
                    if (signature.getTypeSignature() == SignatureType.SIGNATURE_AU_DOIGT) {
                        downloadMedia(MediaType.SIGNATURE, signature.getSignature().getId(), context, new Callbacks.ActionListener() {
                            @Override
                            public void onOk() {
                                decrementActiveRequests();
                                // Fires only after the method has cleared syncing, so a download
                                // that ends during the method leaves completion to the check at
                                // its end.
                                if (!syncing && getActiveRequests() == 0) {
                                    if (completionListener != null) {
                                        completionListener.onComplete();
                                    }
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // a media that could not be had ends its request all the same
                                onOk();
                            }

                        });
                        vehicleTmp.setSignatureMode(1);
                        vehicleTmp.setSigned(true);
                    } else {
                        vehicleTmp.setSignatureMode(2);
                        decrementActiveRequests();
                        vehicleTmp.setSigned(false);
                    }
                    break;

                case TEMOIN:
                    BlocTemoins witness = (BlocTemoins) info.getBloc();
                    witnessVersion = witness.getVersion().getData();
                    // The local witness list is replaced entirely by the server's, in the server's
                    // order.
                    formData.getWitnesses().clear();
                    for (Temoin w : witness.getTemoins()) {
                        WitnessInfo wit;
                        Adresse adr = w.getAdresse();
                        wit = new WitnessInfo(
                                w.getNom(),
                                w.getPrenom(),
                                adr.getLigneAdresse(),
                                adr.getCodePostal(),
                                adr.getVille(),
                                w.getTelephone(),
                                w.getEmail());

                        formData.getWitnesses().add(wit);
                    }
                    break;

                // These blocks carry no data to copy in, and their counters are left unchanged.
                case TECHNIQUE:
                    break;

                case POINT_CHOC:
                    break;

                case NATURE_ACCIDENT:
                    break;

                case CROQUIS:
                    BlocCroquis croquis = (BlocCroquis) info.getBloc();
                    sketchVersion = croquis.getVersion().getData();

                    // Sets the editor flag before the download, so sendSketchPicture later picks
                    // the matching format.
                    if (croquis.getTypeCroquis() == CroquisType.EDITEUR) {
                        ReportSession.getInstance().getFormData().setSketchFromEditor(true);
                    } else {
                        ReportSession.getInstance().getFormData().setSketchFromEditor(false);
                    }

                    if (croquis.getTypeCroquis() != CroquisType.PAS_DE_CROQUIS) {
                        Callbacks.ActionListener listener = new Callbacks.ActionListener() {
                            @Override
                            public void onOk() {
                                decrementActiveRequests();
                                if (!syncing && getActiveRequests() == 0) {
                                    if (completionListener != null) {
                                        completionListener.onComplete();
                                    }
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // a media that could not be had ends its request all the same
                                onOk();
                            }
                        };

                        downloadMedia(MediaType.CROQUIS, croquis.getCroquis().getId(), context, listener);
                    } else {
                        // No sketch means no download, so the request counted for it is released
                        // at once.
                        decrementActiveRequests();
                    }

                    break;

                default:
                    AppLog.debug("no blocIdentifier find");
                    break;
            }
        }

        // Covers the case where no downloads were started or all of them have already answered.
        if (getActiveRequests() == 0) {
            if (completionListener != null) {
                completionListener.onComplete();
            }
        }
        // Cleared last, so download callbacks that answer after this point can fire the completion
        // listener themselves.
        syncing = false;
    }

    /**
     * Asks the server for a unique number. onMessage gets it only for status 200 with data; a null
     * body, any other status or a network failure calls onError.
     */
    public synchronized void requestUniqueNumber(final Callbacks.MessageListener resultListener) {
        UniqueNumberPost uniqueNumberPost = new UniqueNumberPost();
        api.getUniqueNumber(uniqueNumberPost).enqueue(new Callback<UniqueNumber>() {
            @Override
            public void onResponse(Call<UniqueNumber> call, Response<UniqueNumber> response) {
                AppLog.debug("getUniqueNumber ok");

                UniqueNumber result = response.body();
                if (result == null) {
                    resultListener.onError();
                } else {
                    if (result.getStatus() == 200) {
                        if (result.getData() != null) {
                            resultListener.onMessage(result.getData());
                        } else {
                            resultListener.onError();
                        }
                    } else {
                        resultListener.onError();
                    }
                }
            }

            @Override
            public void onFailure(Call<UniqueNumber> call, Throwable t) {
                AppLog.debug("getUniqueNumber KO");
                resultListener.onError();
            }
        });
    }

    /**
     * Orders the two numbers numerically, so the phone holding the smaller one becomes side A,
     * then posts the pairing and on success sends the pairing end step. Every failure reports
     * progress step 2. Both numbers must parse as integers.
     */
    public synchronized void performPairing(String numA, String numB, final Callbacks.ExtendedProgressListener resultListener) {
        String plate;
        // Example: numA 12 and numB 7 gives plate B and swaps the two, so the post always carries
        // the smaller number first, as 7 then 12.
        if(Integer.valueOf(Integer.parseInt(numA)).compareTo(Integer.valueOf(Integer.parseInt(numB))) < 0) {
            plate = "A";
        } else {
            plate = "B";
            // Swap num A and B
            String temp = numA;
            numA = numB;
            numB = temp;
        }
        PerformPairingPost performPairingPost = new PerformPairingPost(plate, numA, numB);
        api.performPairing(performPairingPost).enqueue(new Callback<PerformPairing>() {
            @Override
            public void onResponse(Call<PerformPairing> call, Response<PerformPairing> response) {
                AppLog.debug("performPairing ok");

                PerformPairing result = response.body();
                if (result == null)
                {
                    if(resultListener != null) {
                        resultListener.onProgressStep(2);
                    }
                }
                else if (result.getStatus() != 200 && result.getStatus() != 201) {
                    if(resultListener != null) {
                        resultListener.onProgressStep(2);
                    }
                }
                else {
                    // Both identifiers are stored before sendEndStep runs, and isPairing true
                    // makes it go on to wait for the other phone.
                    if (result.getData() != null) {
                        ReportSession.getInstance().setPairingIdentifier(result.getData());
                        ReportSession.getInstance().setReportIdentifier(result.getReportIdentifier());
                        sendEndStep(FormStep.JUMELAGE, resultListener, true);
                    } else {
                        if (resultListener != null) {
                            resultListener.onProgressStep(2);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PerformPairing> call, Throwable t) {
                AppLog.error("Erreur récupération PerformPairing");
                if(resultListener != null) {
                    resultListener.onProgressStep(2);
                }
            }
        });

        // Set right after enqueueing, before any reply is handled; sendEndStep reads the own side
        // when building its request.
        ReportSession.getInstance().setOwnSide(plate);
    }

    /**
     * Asks for a report identifier as side A and stores it on success. Status 200 with an
     * identifier gives onAccept; other replies give onReject; a socket timeout gives onCancel so
     * that the caller can tell it apart from a refusal.
     */
    public synchronized void requestReportIdentifier(final Callbacks.ResultListener resultListener) {

        GetReportIdentifierPost getReportIdentifierPost = new GetReportIdentifierPost("A");

        api.getReportIdentifier(getReportIdentifierPost).enqueue(new Callback<ReportIdentifier>() {
            @Override
            public void onResponse(Call<ReportIdentifier> call, Response<ReportIdentifier> response) {
                AppLog.debug("sendGetReportIdentifier ok");

                ReportIdentifier result = response.body();
                if (result != null) {
                    if (resultListener != null) {
                        if (result.getStatus() != 200) {
                            resultListener.onReject();
                        } else {
                            AppLog.debug("Récupération numero dossier ok");
                            if (result.getReportIdentifier() != null) {
                                ReportSession.getInstance().setReportIdentifier(result.getReportIdentifier());
                                resultListener.onAccept();
                            } else {
                                resultListener.onReject();
                            }
                        }
                    }
                } else if (resultListener != null) {
                    resultListener.onReject();
                }
            }

            @Override
            public void onFailure(Call<ReportIdentifier> call, Throwable t) {
                AppLog.debug("sendGetReportIdentifier KO");
                if(resultListener != null) {
                    if(t instanceof SocketTimeoutException) {
                        resultListener.onCancel();
                    } else {
                        resultListener.onReject();
                    }
                }
            }
        });
    }

    /**
     * Reports this phone's end of a form step. A 201 goes to ReportResponseHandler. Outside
     * pairing, onStart signals success; in pairing, it starts waiting for the other phone on the
     * step the server names. Any error reports step 2 through onStepError.
     */
    public synchronized void sendEndStep(FormStep etape, final Callbacks.ProgressListener progressListener, final boolean isPairing) {
        SendEndStepPost sendEndStepPost = new SendEndStepPost(ReportSession.getInstance().getOwnSide(), etape);
        AppLog.debug("Request: " + sendEndStepPost.toString());
        final Call<SendWaitEndStep> call = api.sendEndStep(sendEndStepPost);
        call.enqueue(new Callback<SendWaitEndStep>() {
            @Override
            public void onResponse(Call<SendWaitEndStep> call, Response<SendWaitEndStep> response) {
                AppLog.debug("sendEndStep ok");
                SendWaitEndStep sendWaitEndStep = response.body();
                AppLog.debug("Resp raw: " + response.raw().toString());

                if (sendWaitEndStep == null) {
                    if(progressListener != null) {
                        progressListener.onStepError(2);
                    }
                    return;
                }

                AppLog.debug(sendWaitEndStep.getStatus()+";"+sendWaitEndStep.getMessage()+";"+sendWaitEndStep.getEtape()+";"+sendWaitEndStep.getData());

                if (sendWaitEndStep.getStatus() != 200
                        && sendWaitEndStep.getStatus() != 201) {
                    if(progressListener != null) {
                        progressListener.onStepError(2);
                    }
                } else {
                    if (sendWaitEndStep.getStatus() == 201) {
                        ReportResponseHandler.handle(sendWaitEndStep);
                    }
                    if (isPairing) {
                        // We assure the step comming from response is the step we wait for
                        FormStep step = sendWaitEndStep.getEtape() != null ? sendWaitEndStep.getEtape() : etape;
                        WaitEndStepPost waitEndStepPost = new WaitEndStepPost(ReportSession.getInstance().getOwnSide(), step);

                        final SendEndStepRequestListener sendEndStepRequestListener = new SendEndStepRequestListener(progressListener, waitEndStepPost);
                        AppLog.debug("Request : " + waitEndStepPost.toString());

                        ReportSyncManager.waitEndStep(waitEndStepPost, sendEndStepRequestListener);

                        //Handle time out while waiting for pairing with other smartphone
                        if (sendWaitEndStep.getEtape() == FormStep.JUMELAGE) {
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // the wait still running is cancelled; once it has been answered there is none
                                    Call<SendWaitEndStep> waitCall = waitCalls.remove(sendEndStepRequestListener);
                                    if (waitCall != null) {
                                        // The listener is flagged as timed out before the cancel,
                                        // so the cancel that reaches it is seen as a pairing
                                        // timeout.
                                        sendEndStepRequestListener.setTimeOutWaiting(true);
                                        waitCall.cancel();
                                    }
                                    timer.cancel();
                                    // Cancelling and purging stops the timer's thread after this
                                    // single run.
                                    timer.purge();
                                }
                            }, 60000L);
                        }
                    } else {
                        if(progressListener != null) {
                            progressListener.onStart();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SendWaitEndStep> call, Throwable t) {
                AppLog.error("Erreur récupération SendEndStep");
                if(progressListener != null) {
                    progressListener.onStepError(2);
                }
            }
        });
    }

    /**
     * Read without the lock that the setter takes.
     */
    public boolean isForceOffline() {
        return forceOffline;
    }

    public synchronized void setForceOffline(boolean forceOffline) {
        this.forceOffline = forceOffline;
    }

    /**
     * Static so it can be called from sendEndStep's callback and from listener code; it tracks
     * each running wait in waitCalls so that a timer can cancel it.
     */
    public synchronized static void waitEndStep(WaitEndStepPost waitEndStepPost, final Callbacks.WaitEndStepListener listener) {
        // A null step needs no wait and reports success at once without any request.
        if(waitEndStepPost.getEtape() == null) {
            if (listener != null) {
                listener.waitEndStepSuccess();
            }
        } else {
            Call<SendWaitEndStep> waitCall = api.waitEndStep(waitEndStepPost);
            // Recorded before enqueueing, so a timer firing straight away can still find and
            // cancel the call.
            waitCalls.put(listener, waitCall);
            waitCall.enqueue(new Callback<SendWaitEndStep>() {
                @Override
                public void onResponse(Call<SendWaitEndStep> call, Response<SendWaitEndStep> response) {
                    // Removed first, so the pairing timer finds nothing and cannot cancel a wait
                    // that has been answered.
                    waitCalls.remove(listener);
                    AppLog.info("sendWaitEndStepRequest ok " + response.code());
                    // A non-200 HTTP code is reported, and the body is still examined below.
                    if (response.code() != 200) {
                        listener.onHttpError(response.code());
                    }
                    SendWaitEndStep sendWaitEndStep = response.body();
                    if (sendWaitEndStep == null) {
                        if (listener != null) {
                            listener.waitEndStepError();
                        }
                        return;
                    } else {
                        AppLog.debug("sendWaitEndStepRequest Status: " + sendWaitEndStep.getStatus() + " ; " + sendWaitEndStep.getMessage());
                        // Body status 408 means the server's wait timed out and 406 means the
                        // report was cancelled; 200 and 201 succeed; anything else is an error.
                        if (sendWaitEndStep.getStatus() == 408) {
                            if (listener != null) {
                                listener.waitEndStepTimeOut();
                            }
                        } else if (sendWaitEndStep.getStatus() == 406) {
                            if (listener != null) {
                                listener.waitEndStepCancel();
                            }
                        } else if (sendWaitEndStep.getStatus() == 200
                                || sendWaitEndStep.getStatus() == 201) {
                            if (sendWaitEndStep.getStatus() == 201) {
                                ReportResponseHandler.handle(sendWaitEndStep);
                            }
                            if (listener != null) {
                                listener.waitEndStepSuccess();
                            }
                        } else {
                            if (listener != null) {
                                listener.waitEndStepError();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendWaitEndStep> call, Throwable t) {
                    waitCalls.remove(listener);
                    AppLog.error("Erreur récupération sendWaitEndStepRequest");
                    if (listener != null) {
                        // A cancelled call, such as one cancelled by the pairing timer, is
                        // reported as cancel rather than error.
                        if (call.isCanceled()) {
                            listener.waitEndStepCancel();
                        } else if (t instanceof SocketTimeoutException) {
                            listener.waitEndStepTimeOut();
                        } else {
                            listener.waitEndStepError();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the listener set through setSyncEndListener, if any; reset clears it.
     */
    public synchronized void notifySyncEnd()
    {
        if(syncEndListener != null) syncEndListener.onComplete();
    }


    /**
     * Posts a block and ignores the result apart from logging. Only a 200-or-201 answer with
     * status 201 and a report identifier reaches ReportResponseHandler; failures are logged and
     * not retried.
     */
    public synchronized static void sendWriteBloc(WriteBlocPost writeBlocPost) {
        api.writeBloc(writeBlocPost).enqueue(new Callback<WriteBloc>() {
            @Override
            public void onResponse(Call<WriteBloc> call, Response<WriteBloc> response) {
                WriteBloc writeBlocResult = response.body();
                AppLog.debug("Ecriture de bloc ok: " + response.code());

                if (writeBlocResult == null) return;

                if (writeBlocResult.getStatus() == 200 || writeBlocResult.getStatus() == 201) {
                    if (writeBlocResult.getReportIdentifier() != null) {
                        if (writeBlocResult.getStatus() == 201) {
                            ReportResponseHandler.handle(writeBlocResult);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WriteBloc> call, Throwable t) {
                AppLog.error("Erreur écriture de bloc " + t.getMessage());
            }
        });
    }

    /**
     * Copies the whole stream into the file and closes both. It returns false on any read, write
     * or close failure, leaving whatever partial file was written.
     */
    private boolean writeStreamToFile(InputStream input, File file) {
        OutputStream output = null;
        try {
            // The stream is copied in 4096-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4096];
            int read;
            output = new FileOutputStream(file);

            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
        } catch (IOException e) {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException closeError) {
                // the write already failed, nothing more to report
            }
            return false;
        }
        // the write only counts as successful if both streams close cleanly
        try {
            if (input != null) {
                input.close();
            }
            output.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Result of checkInternetConnection: success only after the probe gets an empty 204 answer,
     * failure otherwise.
     */
    public interface NetworkCheckCallback
    {
        public void onSuccess();
        public void onFailure();
    }
}
