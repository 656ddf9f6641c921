/*
 * Runs the signature step for one vehicle side. The user either draws a signature or ticks the
 * refusal box, and the choice is written into the session's VehicleInfo for that side. Validating
 * a signature saves the drawing as a JPEG, and validating a refusal deletes any saved file. In
 * mode 2, validating side A opens another instance of this screen for side B. Otherwise
 * goToNextStep checks connectivity and sends the signatures. In mode 3 it also sends the end step,
 * and its progress listener starts a bloc sync whose callbacks on this activity lead to the
 * summary or the cancel dialog.
 */
package com.landevia.econstat.activity.finalization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;
import com.landevia.econstat.activity.accident.sketch.libs.DrawingView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.Callbacks;
import unnamed.AnalyticsTracker;
import unnamed.ReportSession;
import unnamed.VehicleInfo;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.AppLog;
import unnamed.DisplayPresets;
import unnamed.ReportSyncManager;
import unnamed.FormStep;

/**
 * Signature step for one side of the report. The "vehicle" extra chooses the side: 1000 is side A
 * and 2000 is side B. The choice is kept in two flags. Signed means signed true and
 * signatureRefused false. Refused means signed false and signatureRefused true. With both flags
 * false no choice is made, and validate stays disabled.
 */
public class MakeSignatureActivityWithListener extends TitleWithNavigationBarActivityWithListener implements View.OnClickListener, Callbacks.SyncListener {
    /**
     * The canvas that receives the signature; resetDrawingView looks it up again by id before
     * clearing it.
     */
    private DrawingView drawingView = null;
    private CheckBox rejectedCheckBox = null;
    /**
     * Stays 0 when the extras hold no "vehicle" key; 0 then selects the side A analytics name
     * below.
     */
    private int sideCode = 0;
    /**
     * The session's VehicleInfo for the chosen side; every flag, count, path and mode update on
     * this screen goes to this object.
     */
    private VehicleInfo vehicle = null;
    private Button validateButton = null;
    private int mode = 0;

    /**
     * onStepError ends like onHttpError: the waiting dialog is closed and the user can validate
     * again.
     */
    private Callbacks.ProgressListener signatureListener = new Callbacks.ProgressListener() {
        @Override
        public void onStart() {
            // Passing the activity as SyncListener sends the bloc sync outcome to onSynced,
            // onSyncFailed or onReportCancelled.
            ReportSyncManager.getInstance().syncBlocsWithCallback(MakeSignatureActivityWithListener.this);
        }

        @Override
        public void onStepError(int message) {
            onHttpError(message);
        }

        // Ends the same way as onReportCancelled: the waiting dialog is closed and the cancel
        // dialog is shown.
        @Override
        public void onFinish() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            MakeSignatureActivityWithListener.this.showCancelDialog();
        }

        @Override
        public void onHttpError(int message) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only the numeric message code is logged; the user sees a fixed error text.
            AppLog.error("Erreur réseau : " + message);
            Crouton.showText(MakeSignatureActivityWithListener.this,
                    R.string.select_mode_econstat_dialog_waiting_error_ws, DisplayPresets.redOptions);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the session has not started, onCreate returns before the layout is set, so no field
        // on this screen is assigned.
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }

        setContentView(R.layout.activity_make_signature);

        // The mode is the session's driver mode. Mode 2 makes validating side A open side B's
        // signature screen.
        mode = ReportSession.getInstance().getDriverMode();

        this.drawingView = (DrawingView)findViewById(R.id.dv_make_signature);
        // The cache is enabled on the visible view; saveSignature renders a gridless copy into its
        // own cache instead.
        this.drawingView.setDrawingCacheEnabled(true);
        this.drawingView.buildDrawingCache();
        this.drawingView.setShowGrid(true);
        this.drawingView.setDrawDefautLines(true);

        this.rejectedCheckBox = (CheckBox)findViewById(R.id.cb_make_signature_rejected);

        Button eraseButton = (Button)findViewById(R.id.bt_make_signature_erase);
        this.validateButton = (Button)findViewById(R.id.bt_make_signature_validate);
        // Stays disabled until a stroke is completed, the refusal box is ticked, or an earlier
        // choice is restored further down.
        this.validateButton.setEnabled(false);


        if (this.rejectedCheckBox != null) {
            this.rejectedCheckBox.setOnClickListener(this);
        }

        if (eraseButton != null) {
            eraseButton.setOnClickListener(this);
        }

        if (this.validateButton != null) {
            this.validateButton.setOnClickListener(this);
        }

        // Fires only after the user draws, by which time vehicle has been assigned further down in
        // onCreate. A completed stroke overrides a ticked refusal.
        this.drawingView.setOnSignatureListener(new DrawingView.SignatureListener() {
            @Override
            public void onSignatureComplete() {
                if (rejectedCheckBox != null && rejectedCheckBox.isChecked()) {
                    rejectedCheckBox.setChecked(false);
                }

                vehicle.setSigned(true);
                vehicle.setSignatureRefused(false);

                validateButton.setEnabled(true);
            }
        });

        Intent intent = getIntent();
        // Only side code 2000 changes the label to "B"; the label feeds the navigation title.
        String label = "A";

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle.isEmpty() == false) {
                this.sideCode = bundle.getInt("vehicle", 0);

                LinearLayout bubbleLayout = (LinearLayout) findViewById(R.id.ll_vehicle_bulle);
                TextView bubbleTitle = (TextView) findViewById(R.id.tv_make_signature_title_vehicle);
                TextView bubbleLetter = (TextView) findViewById(R.id.tv_make_signature_title_vehicle_letter);

                // Side A gets a blue bubble with white text and side B a yellow bubble with black
                // text. Any other code leaves vehicle null.
                if (this.sideCode == 1000) {
                    vehicle = ReportSession.getInstance().getSideA();

                    bubbleLayout.setBackgroundResource(R.drawable.bulle_bleu);
                    bubbleTitle.setTextColor(getResources().getColor(R.color.font_white));
                    bubbleLetter.setTextColor(getResources().getColor(R.color.font_white));
                    bubbleLetter.setText("A");
                } else if (this.sideCode == 2000) {
                    label = "B";
                    vehicle = ReportSession.getInstance().getSideB();

                    bubbleLayout.setBackgroundResource(R.drawable.bulle_jaune);
                    bubbleTitle.setTextColor(getResources().getColor(R.color.font_black));
                    bubbleLetter.setTextColor(getResources().getColor(R.color.font_black));
                    bubbleLetter.setText("B");
                }

                // Restores an earlier choice. signatureRefused shows as refused and signed as signed,
                // and validate is enabled in both cases.
                if (vehicle.getSignatureRefused()) {
                    rejectedCheckBox.setChecked(true);
                    validateButton.setEnabled(true);
                } else if (vehicle.getSigned()) {
                    rejectedCheckBox.setChecked(false);
                    validateButton.setEnabled(true);
                }

                // The path is relative: files dir + session folder path + stored name. A stored
                // path marks the side as signed even when the file is missing or empty. Only an
                // existing, non-empty file is drawn back.
                if (vehicle.getSignaturePath() != null) {
                    String folderPath = ReportSession.getInstance().getFolderPath();
                    File file = new File(getFilesDir().getAbsolutePath() + folderPath + vehicle.getSignaturePath());

                    if (file.exists() && file.length() > 0) {
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // A mutable bitmap lets the DrawingView keep drawing on top of the
                        // restored signature.
                        o.inMutable = true;
                        Bitmap savedSignature = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
                        this.drawingView.setTmpBitmap(savedSignature);
                    }

                    vehicle.setSigned(true);
                    vehicle.setSignatureRefused(false);
                }

                actionBar.setDisplayShowHomeEnabled(false);
                this.actionBar.setTitle(getResources().getString(R.string.action_bar_name_7_level));

                navigationBar.setLevelNavigation(7);
                navigationBar.setTitleStepNavigation(getString(R.string.navigation_bar_title_finalisation, label, vehicle.getDisplayName()));
            }
        }

        // Only code 2000 selects the side B screen name, so 1000 and 0 both report as side A.
        if (sideCode == 2000) {
            setAnalyticsName(getString(R.string.google_analytics_screen_name_make_signature_vehicle_b));
        } else {
            setAnalyticsName(getString(R.string.google_analytics_screen_name_make_signature_vehicle_a));
        }
        disablePermanentMenuKey();
    }

    /**
     * Called on erase and when refusal is ticked. Both cases discard the current drawing but leave
     * the session flags to the caller.
     */
    void resetDrawingView() {
        this.drawingView = (DrawingView) this.findViewById(R.id.dv_make_signature);
        this.drawingView.shape = 2;
        this.drawingView.clear();
    }

    /**
     * Copies the view without its grid, renders the copy into a drawing cache, and compresses it
     * to JPEG. The bytes are written under files dir + folder path + report identifier + file
     * name. A failing copy throws CloneNotSupportedException to the validate handler.
     */
    private void saveSignature() throws CloneNotSupportedException {
        DrawingView gridlessCopy = this.drawingView.copy();
        gridlessCopy.setShowGrid(false);

        this.drawingView.invalidate();
        gridlessCopy.invalidate();

        // The copy's cache is built here, because getDrawingCache below reads from it.
        gridlessCopy.buildDrawingCache(true);

        String folderPath = ReportSession.getInstance().getFolderPath();

        // The previous file is deleted before the new one is written, so a side keeps at most one
        // signature file from this screen.
        if (this.vehicle.getSignaturePath() != null) {
            File file = new File(this.getFilesDir().getAbsolutePath() + folderPath + this.vehicle.getSignaturePath());

            if (file.exists() && file.delete() == false) {
                AppLog.error("Error deleting file");
            }
        }

        File folder = new File(this.getFilesDir().getAbsolutePath() + folderPath);

        // A failed mkdirs is only logged; the write below then fails with an IOException, which is
        // caught.
        if ((folder.exists() == false) && (folder.mkdirs() == false)) {
            AppLog.error("Error creating dir");
        }

        // The count goes up on every save, even when the write fails, so each save gets a new
        // name. Example: count 0 becomes 1, giving "_sign_<side>_1.jpg".
        this.vehicle.setSignatureCount(this.vehicle.getSignatureCount() + 1);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting.
        gridlessCopy.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        String fileName = "_sign_" + vehicle.getSide() + "_" + vehicle.getSignatureCount() + ".jpg";

        // The report identifier prefixes the name on disk, but setSignaturePath stores only fileName.
        String fullFileName = ReportSession.getInstance().getReportIdentifier() + fileName;
        File file = new File(this.getFilesDir().getAbsolutePath() + folderPath + fullFileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.close();

            // If the write throws, signaturePath keeps its old value even though the old file was
            // already deleted.
            if (file.exists()) {
                this.vehicle.setSignaturePath(fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Turns off the copy's cache once the bytes have been written.
        gridlessCopy.setDrawingCacheEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Clears any items added by the superclass so only the inflated menu remains.
        menu.clear();

        MenuItem item;

        // Mode 4 uses the demo menu. The finish item is hidden in both menus so this step cannot
        // be left from the menu.
        if (ReportSession.getInstance().getDriverMode() == 4) {
            getMenuInflater().inflate(R.menu.demo_menu, menu);
            item = menu.findItem(R.id.action_finish_demo_mode);
        } else {
            getMenuInflater().inflate(R.menu.general_menu, menu);
            item = menu.findItem(R.id.action_finish);
        }
        item.setVisible(false);

        return true;
    }

    /**
     * With no super call, pressing Back leaves this screen open.
     */
    @Override
    public void onBackPressed() {
        // on le fait pas !!!
    }

    @Override
    public void onClick(View v) {
        // Only turns false when the save throws or no choice was made; it gates both analytics and
        // navigation.
        boolean succeed = true;
        String category = null;

        switch (v.getId())
        {
            case R.id.cb_make_signature_rejected: {
                // During a sync, the click is undone by flipping the box back and returning, so
                // the flags stay as they were.
                if (this.progressVisible)
                {
                    this.rejectedCheckBox.setChecked(!this.rejectedCheckBox.isChecked());
                    return;
                }

                // Ticking the box clears the drawing and records a refusal. Unticking clears both
                // flags and disables validate, so the user must draw again.
                if (this.rejectedCheckBox.isChecked())
                {
                    resetDrawingView();

                    this.vehicle.setSigned(false);
                    this.vehicle.setSignatureRefused(true);

                    this.validateButton.setEnabled(true);
                }
                else
                {
                    this.vehicle.setSigned(false);
                    this.vehicle.setSignatureRefused(false);

                    this.validateButton.setEnabled(false);
                }

                break;
            }
            case R.id.bt_make_signature_erase: {
                // Erasing is ignored while the progress bar is visible.
                if (this.progressVisible)
                {
                    return;
                }

                resetDrawingView();

                // signatureRefused is left as it is, so a checked refusal can still be validated after
                // erasing.
                this.vehicle.setSigned(false);

                // The validate button follows the refusal box: enabled when the box is ticked,
                // disabled otherwise.
                if (this.rejectedCheckBox.isChecked())
                {
                    this.validateButton.setEnabled(true);
                }
                else
                {
                    this.validateButton.setEnabled(false);
                }
                break;
            }
            case R.id.bt_make_signature_validate: {
                // Ignores taps while a sync is running, so the step cannot be validated twice.
                if (this.progressVisible) {
                    return;
                }

                // A refusal deletes any saved signature file and sets signature mode 2. Signing
                // saves the image and sets mode 1.
                if (this.rejectedCheckBox.isChecked()) {
                    // On supprime la signature
                    if (this.vehicle.getSignaturePath() != null) {
                        String folderPath = ReportSession.getInstance().getFolderPath();
                        File file = new File(this.getFilesDir().getAbsolutePath() + folderPath + this.vehicle.getSignaturePath());

                        if (file.exists() && file.delete() == false) {
                            AppLog.error("Error deleting file");
                        }
                    }
                    this.vehicle.setSigned(false);
                    this.vehicle.setSignatureRefused(true);
                    this.vehicle.setSignatureMode(2);
                    category = getString(R.string.google_analytics_label_signer_constat_non);
                } else if (this.vehicle.getSignatureRefused() || this.vehicle.getSigned()) {
                    try {
                        this.saveSignature();

                        this.vehicle.setSigned(true);
                        this.vehicle.setSignatureRefused(false);
                        this.vehicle.setSignatureMode(1);
                        category = getString(R.string.google_analytics_label_signer_constat_oui);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        succeed = false;
                    }
                } else {
                    Crouton.showText(this, R.string.home_finalization_information_signature_no_action_validation_or_refused, DisplayPresets.redOptions);
                    succeed = false;
                }

                if (succeed) {
                    if (category != null) {
                        AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage), getString(R.string.google_analytics_action_signer_constat), category);
                    }

                    // Example: in mode 2, side A's validate opens this screen with extra 2000 and
                    // request code 2000. Side B's validate then reaches goToNextStep. Every other
                    // mode and side goes straight to goToNextStep.
                    if ((this.mode == 2) && (this.sideCode == 1000)) {
                        Intent intent = new Intent(MakeSignatureActivityWithListener.this, MakeSignatureActivityWithListener.class);
                        intent.putExtra("vehicle", 2000);
                        startActivityForResult(intent, 2000);
                    } else {
                        goToNextStep();
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows the progress bar, then checks connectivity. Online, it sends the signatures and
     * follows the mode 3 or summary path. Offline, it posts message 1 to the handler.
     */
    private void goToNextStep()
    {
        showProgressBar();

        ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
            @Override
            public void onSuccess() {
                // Vérifier le type de connexion internet
                checkNetworkType();

                ReportSyncManager.getInstance().sendSignatures();
                // In mode 3 the end step is sent and the waiting message names the other side's
                // driver. Any other index goes straight to the summary.
                if (ReportSession.getInstance().getDriverMode() == 3) {
                    // on envoie la fin d'étape Signature puis on attend l'autre conducteur
                    ReportSyncManager.getInstance().sendEndStep(FormStep.SIGNATURE, signatureListener, true);

                    // Afficher l'écran d'attente
                    Bundle bundle = new Bundle();

                    // Picks the other driver: when the own side equals "A" the message names side
                    // B's driver, and any other value names side A's.
                    VehicleInfo vehicleInfo;
                    if (ReportSession.getInstance().getOwnSide().equals("A")) {
                        vehicleInfo = ReportSession.getInstance().getSideB();
                    } else {
                        vehicleInfo = ReportSession.getInstance().getSideA();
                    }

                    // The name is first name, a space, then last name, put into the waiting
                    // message under the key "message".
                    String vehicleName = vehicleInfo.getFirstName() + " " + vehicleInfo.getLastName();
                    bundle.putString("message", getString(R.string.dialog_progressdialog_synchronize_other_driver_message_sign, vehicleName));
                    // Handler message 2 carries the waiting text in its data bundle.
                    Message message = messageHandler.obtainMessage(2);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }
                else
                {
                    // On suit le processus normal, on va au récap de finalisation
                    Intent intent = new Intent(MakeSignatureActivityWithListener.this, SummaryFinalizationActivityWithListener.class);
                    MakeSignatureActivityWithListener.this.startActivity(intent);
                }

                // Sent after both branches, once the mode 3 waiting message has been queued.
                messageHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onFailure() {
                // Without connectivity, nothing is sent and only message 1 is posted.
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Reached when the bloc sync started by signatureListener.onStart succeeds. It closes the
     * dialog and opens the summary.
     */
    @Override
    public void onSynced() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // On suit le processus normal, on va au récap de finalisation
        Intent intent = new Intent(MakeSignatureActivityWithListener.this, SummaryFinalizationActivityWithListener.class);
        MakeSignatureActivityWithListener.this.startActivity(intent);
    }

    /**
     * Online, the bloc sync is retried with this activity as listener again, so each failure while
     * connected triggers a new attempt. Offline, the dialog is closed and message 1 is posted.
     */
    @Override
    public void onSyncFailed() {
        ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
            @Override
            public void onSuccess() {
                ReportSyncManager.getInstance().syncBlocsWithCallback(MakeSignatureActivityWithListener.this);
            }

            @Override
            public void onFailure() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * A cancelled report ends like signatureListener.onFinish: the dialog is closed and the cancel
     * dialog is shown.
     */
    @Override
    public void onReportCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showCancelDialog();
    }

    private void checkNetworkType() {
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        switch (mTelephonyManager.getNetworkType()) {
            default:
                break;
        }
    }
}
