/*
 * The last screen of the report flow: it confirms the report, waits for the sync to end, then
 * opens the home screen. onCreate leaves early through goHomeIfNotStarted, and otherwise shows the
 * layout, reads the driver mode and logs the mode and checked circumstances to analytics. The
 * validate button either shows an exit dialog (mode 4 with no stored vehicle) or sets nextIntent,
 * registers this activity as the sync end listener and starts a network check. onComplete, the
 * sync end callback, unregisters itself, settles pending pictures and launches nextIntent, which
 * the click handler sets before registering.
 */
package com.landevia.econstat.activity.finalization;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;
import com.landevia.econstat.beans.realm.VehicleRealm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.Callbacks;
import unnamed.CaseCheckState;
import unnamed.LocalDataStore;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;

public class FinishActivityWithListener extends BaseActivityWithListener implements View.OnClickListener, Callbacks.CompletionListener {
    private Intent nextIntent = null;
    private Timer timer = null;

    private ProgressDialog progressDialog;
    /**
     * Message 1, posted after a successful network check, tells the sync manager the sync has
     * ended; message 0 is accepted with no action, and any other code returns false.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            switch (msg.what) {
                case 0:
                    result = true;
                    break;
                case 1: // Success!!
                    ReportSyncManager.getInstance().notifySyncEnd();
                    result = true;
            }
            return result;
        }
    });

    /**
     * Kept so the dialog listeners can pass the activity to LocalDataStore, since inside an
     * anonymous listener this refers to the listener.
     */
    private Context activityContext;

    /**
     * Read once in onCreate; trackMode and the click handler use this copy, while
     * onCreateOptionsMenu reads the session again.
     */
    private int driverMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check preconditions...
        if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {
            // Runs only when goHomeIfNotStarted returns false; otherwise no content view is set
            // and the button gets no listener.
            setAnalyticsName(getString(R.string.google_analytics_screen_name_finish));
            setContentView(R.layout.activity_finish);
            activityContext = this;

            // Must be read before trackMode, which switches on it.
            driverMode = ReportSession.getInstance().getDriverMode();

            trackMode();

            Button validateButton = (Button) findViewById(R.id.bt_finish_validate);
            validateButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Mode 4 replaces the whole menu with the demo menu. Other modes keep the menu built by
        // super.
        if (ReportSession.getInstance().getDriverMode() == 4) {
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.demo_menu, menu);
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // Once showProgressBar has run, taps on this screen are dropped.
        if (progressVisible) {
            return;
        }

        switch (v.getId()) {

            case R.id.bt_finish_validate:
                // Protection simple contre clic simultané
                showProgressBar();

                // Vehicles come from the local store; an empty list in mode 4 leads to the exit
                // dialog instead of a sync.
                List<VehicleRealm> vehiclesList = LocalDataStore.getInstance(this).getAllVehicles();

                if (driverMode == 4 && vehiclesList.size() == 0) {

                    // No sync starts on this path; the dialog buttons are what finish the
                    // activity.
                    this.showExitDialog();

                } else {
                    // Set before the listener is registered, because onComplete launches this
                    // intent.
                    this.nextIntent = createHomeIntent(false, false);
                    ReportSyncManager.getInstance().setSyncEndListener(FinishActivityWithListener.this);
                    ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
                        @Override
                        public void onSuccess() {
                            // Success goes to this class's handler, which calls notifySyncEnd.
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFailure() {
                            // Failure posts code 1 to messageHandler instead of handler, so
                            // notifySyncEnd is not called from this class on failure.
                            messageHandler.sendEmptyMessage(1);
                        }
                    });
                }
        }
    }

    /**
     * Clears current session
     */
    private void clearSession() {
        ReportSession.getInstance().resetState();
    }

    /**
     * Shows the end dialog, then leaves to the next screen
     */

    private void showExitDialog() {

        AlertDialogBuilder builder = new AlertDialogBuilder(this);

        // Built with true as its first argument, unlike the createHomeIntent(false, false) used
        // after a sync.
        final Intent intent = createHomeIntent(true, false);

        builder.setTitle(getString(R.string.finish_activity_dialog_title)).setTitleColor(getResources().getColor(R.color.font_grey_label)).setDividerColor(getResources().getColor(R.color.first_view_separator_dialog));

        builder.setMessage(R.string.finish_activity_dialog_message).setNegativeButton(R.string.finish_activity_dialog_message_nok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Both buttons clear the session, open home, post -1 to messageHandler and
                        // finish; they differ only in whether the session is persisted first.
                        clearSession();

                        startActivity(intent);
                        messageHandler.sendEmptyMessage(-1);
                        finish();
                    }
                }).setPositiveButton(R.string.finish_activity_dialog_message_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs before clearSession, so persisting happens before resetState clears
                        // the session.
                        LocalDataStore.getInstance(activityContext).persistCurrentSession();
                        dialog.cancel();
                        clearSession();

                        startActivity(intent);
                        messageHandler.sendEmptyMessage(-1);
                        finish();
                    }
                });

        builder.show();
    }


    @Override
    public synchronized void onComplete() {
        // Unregistered first, so this activity is no longer the listener once it starts finishing.
        ReportSyncManager.getInstance().setSyncEndListener(null);
        // Dismiss the progress window or the timer
        if (this.progressDialog != null) {
            // Dismissed only when it is showing and started is set; otherwise the dialog is left
            // as it is.
            if (this.progressDialog.isShowing() && started) {
                this.progressDialog.dismiss();
            }
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        // Notify end of pictures and clean up datas and files
        if (!ReportSyncManager.getInstance().noPendingPictures()) {
            // Enforce the session state as alive
            ReportSyncManager.getInstance().setSessionState(true, ReportSession.getInstance().getReportIdentifier());
            // Force offline for pictures
            ReportSyncManager.getInstance().setForceOffline(true);
            // Flush all the pictures from the waiting queue
            ReportSyncManager.getInstance().flushPendingPictures();
            // The second argument is true here and false in the other branch, telling
            // sendDeferredEndEvent whether pictures were still pending; this branch keeps the data
            // folder.
            ReportSyncManager.getInstance().sendDeferredEndEvent(ReportSession.getInstance().getReportIdentifier(), true);
        } else {
            // All the pictures have been synced
            ReportSyncManager.getInstance().sendDeferredEndEvent(ReportSession.getInstance().getReportIdentifier(), false);
            ReportSyncManager.getInstance().resetSessionFlag();
            // Only when nothing is pending are the session flag reset and the data folder cleared,
            // both after the end event is sent.
            ReportSession.getInstance().clearDataFolder();
        }
        // Reached from both branches, after the picture handling.
        launchNextAndFinish();
    }


    private void launchNextAndFinish() {
        try {
            // nextIntent is set only on the validate path; an ActivityNotFoundException is logged
            // and not rethrown.
            startActivity(this.nextIntent);
        } catch (ActivityNotFoundException e) { //activité non trouvée
            AppLog.error("Error : ActivityNotFound : " + e.getMessage());
        }
        // Runs even when startActivity failed, so the screen always closes.
        messageHandler.sendEmptyMessage(-1);
        finish();
    }


    private void trackMode() {
        String mode = null;

        // Modes 1 to 3 map to a label; any other mode, 4 included, leaves mode null and no mode
        // event is sent.
        switch (driverMode) {
            case 1:
                mode = getString(R.string.google_analytics_label_mode_constat_1_vehicule);
                break;
            case 2:
                mode = getString(R.string.google_analytics_label_mode_constat_2_vehicules);
                break;
            case 3:
                mode = getString(R.string.google_analytics_label_mode_constat_bi_smartphone);
                break;
        }

        if (mode != null) {
            AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage), getString(R.string.google_analytics_action_mode_constat_termine), mode);
        }

        ReportSession session = ReportSession.getInstance();
        CaseCheckState state = session.getFormData().getCaseChecks();

        // Side A uses getCheckedCases and side B uses getCheckedOtherCases, each only when that
        // side exists, so a one-sided report logs a single set.
        if (session.getSideA() != null) {
            trackCircumstances(state.getCheckedCases());
        }

        if (session.getSideB() != null) {
            trackCircumstances(state.getCheckedOtherCases());
        }


    }

    private void trackCircumstances(HashMap<String, Boolean> circumstances) {
        String label;
        // A null map logs nothing; the entries come in HashMap order, so the order of the events
        // is not fixed.
        if (circumstances != null) {
            for (Map.Entry<String, Boolean> circumstance : circumstances.entrySet()) {
                label = null;
                if (circumstance.getValue()) {
                    // Known keys are 0, 1a, 1b, 2a, 2b, 3 to 16, 17a and 17b; an entry such as
                    // "18", or "5" set to false, leaves label null and is skipped.
                    if (circumstance.getKey().equals("0")) {
                        label = getString(R.string.accident_circumstances_circumstance_0);
                    } else if (circumstance.getKey().equals("1a")) {
                        label = getString(R.string.accident_circumstances_circumstance_1a);
                    } else if (circumstance.getKey().equals("1b")) {
                        label = getString(R.string.accident_circumstances_circumstance_1b);
                    } else if (circumstance.getKey().equals("2a")) {
                        label = getString(R.string.accident_circumstances_circumstance_2a);
                    } else if (circumstance.getKey().equals("2b")) {
                        label = getString(R.string.accident_circumstances_circumstance_2b);
                    } else if (circumstance.getKey().equals("3")) {
                        label = getString(R.string.accident_circumstances_circumstance_3);
                    } else if (circumstance.getKey().equals("4")) {
                        label = getString(R.string.accident_circumstances_circumstance_4);
                    } else if (circumstance.getKey().equals("5")) {
                        label = getString(R.string.accident_circumstances_circumstance_5);
                    } else if (circumstance.getKey().equals("6")) {
                        label = getString(R.string.accident_circumstances_circumstance_6);
                    } else if (circumstance.getKey().equals("7")) {
                        label = getString(R.string.accident_circumstances_circumstance_7);
                    } else if (circumstance.getKey().equals("8")) {
                        label = getString(R.string.accident_circumstances_circumstance_8);
                    } else if (circumstance.getKey().equals("9")) {
                        label = getString(R.string.accident_circumstances_circumstance_9);
                    } else if (circumstance.getKey().equals("10")) {
                        label = getString(R.string.accident_circumstances_circumstance_10);
                    } else if (circumstance.getKey().equals("11")) {
                        label = getString(R.string.accident_circumstances_circumstance_11);
                    } else if (circumstance.getKey().equals("12")) {
                        label = getString(R.string.accident_circumstances_circumstance_12);
                    } else if (circumstance.getKey().equals("13")) {
                        label = getString(R.string.accident_circumstances_circumstance_13);
                    } else if (circumstance.getKey().equals("14")) {
                        label = getString(R.string.accident_circumstances_circumstance_14);
                    } else if (circumstance.getKey().equals("15")) {
                        label = getString(R.string.accident_circumstances_circumstance_15);
                    } else if (circumstance.getKey().equals("16")) {
                        label = getString(R.string.accident_circumstances_circumstance_16);
                    } else if (circumstance.getKey().equals("17a")) {
                        label = getString(R.string.accident_circumstances_circumstance_17a);
                    } else if (circumstance.getKey().equals("17b")) {
                        label = getString(R.string.accident_circumstances_circumstance_17b);
                    }
                }
                // Sends one event for each true entry with a known key, under the usage category
                // and the circumstance action.
                if (label != null) {
                    AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage), getString(R.string.google_analytics_action_circonstance), label);
                }
            }
        }
    }

}
