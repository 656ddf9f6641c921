/*
 * Declares the server's HTTP API as a Retrofit interface, and ApiClientProvider creates its
 * implementation. Every endpoint is a POST whose path has no leading '/', so Retrofit resolves
 * each one under the configured base URL path. All methods except writePicture send a JSON body
 * serialised by the Jackson converter. writePicture sends a multipart form instead. Each method
 * returns a Call that does nothing until the caller executes or enqueues it.
 */
package unnamed;

import com.landevia.econstat.ws.beans.Assureurs;
import com.landevia.econstat.ws.beans.Configuration;
import com.landevia.econstat.ws.beans.DeletePicture;
import com.landevia.econstat.ws.beans.FinalizeReport;
import com.landevia.econstat.ws.beans.PerformPairing;
import com.landevia.econstat.ws.beans.ReportIdentifier;
import com.landevia.econstat.ws.beans.SendDeferredEndEvent;
import com.landevia.econstat.ws.beans.SendWaitEndStep;
import com.landevia.econstat.ws.beans.SyncBloc;
import com.landevia.econstat.ws.beans.UniqueNumber;
import com.landevia.econstat.ws.beans.Version;
import com.landevia.econstat.ws.beans.WriteBloc;
import com.landevia.econstat.ws.beans.WritePicture;
import com.landevia.econstat.ws.beans.requests.AssureursPost;
import com.landevia.econstat.ws.beans.requests.ConfigurationPost;
import com.landevia.econstat.ws.beans.requests.DeletePicturePost;
import com.landevia.econstat.ws.beans.requests.FinalizeReportPost;
import com.landevia.econstat.ws.beans.requests.GetMediaPost;
import com.landevia.econstat.ws.beans.requests.GetReportIdentifierPost;
import com.landevia.econstat.ws.beans.requests.PerformPairingPost;
import com.landevia.econstat.ws.beans.requests.SendDeferredEndEventPost;
import com.landevia.econstat.ws.beans.requests.SendEndStepPost;
import com.landevia.econstat.ws.beans.requests.SyncBlocPost;
import com.landevia.econstat.ws.beans.requests.UniqueNumberPost;
import com.landevia.econstat.ws.beans.requests.VersionPost;
import com.landevia.econstat.ws.beans.requests.WaitEndStepPost;
import com.landevia.econstat.ws.beans.requests.WriteBlocPost;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface WebService {
    @Multipart
    @POST("picture/writePicture")
    Call<WritePicture> writePicture(@Part MultipartBody.Part picture, @Part("salt") RequestBody salt,
            @Part("signature") RequestBody signature, @Part("type") RequestBody type,
            @Part("mimeType") RequestBody mimeType, @Part("pairingIdentifier") RequestBody pairingIdentifier,
            @Part("vehicle") RequestBody vehicle, @Part("pictureVersion") RequestBody pictureVersion,
            @Part("applicationVersion") RequestBody applicationVersion,
            @Part("numeroDossier") RequestBody numeroDossier,
            @Part("fileSignature") RequestBody fileSignature, @Part("id") RequestBody id,
            @Part("typeCroquis") RequestBody typeCroquis,
            @Part("typeSignature") RequestBody typeSignature,
            @Part("formatPicture") RequestBody formatPicture);


    /**
     * Enqueued calls to any endpoint pass through the single-request dispatcher set up in
     * ApiClientProvider, so they run one after another.
     */
    @POST("insurers/getInsurersList")
    Call<Assureurs> getInsurers(@Body AssureursPost body);

    @POST("conf/getConfiguration")
    Call<Configuration> getConfiguration(@Body ConfigurationPost body);

    @POST("picture/deletePicture")
    Call<DeletePicture> deletePicture(@Body DeletePicturePost body);

    @POST("report/finalizeReport")
    Call<FinalizeReport> finalizeReport(@Body FinalizeReportPost body);

    /**
     * Returns the raw ResponseBody without conversion, so the caller reads the bytes itself and
     * must close the body when done.
     */
    @POST("picture/getMedia")
    Call<ResponseBody> getMedia(@Body GetMediaPost body);

    @POST("report/getReportIdentifier")
    Call<ReportIdentifier> getReportIdentifier(@Body GetReportIdentifierPost body);

    @POST("sync/performPairing")
    Call<PerformPairing> performPairing(@Body PerformPairingPost body);

    @POST("report/sendDeferredEndEvent")
    Call<SendDeferredEndEvent> sendDeferredEndEvent(@Body SendDeferredEndEventPost body);

    /**
     * sendEndStep and waitEndStep share the SendWaitEndStep response type, but they use different
     * paths and request bodies.
     */
    @POST("sync/sendEndStep")
    Call<SendWaitEndStep> sendEndStep(@Body SendEndStepPost body);

    @POST("sync/syncBlocs")
    Call<SyncBloc> syncBlocs(@Body SyncBlocPost body);

    @POST("sync/getUniqueNumber")
    Call<UniqueNumber> getUniqueNumber(@Body UniqueNumberPost body);

    @POST("conf/getVersion")
    Call<Version> getVersion(@Body VersionPost body);

    /**
     * Through the same client, this call is bound by the read timeout from ServerConfig, 31000
     * milliseconds by default.
     */
    @POST("sync/waitEndStep")
    Call<SendWaitEndStep> waitEndStep(@Body WaitEndStepPost body);

    @POST("bloc/writeBloc")
    Call<WriteBloc> writeBloc(@Body WriteBlocPost body);

}
