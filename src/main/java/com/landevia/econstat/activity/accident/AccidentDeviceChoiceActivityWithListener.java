/*
 * Lets the user pick the mobile mode while it waits on the server for the other side to finish
 * steps, then opens the next screen. onCreate starts a long-poll on the SELECTION_MOBILE step. Its
 * first success swaps waitEndStepRequest to an ACCIDENT wait, and the next success syncs the blocs
 * and sends the ACCIDENT end step. Tapping the button checks connectivity and then sends the
 * SELECTION_MOBILE end step. The mutable waitEndStepRequest is shared by all the listeners:
 * modeSelectionListener reads its step to choose the destination screen and the step to resend.
 * witnessSelected stops the wait from retrying after errors.
 */
package com.landevia.econstat.activity.accident;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.observation.InformationObservationActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;
import com.landevia.econstat.ws.beans.requests.WaitEndStepPost;

import unnamed.AppLog;
import unnamed.Callbacks;
import unnamed.DisplayPresets;
import unnamed.FormStep;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class AccidentDeviceChoiceActivityWithListener extends AbstractAccidentActivityWithListener implements
        View.OnClickListener {

    private Button mineButton;
    /**
     * The step being waited on. It starts as SELECTION_MOBILE and is replaced by an ACCIDENT
     * request after the first wait succeeds. Both waitEndStepListener and modeSelectionListener
     * branch on its getEtape(), so the order of these swaps drives navigation.
     */
    private WaitEndStepPost waitEndStepRequest;
    // True in case a witness mode has been selected
    private boolean witnessSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When goHomeIfNotStarted returns true, the method stops here, so no layout is set and no
        // wait request is started.
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }
        setAnalyticsName(getString(R.string.google_analytics_screen_name_device_choice));
        setContentView(R.layout.activity_accident_device_choice);
        this.actionBar.setDisplayHomeAsUpEnabled(false);

        this.mineButton = (Button) findViewById(R.id.bt_accident_device_choice_mine);
        TextView messageTextView = (TextView) findViewById(R.id.tv_accident_device_choice_message);
        messageTextView.setText(getString(R.string.accident_device_choice_message));

        this.mineButton.setOnClickListener(this);

        // Polling starts as soon as the screen is created, independently of the button. The user's
        // tap and the server wait run in parallel.
        waitEndStepRequest = new WaitEndStepPost(ReportSession.getInstance().getOwnSide(),
                FormStep.SELECTION_MOBILE);
        AppLog.debug("Request : " + this.waitEndStepRequest.toString());
        ReportSyncManager.waitEndStep(waitEndStepRequest, waitEndStepListener);

        initTitle();
        initSubtitle();
        initNavigationLevel();
    }

    @Override
    public void onSyncFinished() {
        // Once set, waitEndStepError stops re-posting the wait request.
        this.witnessSelected = true;
    }

    @Override
    protected void initTitle() {
        String title = getResources().getString(R.string.action_bar_name_3_level);
        this.actionBar.setTitle(title);
    }

    @Override
    protected void initSubtitle() {
        this.navigationBar.setTitleStepNavigation(getResources().getString(
                R.string.accident_device_choice_title));
    }

    @Override
    protected void initNavigationLevel() {
        this.navigationBar.setLevelNavigation(3);
    }

    /**
     * Select the mode "eConstat Mobile" and advance to next step.
     */
    private void requestMobileSelection() {
        // Connectivity is checked before the end step is sent. The outcome of the send is
        // delivered to modeSelectionListener, and the final argument is false for this step (true
        // for ACCIDENT).
        ReportSyncManager.getInstance().checkInternetConnection(
                new ReportSyncManager.NetworkCheckCallback() {

                    @Override
                    public void onSuccess() {
                        ReportSyncManager.getInstance().sendEndStep(
                                FormStep.SELECTION_MOBILE, modeSelectionListener, false);

                    }

                    @Override
                    public void onFailure() {
                        // Posts message 1 to the shared handler. The button is re-enabled through
                        // runOnUiThread so the view is touched on the main thread whichever thread
                        // runs onFailure.
                        messageHandler.sendEmptyMessage(1);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mineButton.setEnabled(true);
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_accident_device_choice_mine:
                // The button stays disabled until a connectivity failure or an HTTP error
                // re-enables it, so repeated taps cannot send the end step twice.
                mineButton.setEnabled(false);
                showProgressBar();
                requestMobileSelection();
                break;
        }
    }

    /**
     * Runs after the ACCIDENT wait succeeds and the bloc sync finishes. A successful sync sends
     * the ACCIDENT end step. A failed sync is retried only if the connection check passes, so the
     * retry loops until the sync succeeds or the device goes offline.
     */
    private Callbacks.SyncListener accidentStepListener = new Callbacks.SyncListener() {

        @Override
        public void onSynced() {
            ReportSyncManager.getInstance().sendEndStep(FormStep.ACCIDENT, modeSelectionListener,
                    true);
        }

        @Override
        public void onSyncFailed() {
            ReportSyncManager.getInstance().checkInternetConnection(
                    new ReportSyncManager.NetworkCheckCallback() {

                        @Override
                        public void onSuccess() {
                            retryAccidentStep();
                        }

                        @Override
                        public void onFailure() {
                            messageHandler.sendEmptyMessage(1);
                        }
                    });

        }

        private void retryAccidentStep() {
            // Here this is the anonymous SyncListener itself, so the retried sync reports back to
            // the same onSynced and onSyncFailed.
            ReportSyncManager.getInstance().syncBlocsWithCallback(this);
        }

        @Override
        public void onReportCancelled() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            showCancelDialog();
        }
    };

    private Callbacks.WaitEndStepListener waitEndStepListener = new Callbacks.WaitEndStepListener() {

        @Override
        public void waitEndStepTimeOut() {
            // A timeout re-posts the same request with this listener. The wait keeps going for as
            // long as timeouts occur.
            AppLog.debug("Request: " + waitEndStepRequest.toString());
            ReportSyncManager.waitEndStep(waitEndStepRequest, this);
        }

        @Override
        public void waitEndStepSuccess() {
            // For example, the first success arrives with step SELECTION_MOBILE. The request
            // becomes ACCIDENT and is re-posted, and message 3 is sent. The next success goes to
            // the else branch and starts the bloc sync.
            if (waitEndStepRequest.getEtape() == FormStep.SELECTION_MOBILE) {
                waitEndStepRequest = new WaitEndStepPost(ReportSession.getInstance()
                        .getOwnSide(),
                        FormStep.ACCIDENT);
                AppLog.debug("Request : " + waitEndStepRequest.toString());
                ReportSyncManager.waitEndStep(waitEndStepRequest, this);
                messageHandler.sendEmptyMessage(3);
            } else {
                ReportSyncManager.getInstance().syncBlocsWithCallback(accidentStepListener);
            }
        }

        @Override
        public void waitEndStepError() {
            // Errors are retried with the same request only while no witness mode has been
            // selected. After onSyncFinished or the witness branch of onStart, an error ends the
            // wait.
            if (!witnessSelected) {
                AppLog.debug("Request: " + waitEndStepRequest.toString());
                ReportSyncManager.waitEndStep(waitEndStepRequest, this);
            }
        }

        @Override
        public void onHttpError(int errorCode) {
            // An HTTP error is not retried. It only closes the progress dialog and shows a red
            // notice.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppLog.error("Erreur réseau : " + errorCode);
            Crouton.showText(AccidentDeviceChoiceActivityWithListener.this,
                    R.string.select_mode_econstat_dialog_waiting_error_ws, DisplayPresets.redOptions);
        }

        @Override
        public void waitEndStepCancel() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            showCancelDialog();
        }
    };

    /**
     * Listen to the ws when the mobile is selected.
     */
    private Callbacks.ProgressListener modeSelectionListener = new Callbacks.ProgressListener() {

        @Override
        public void onStart() {
            if (waitEndStepRequest.getEtape() == FormStep.ACCIDENT) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent(AccidentDeviceChoiceActivityWithListener.this,
                        InformationObservationActivityWithListener.class);

                // Own side "A" sends 1000; any other side sends 2000.
                int vehicleLabel = ReportSession.getInstance().getOwnSide()
                        .equals("A") ? 1000
                        : 2000;
                intent.putExtra("vehicle", vehicleLabel);
                startActivity(intent);
            } else {
                // Set before leaving so later wait errors are no longer retried.
                witnessSelected = true;

                Intent intent = new Intent(AccidentDeviceChoiceActivityWithListener.this,
                        HomeWitnessActivityWithListener.class);
                int currentMode = ReportSession.getInstance().getDriverMode();
                intent.putExtra("mode", currentMode);
                startActivity(intent);
            }
        }

        @Override
        public void onStepError(int i) {
            if (waitEndStepRequest.getEtape() == FormStep.ACCIDENT) {
                ReportSyncManager.getInstance().sendEndStep(FormStep.ACCIDENT, this, true);
            } else {
                ReportSyncManager.getInstance().sendEndStep(FormStep.SELECTION_MOBILE, this, false);
            }
        }

        @Override
        public void onFinish() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showCancelDialog();
        }

        @Override
        public void onHttpError(int errorCode) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppLog.error("Erreur réseau : " + errorCode);
            Crouton.showText(AccidentDeviceChoiceActivityWithListener.this,
                    R.string.select_mode_econstat_dialog_waiting_error_ws, DisplayPresets.redOptions);
            // Posts message -1 and re-enables the button on the UI thread so the user can try the
            // selection again.
            messageHandler.sendEmptyMessage(-1);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mineButton.setEnabled(true);
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        /*
         * Back navigation is disabled in mode 3.
         */
        int currentMode = ReportSession.getInstance().getDriverMode();
        // Only driver mode 3 is blocked; every other mode falls through to the default back
        // handling.
        if (currentMode == 3) {
            return;
        }
        super.onBackPressed();
    }
}
