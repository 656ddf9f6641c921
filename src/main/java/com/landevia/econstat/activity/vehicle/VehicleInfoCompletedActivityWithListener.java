/*
 * Ends the vehicle steps by choosing, from the session's driver mode and this vehicleCode, whether
 * to sync with the other device, go to the accident circumstances, or open the insured screen for
 * the second vehicle. Every Next path first calls checkInternetConnection and, when the check
 * fails, posts message 1 to messageHandler. The mode 3 path sends the end step with syncCallback.
 * Its onStart starts block sync with this activity as listener, after which onSynced opens the
 * device choice screen and onSyncFailed retries.
 */
package com.landevia.econstat.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.accident.AccidentCircumstancesActivityWithListener;
import com.landevia.econstat.activity.accident.AccidentDeviceChoiceActivityWithListener;

import unnamed.AppLog;
import unnamed.Callbacks;
import unnamed.DisplayPresets;
import unnamed.FormStep;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Final vehicle step. Next either syncs and waits for the other driver, goes straight to the
 * accident circumstances, or continues with the insured of the other vehicle, depending on the
 * session's driver mode.
 */
public class VehicleInfoCompletedActivityWithListener extends AbstractVehicleActivityWithListener implements View.OnClickListener, Callbacks.SyncListener {
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (ReportSession.getInstance().goHomeIfNotStarted(this)) return;

        if (this.vehicleCode == 2000)
            setAnalyticsName(getString(R.string.google_analytics_screen_name_info_completed_vehicle_b));
        else
            setAnalyticsName(getString(R.string.google_analytics_screen_name_info_completed_vehicle_a));

        setContentView(R.layout.activity_vehicle_info_completed);
        // This bubble is replaced further down once the full message has been built.
        updateBubble(getString(R.string.vehicle_impact_point_message));

        Button nextButton         = (Button)        findViewById(R.id.bt_bottom_navigation_next);
        Button previousButton     = (Button)        findViewById(R.id.bt_bottom_navigation_previous);

        // Driver mode read once at creation; onClick branches on it (3, 1 or 4, anything else).
        mode = ReportSession.getInstance().getDriverMode();

        String bulleMessage = getString(R.string.vehicle_info_completed_bulles_message);
        // The extra line is added only for vehicle 1000 and only when the mode is none of 1, 3 and
        // 4, the same modes that lead to proceedToInsured in onClick.
        if(mode != 1 && mode != 4 && mode != 3 && vehicleCode == 1000) {
            bulleMessage += "\n" +  getString(R.string.vehicle_info_completed_bulles_message_A);
        }
        updateBubble(bulleMessage);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        disablePermanentMenuKey();
    }


    /**
     * onStepError ends like onHttpError while the connection check passes, so Next can be tapped
     * again; without a connection it shows the network alert.
     */
    private Callbacks.ProgressListener syncCallback = new Callbacks.ProgressListener() {
        @Override
        public void onStart()
        {
            // Passes this activity as the sync listener, so onSynced, onSyncFailed and onReportCancelled
            // below receive the sync progress.
            ReportSyncManager.getInstance().syncBlocsWithCallback(VehicleInfoCompletedActivityWithListener.this);
        }

        @Override
        public void onStepError(final int errorCode)
        {
            ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
                @Override
                public void onSuccess() {
                    // hideProgressBar and the Crouton shown by onHttpError both change views, so
                    // they are run on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressBar();
                            syncCallback.onHttpError(errorCode);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    messageHandler.sendEmptyMessage(1);
                }
            });
        }

        @Override
        public void onFinish()
        {
            // The dialog is checked for null and for being shown before dismissing; every handler
            // below that closes it uses the same guard.
            if ( progressDialog != null && progressDialog.isShowing() )
            {
                progressDialog.dismiss();
            }

            hideProgressBar();
        }

        @Override
        public void onHttpError(int errorCode)
        {
            // onHttpError itself leaves the progress bar alone, while onStepError hides the bar
            // before delegating here.
            if ( progressDialog != null && progressDialog.isShowing() )
            {
                progressDialog.dismiss();
            }

            // Logs the error code and shows a red Crouton with the web service error text.
            AppLog.error("Erreur r\u00e9seau : " + errorCode);
            Crouton.showText(
                            VehicleInfoCompletedActivityWithListener.this,
                            R.string.select_mode_econstat_dialog_waiting_error_ws,
                            DisplayPresets.redOptions
            );
        }
    };

    private void proceedToInsured()
    {
        ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
            @Override
            public void onSuccess() {
                // Vehicle 1000 opens the insured screen for vehicle 2000 and posts message -1.
                // Vehicle 2000 goes to the circumstances, which checks the connection a second
                // time. Any other code starts nothing and posts no message.
                if ( vehicleCode == 1000 )
                {
                    Intent intent = new Intent(VehicleInfoCompletedActivityWithListener.this, VehicleInsuredIdentityActivityWithListener.class);
                    intent.putExtra("vehicle", 2000);
                    startActivity(intent);

                    messageHandler.sendEmptyMessage(-1);
                }
                else if ( vehicleCode == 2000 )
                {
                    goToAccidentCircumstances();
                }
            }

            @Override
            public void onFailure() {
                messageHandler.sendEmptyMessage(1);
            }
        });

    }

    private void goToAccidentCircumstances()
    {
        ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(VehicleInfoCompletedActivityWithListener.this, AccidentCircumstancesActivityWithListener.class);
                startActivity(intent);

                // Message -1 is posted only after the next activity has been started, in the same
                // order as in proceedToInsured.
                messageHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onFailure() {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Ignores taps while a previous Next is still checking the network or syncing; the flag is
        // cleared in onFinish and onReportCancelled.
        if ( progressVisible )
        {
            return;
        }

        if ( v.getId() == R.id.bt_bottom_navigation_next )
        {
            showProgressBar();

            // Mode 3 sends the vehicle end step and posts message 2 with text naming the other
            // driver. Modes 1 and 4 go straight to the circumstances, and every other mode goes
            // through proceedToInsured.
            if ( mode == 3 ) {
                ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // syncCallback receives this step's start, errors and finish.
                        ReportSyncManager.getInstance().sendEndStep(FormStep.VEHICULE, syncCallback, true);

                        Bundle b = new Bundle();
                        // The other side is "B" when this device's own side is "A", and "A" for
                        // any other value.
                        String otherLabel = ReportSession.getInstance().getOwnSide().equals("A") ? "B" : "A";

                        b.putString("message", getString(R.string.dialog_progressdialog_synchronize_other_driver_message_vehicle, otherLabel));

                        Message msg = messageHandler.obtainMessage(2);
                        msg.setData(b);
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure() {
                        messageHandler.sendEmptyMessage(1);
                    }
                });
            }
            else if ( mode == 1 || mode == 4 ) {
                goToAccidentCircumstances();
            }
            else {
                proceedToInsured();
            }
        }
        else if ( v.getId() == R.id.bt_bottom_navigation_previous )
        {
            onBackPressed();
        }
    }

    @Override
    public void onSynced()
    {
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }

        // Dismisses the dialog but does not call hideProgressBar before opening the device choice
        // screen.
        Intent intent = new Intent(this, AccidentDeviceChoiceActivityWithListener.class);
        startActivity(intent);
    }

    @Override
    public void onSyncFailed()
    {
        // Each failed sync starts another one as long as the connection check passes. Retries
        // continue until a sync succeeds or a connection check fails.
        ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
            @Override
            public void onSuccess() {
                ReportSyncManager.getInstance().syncBlocsWithCallback(VehicleInfoCompletedActivityWithListener.this);
            }

            @Override
            public void onFailure() {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onReportCancelled()
    {
        // Cancellation only closes the dialog and hides the bar. No screen is opened, so the user
        // stays here and can tap Next again.
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }

        hideProgressBar();
    }
}
