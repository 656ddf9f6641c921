package unnamed;

import com.landevia.econstat.ws.beans.SimpleResponseBean;

/**
 * Takes an answer of status 201: the server gave the report another identifier, which the session
 * keeps from then on.
 */
public class ReportResponseHandler {

    public static void handle(SimpleResponseBean result) {
        ReportSession.getInstance().setUserId(result.getReportIdentifier());
    }
}
