package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.landevia.econstat.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The x-callback-url exchange with an insurer's app: reads its request (x-source, x-success, x-error
 * and the vehicle's data, see QrCodeParser) and builds the answers sent back to it.
 */
public class UrlBuilder {

    private static String successUrl;
    private static String errorUrl;

    /**
     * Keeps the caller's answer URLs and name; when the report is to start, the current vehicle is
     * filled from the request. Returns whether it was.
     */
    public static boolean handleRequest(String callbackQuery, boolean constatOK) throws ErrorCodeException {
        Map<String, String> params = QrCodeParser.params(callbackQuery);
        successUrl = params.get("x-success");
        errorUrl = params.get("x-error");
        if (params.get("x-source") == null || successUrl == null || errorUrl == null) {
            throw new ErrorCodeException("PARAMETRES_MANQUANTS");
        }
        ReportSession.getInstance().setSourceApp(params.get("x-source"));
        if (!constatOK) {
            return false;
        }
        VehicleInfo vehicle = new VehicleInfo("A");
        vehicle.fillFromQrCode(QrCodeParser.parse(callbackQuery).getData());
        if (vehicle.getInsurer() == null) {
            throw new ErrorCodeException("ASSUREUR_INCONNU");
        }
        ReportSession.getInstance().setCurrent(vehicle);
        return true;
    }

    /** The success answer: the report's case number. */
    public static String buildSuccessUrl(Context context) throws UnsupportedEncodingException {
        return successUrl + "?x-source=" + context.getString(R.string.uri_x_source)
                + "&numeroDossier=" + URLEncoder.encode(String.valueOf(ReportSession.getInstance().getReportIdentifier()), "UTF-8");
    }

    public static String buildErrorUrl(Context context, String code, String message) {
        return errorUrl + "?x-source=" + context.getString(R.string.uri_x_source)
                + "&errorCode=" + Uri.encode(code) + "&errorMessage=" + Uri.encode(message);
    }

    public static boolean canHandleIntent(Context context, String action, Uri uri) {
        return !context.getPackageManager().queryIntentActivities(new Intent(action, uri), 0).isEmpty();
    }
}
