/*
 * Relays the outcomes of a wait-for-step-end request to a progress listener. Success maps to
 * onStart, cancellation to onFinish, and failure to an error code. On a timeout it logs the
 * request and submits it again with itself as the callback.
 */
package com.landevia.econstat.ws.listener;

import com.landevia.econstat.ws.beans.requests.WaitEndStepPost;

import unnamed.AppLog;
import unnamed.Callbacks;
import unnamed.ReportSyncManager;

public class SendEndStepRequestListener implements Callbacks.WaitEndStepListener {

    private static final int REQUEST_ERR = 2;
    /**
     * Chooses the code passed to onStepError: true gives REQUEST_TIMEOUT (1) and false gives
     * REQUEST_ERR (2).
     */
    private boolean isTimeOutWaiting = false;
    private WaitEndStepPost request;
    private Callbacks.ProgressListener listener;

    private static final int REQUEST_TIMEOUT = 1;

    public SendEndStepRequestListener(Callbacks.ProgressListener listener, WaitEndStepPost request) {
        this.listener = listener;
        this.request = request;
    }

    @Override public void onHttpError(int errorNum) {
        if (listener != null) {
            listener.onHttpError(errorNum);
        }
    }

    @Override public void waitEndStepSuccess() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override public void waitEndStepError() {
        if (listener != null) {
            int error = isTimeOutWaiting ? REQUEST_TIMEOUT : REQUEST_ERR;
            listener.onStepError(error);
        }
    }

    @Override public void waitEndStepTimeOut() {
        // request must be non-null here, or this throws NullPointerException.
        AppLog.debug("Request : " + request.toString());
        ReportSyncManager.waitEndStep(request, this);
    }

    @Override public void waitEndStepCancel() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public void setTimeOutWaiting(boolean timeOutWaiting) {
        isTimeOutWaiting = timeOutWaiting;
    }
}
