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

/**
 * Paths are relative with no leading slash. ApiClientProvider appends a slash to the base URL so
 * they resolve below its last segment instead of replacing it.
 */
public interface WebService {
    @ckr
    @cku(a = "picture/writePicture")
    cjp<WritePicture> writePicture(@ckw cge.b picture, @ckw(a = "salt") cgj salt,
            @ckw(a = "signature") cgj signature, @ckw(a = "type") cgj type,
            @ckw(a = "mimeType") cgj mimeType, @ckw(a = "pairingIdentifier") cgj pairingIdentifier,
            @ckw(a = "vehicle") cgj vehicle, @ckw(a = "pictureVersion") cgj pictureVersion,
            @ckw(a = "applicationVersion") cgj applicationVersion,
            @ckw(a = "numeroDossier") cgj numeroDossier,
            @ckw(a = "fileSignature") cgj fileSignature, @ckw(a = "id") cgj id,
            @ckw(a = "typeCroquis") cgj typeCroquis,
            @ckw(a = "typeSignature") cgj typeSignature,
            @ckw(a = "formatPicture") cgj formatPicture);


    @cku(a = "insurers/getInsurersList")
    cjp<Assureurs> getInsurers(@ckg AssureursPost body);

    @cku(a = "conf/getConfiguration")
    cjp<Configuration> getConfiguration(@ckg ConfigurationPost body);

    @cku(a = "picture/deletePicture")
    cjp<DeletePicture> deletePicture(@ckg DeletePicturePost body);

    @cku(a = "report/finalizeReport")
    cjp<FinalizeReport> finalizeReport(@ckg FinalizeReportPost body);

    /**
     * Unlike the other calls, getMedia's result type is not a bean from ws.beans.
     */
    @cku(a = "picture/getMedia")
    cjp<cgl> getMedia(@ckg GetMediaPost body);

    @cku(a = "report/getReportIdentifier")
    cjp<ReportIdentifier> getReportIdentifier(@ckg GetReportIdentifierPost body);

    @cku(a = "sync/performPairing")
    cjp<PerformPairing> performPairing(@ckg PerformPairingPost body);

    @cku(a = "report/sendDeferredEndEvent")
    cjp<SendDeferredEndEvent> sendDeferredEndEvent(@ckg SendDeferredEndEventPost body);

    /**
     * sendEndStep and waitEndStep share the SendWaitEndStep response type.
     */
    @cku(a = "sync/sendEndStep")
    cjp<SendWaitEndStep> sendEndStep(@ckg SendEndStepPost body);

    @cku(a = "sync/syncBlocs")
    cjp<SyncBloc> syncBlocs(@ckg SyncBlocPost body);

    @cku(a = "sync/getUniqueNumber")
    cjp<UniqueNumber> getUniqueNumber(@ckg UniqueNumberPost body);

    @cku(a = "conf/getVersion")
    cjp<Version> getVersion(@ckg VersionPost body);

    @cku(a = "sync/waitEndStep")
    cjp<SendWaitEndStep> waitEndStep(@ckg WaitEndStepPost body);

    @cku(a = "bloc/writeBloc")
    cjp<WriteBloc> writeBloc(@ckg WriteBlocPost body);

}
