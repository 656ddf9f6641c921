/*
 * Gathers device and app facts from Android system services into AppConfig's static fields, then
 * renders those fields as a JSON string. initDeviceInfo has to run before toJson, because toJson
 * never queries the device and reads only what AppConfig already holds. Each getter can also be
 * called on its own; the ones that take a Context need it to reach system services or the package
 * manager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public class DeviceInfo {

    public static String getUdid() {
        // Falls back to the literal "REPLACE_UDID" when UdidProvider has no identifier;
        // SessionTracker.init calls UdidProvider.init before this runs.
        return !UdidProvider.hasUdid() ? "REPLACE_UDID" : UdidProvider.getUdid();
    }
    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }
    public static String getDeviceModel(){
        return android.os.Build.MODEL;
    }
    public static String getResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        dis.getMetrics(dm);
        // Height comes first, so a screen 1080 pixels wide and 1920 tall yields "1920x1080".
        return dm.heightPixels + "x" + dm.widthPixels;
    }
    public static String getCarrier(Context context) {
        TelephonyManager tp = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = tp.getNetworkOperatorName();
        // An empty operator name becomes the four-letter text "null", not a null reference, so the
        // JSON still shows a quoted value.
        return carrierName.equals("") ? "null" : carrierName;
    }
    public static String getLocale() {
        Locale loc = Locale.getDefault();
        // Joins language and country with an underscore, giving "en_US" for US English, or "en_"
        // when the locale has no country.
        return loc.getLanguage() + '_' + loc.getCountry();
    }
    public static String getAppVersion(Context context){
        String appVersion;
        try{
            // Flag 0 asks for no optional package details, since only versionName is read.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pinfo.versionName;
        }catch(PackageManager.NameNotFoundException e){
            Log.e(AppConfig.TAG, "ERROR appVersion  : NameNotFoundException = " + e);
            appVersion = "1.0";
        }
        return appVersion;
    }

    /**
     * Fills every AppConfig field that toJson reads, plus udid, which toJson leaves out.
     */
    public static void initDeviceInfo(Context context){
        AppConfig.udid = getUdid();
        AppConfig.deviceModel = getDeviceModel();
        AppConfig.os = getOs();
        AppConfig.osVersion = getOsVersion();
        AppConfig.carrier = getCarrier(context);
        AppConfig.resolution = getResolution(context);
        AppConfig.locale = getLocale();
        AppConfig.appVersion = getAppVersion(context);
    }

    /**
     * Each value goes between quotes exactly as stored, and a null field prints as the text null,
     * giving output such as {"device":"X","os":"Android",…,"appVersion":"1.0"}.
     */
    public static String toJson() {
            String result = "{\"device\":\"" + AppConfig.deviceModel + "\"";
            result += ",\"os\":\"" + AppConfig.os + "\"";
            result += ",\"osVersion\":\"" + AppConfig.osVersion + "\"";
            result += ",\"carrier\":\"" + AppConfig.carrier + "\"";
            result += ",\"resolution\":\"" + AppConfig.resolution + "\"";
            result += ",\"locale\":\"" + AppConfig.locale + "\"";
            result += ",\"appVersion\":\"" + AppConfig.appVersion + "\"";
            result += '}';
            return result;
    }

    public static String getOs(){
        return "Android";
    }

}
