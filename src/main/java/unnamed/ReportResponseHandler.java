package unnamed;

import com.landevia.econstat.ws.beans.SimpleResponseBean;

/**
 * Takes an answer of status 201: the server gave the report another identifier, which the session
 * keeps from then on (an answer without one changes nothing).
 */
public class ReportResponseHandler {

    public static void handle(SimpleResponseBean result) {
        if (result.getReportIdentifier() != null) {
            ReportSession.getInstance().setReportIdentifier(result.getReportIdentifier());
        }
    }
}
