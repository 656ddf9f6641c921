/*
 * Lets the user pick one of three reporting modes and starts the matching server exchange before
 * moving on. The two single-phone modes copy a saved report to side A, then request a report
 * identifier through sessionCallback. On accept, that callback records driverMode and opens the
 * witness screen. The two-phone mode requests a unique number through numberCallback, whose
 * onMessage opens a pairing dialog. That dialog validates the other driver's number and sends it
 * with performPairing, and pairingCallback opens the insurance screen on success. onClick returns
 * early while progressVisible is set.
 */
package com.landevia.econstat.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;
import com.landevia.econstat.activity.insurance.HomeInsuranceActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.Callbacks;
import unnamed.FourDigitValidator;
import unnamed.MatchValidator;
import unnamed.NonEmptyValidator;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.TextFieldValidator;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.DisplayPresets;
import unnamed.ValidationGroup;

public class SelectModeEConstatActivityWithListener extends BaseActivityWithListener implements View.OnClickListener {
    
    /**
     * Set on each mode click: 1 and 2 for the single-phone modes, 3 for two phones, -1 for an
     * unknown view. sessionCallback uses it as the session's driver mode and the "mode" extra.
     */
    private int driverMode;
    
    /**
     * onError is the failure path of the number request. onMessage carries this device's number
     * and opens the pairing dialog.
     */
    private Callbacks.MessageListener numberCallback = new Callbacks.MessageListener() {
        @Override
        public void onError() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            
            // After this error the user stays on this screen and can pick a mode again.
            Crouton.showText(SelectModeEConstatActivityWithListener.this,
                R.string.select_mode_econstat_dialog_waiting_crouton_get_number_error, DisplayPresets.redOptions);
        }
        
        @Override
        public void onMessage(String message) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            
            // The received number is both shown in the dialog and used to validate the other
            // driver's entry.
            showPairingDialog(message);
        }
    };
    
    /**
     * onStart is handled as onSuccess, so a started pairing leads straight to the insurance
     * screen. onStepError and onFinish share one failure handler.
     */
    private Callbacks.ExtendedProgressListener pairingCallback = new Callbacks.ExtendedProgressListener() {
        @Override
        public void onStart() {
            onSuccess();
        }
        
        @Override
        public void onHttpError(int error) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            
            // A failed pairing leaves no own side set, and finalizing is sent only when a report
            // identifier exists.
            ReportSession.getInstance().setOwnSide(null);
            
            Crouton.showText(SelectModeEConstatActivityWithListener.this,
                R.string.select_mode_econstat_dialog_waiting_error_ws, DisplayPresets.redOptions);
            
            if (ReportSession.getInstance().getReportIdentifier() != null)
                ReportSyncManager.getInstance().sendFinalizeReport(true, null);
        }
        
        // Always sets driver mode 3 and passes mode 3 to the insurance screen.
        public void onSuccess() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            
            // The session timestamp is refreshed before the mode and side data are changed.
            ReportSession.getInstance().touchLastUpdate();
            
            ReportSession.getInstance().setDriverMode(3);
            
            // The own side is read before copying. "A" sends a saved report to side A, and any other
            // label sends it to side B.
            String label = ReportSession.getInstance().getOwnSide();
            // An unsaved report goes on to the insurance screen without any copy.
            if (ReportSession.getInstance().isSaved()) {
                if (label.equals("A")) {
                    ReportSession.getInstance().copyCurrentToSideA();
                } else {
                    ReportSession.getInstance().copyCurrentToSideB();
                }
            }
            
            Intent intent = new Intent(SelectModeEConstatActivityWithListener.this, HomeInsuranceActivityWithListener.class);
            intent.putExtra("mode", 3);
            startActivity(intent);
            finish();
        }
        
        // Shared failure path for onStepError and onFinish. It clears the own side, shows a message and
        // finalizes without a listener when a report identifier exists.
        @Override
        public void onProgressStep(int error) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            
            ReportSession.getInstance().setOwnSide(null);
            
            int res;
            // 1 means the pairing timed out
            if (error == 1) {
                res = R.string.select_mode_econstat_dialog_waiting_crouton_timeout;
            } else {
                // Any other code uses the number error message; for example, onFinish passes 0,
                // which lands here.
                res = R.string.select_mode_econstat_dialog_waiting_crouton_get_number_error;
            }
            
            Crouton.showText(SelectModeEConstatActivityWithListener.this, res, DisplayPresets.redOptions);
            
            if (ReportSession.getInstance().getReportIdentifier() != null)
                ReportSyncManager.getInstance().sendFinalizeReport(true, null);
        }
        
        @Override
        public void onStepError(int error) {
            onProgressStep(error);
        }
        
        @Override
        public void onFinish() {
            onProgressStep(0);
        }
        
    };
    
    /**
     * The anonymous instance is created once per activity and attempts is never reset. Failures
     * therefore add up across all single-phone clicks on this screen.
     */
    private Callbacks.ResultListener sessionCallback = new Callbacks.ResultListener() {
        private int attempts = 0;
        
        @Override
        public void onAccept() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            
            Intent intent = new Intent(SelectModeEConstatActivityWithListener.this, HomeWitnessActivityWithListener.class);
            // driverMode is read when the accept arrives, so it is the mode of the most recent
            // click.
            ReportSession.getInstance().setDriverMode(driverMode);
            intent.putExtra("mode", driverMode);
            
            ReportSession.getInstance().touchLastUpdate();
            startActivity(intent);
            finish();
        }
        
        @Override
        public void onReject() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            
            // Rejection is passed to the inherited messageHandler as code 5 instead of being
            // handled here.
            messageHandler.sendEmptyMessage(5);
        }
        
        @Override
        public void onCancel() {
            // Example: the first and second cancels raise attempts to 1 and 2 and retry with this
            // same listener. The third raises it to 3, stops retrying, dismisses the progress
            // dialog and sends code 4.
            attempts++;
            if (attempts < 3) {
                // The progress dialog stays open during a retry.
                ReportSyncManager.getInstance().requestReportIdentifier(this);
            } else {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                
                messageHandler.sendEmptyMessage(4);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When this returns true, onCreate stops before the layout is set and no listeners are
        // attached.
        if (ReportSession.getInstance().goHomeIfNotStarted(this))
            return;
        
        setAnalyticsName(getString(R.string.google_analytics_screen_name_select_mode_constat));
        
        setContentView(R.layout.activity_select_mode_econstat);
        
        // The three items share one item layout, so inner views are looked up per item. The
        // two-drivers-one-phone item is not relabelled here.
        View oneDriverItem = findViewById(R.id.item_mode_econstat_one_drivers_one_smartphone);
        View twoDriverOnePhoneItem = findViewById(R.id.item_mode_econstat_two_drivers_one_smartphone);
        View twoDriverTwoPhoneItem = findViewById(R.id.item_mode_econstat_two_drivers_two_smartphones);
        
        ((ImageView) twoDriverTwoPhoneItem.findViewById(R.id.iv_item_mode_econstat_picture)).
            setImageResource(R.drawable.icn_saisie_ab_2telehone);
        ((TextView) twoDriverTwoPhoneItem.findViewById(R.id.tv_item_mode_econstat_number_driver)).
            setText(R.string.select_mode_econstat_tv_two_driver);
        ((TextView) twoDriverTwoPhoneItem.findViewById(R.id.tv_item_mode_econstat_number_phone)).
            setText(R.string.select_mode_econstat_tv_title_two_phones);
        
        TextView firstDriver = (TextView) twoDriverTwoPhoneItem.findViewById(R.id.tv_item_mode_econstat_number_driver);
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dimension in pixels is divided by density to get dp, truncated to int, and converted
        // back to pixels. Example: 25 px at density 2 gives 12.5, truncated to 12 dp, which gives
        // 24 px. Only the left margin is set.
        vParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) (getResources().
            getDimension(R.dimen.select_mode_econstat_item_two_smartphones_tv_first_margin_left) /
            getResources().getDisplayMetrics().density), getResources().getDisplayMetrics()), 0, 0, 0);
        firstDriver.setLayoutParams(vParams);
        
        ((ImageView) oneDriverItem.findViewById(R.id.iv_item_mode_econstat_picture)).
            setImageResource(R.drawable.icn_saisie_a_1telehone);
        ((TextView) oneDriverItem.findViewById(R.id.tv_item_mode_econstat_number_driver)).
            setText(R.string.select_mode_econstat_tv_one_driver);
        ((TextView) oneDriverItem.findViewById(R.id.tv_item_mode_econstat_number_phone)).
            setText(R.string.select_mode_econstat_tv_title_one_phone);
        
        oneDriverItem.setOnClickListener(this);
        twoDriverOnePhoneItem.setOnClickListener(this);
        twoDriverTwoPhoneItem.setOnClickListener(this);
    }
    
    private void showPairingDialog(final String uniqueId) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
            SelectModeEConstatActivityWithListener.this);
        View v = View.inflate(this, R.layout.dialog_custom_layout_parring, null);
        TextView myId = (TextView) v.findViewById(R.id.tv_custom_layout_parring_id);
        
        myId.setText(uniqueId);
        
        // The group holds this one validator and is checked when the positive button is pressed.
        final ValidationGroup validationGroup = new ValidationGroup();
        
        final EditText editText =
            (EditText) v.findViewById(R.id.et_custom_layout_parring_id_other_driver);
        final TextFieldValidator numberValidator =
            new TextFieldValidator(editText, true);
        // Rules are added in this order: non-empty, four digits, then a comparison with this
        // device's number uniqueId.
        numberValidator.addRule(new NonEmptyValidator(
            SelectModeEConstatActivityWithListener.this,
            R.string.select_mode_econstat_dialog_pairing_crouton_empty_error));
        numberValidator.addRule(new FourDigitValidator(
            SelectModeEConstatActivityWithListener.this,
            R.string.select_mode_econstat_dialog_pairing_crouton_length_error));

        numberValidator.addRule(new MatchValidator(
            SelectModeEConstatActivityWithListener.this, uniqueId, editText,
            R.string.select_mode_econstat_dialog_pairing_crouton_same_error));

        validationGroup.addValidator(numberValidator);
        alertDialogBuilder.setView(v);
        alertDialogBuilder
            .setTitle(
                getResources().getString(
                    R.string.select_mode_econstat_dialog_pairing_title))
            .setTitleColor(getResources().getColor(R.color.font_grey_label))
            .setDividerColor(
                getResources().getColor(R.color.first_view_separator_dialog))
            .setNegativeButton(
                R.string.select_mode_econstat_dialog_pairing_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
            )
            .setPositiveButton(
                R.string.select_mode_econstat_dialog_pairing_valid,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (validationGroup.validate()) {
                            // The text is read before the dialog is cancelled.
                            String otherDriverId = editText.getText().toString();
                            dialog.cancel();
                            // The progress dialog opens after the request is sent. Its message is
                            // formatted with this device's number, and pairingCallback dismisses
                            // it.
                            ReportSyncManager.getInstance().performPairing(
                                uniqueId, otherDriverId, pairingCallback);
                            showProgressDialog(
                                getResources().getString(
                                    R.string.select_mode_econstat_dialog_waiting_title),
                                getResources().getString(
                                    R.string.select_mode_econstat_dialog_waiting_message,
                                    uniqueId));
                        }
                    }
                });
        // The number can arrive after the activity has started finishing, and in that case no
        // dialog is shown.
        if (!isFinishing()) {
            // setCancelable(false) is applied to the shown dialog, so only its buttons can close
            // it.
            alertDialogBuilder.show().setCancelable(false);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (progressVisible)
            return;
        
        String label = null;
        switch (v.getId()) {
            case R.id.item_mode_econstat_one_drivers_one_smartphone:
                showProgressDialog(
                    getResources().getString(
                        R.string.select_mode_econstat_dialog_waiting_get_report_identifier_title),
                    getResources().getString(
                        R.string.select_mode_econstat_dialog_waiting_get_report_identifier_message));
                // In both single-phone modes, only a saved report is copied to side A before the
                // identifier request.
                if (ReportSession.getInstance().isSaved())
                    ReportSession.getInstance().copyCurrentToSideA();
                
                label = getString(R.string.google_analytics_label_mode_constat_1_vehicule);
                AnalyticsTracker.getInstance().logEvent(
                    getString(R.string.google_analytics_category_usage),
                    getString(R.string.google_analytics_action_mode_constat_commence),
                    label);
                // driverMode must be set before the request, because sessionCallback reads it when
                // the accept arrives.
                driverMode = 1;
                
                ReportSyncManager.getInstance().requestReportIdentifier(sessionCallback);
                break;
            case R.id.item_mode_econstat_two_drivers_one_smartphone:
                showProgressDialog(
                    getResources().getString(
                        R.string.select_mode_econstat_dialog_waiting_get_report_identifier_title),
                    getResources().getString(
                        R.string.select_mode_econstat_dialog_waiting_get_report_identifier_message));
                if (ReportSession.getInstance().isSaved())
                    ReportSession.getInstance().copyCurrentToSideA();
                
                label = getString(R.string.google_analytics_label_mode_constat_2_vehicules);
                AnalyticsTracker.getInstance().logEvent(
                    getString(R.string.google_analytics_category_usage),
                    getString(R.string.google_analytics_action_mode_constat_commence),
                    label);
                driverMode = 2;
                ReportSyncManager.getInstance().requestReportIdentifier(sessionCallback);
                break;
            case R.id.item_mode_econstat_two_drivers_two_smartphones:
                showProgressDialog(
                    getResources().getString(
                        R.string.select_mode_econstat_dialog_waiting_get_number_title),
                    getResources().getString(
                        R.string.select_mode_econstat_dialog_waiting_get_number_message));
                label = getString(R.string.google_analytics_label_mode_constat_bi_smartphone);
                AnalyticsTracker.getInstance().logEvent(
                    getString(R.string.google_analytics_category_usage),
                    getString(R.string.google_analytics_action_mode_constat_commence),
                    label);
                driverMode = 3;
                // No side copy happens here. In this mode, pairingCallback copies the report on
                // success according to the own side.
                ReportSyncManager.getInstance().requestUniqueNumber(numberCallback);
                break;
            default:
                AppLog.error("Invalid click");
                // An unknown view sends no request, and the -1 stays in driverMode until the next
                // valid click.
                driverMode = -1;
                break;
        }
    }
    
    @Override
    public boolean shouldAnimateTransition() {
        return false;
    }
}
