package com.landevia.econstat.activity.observation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;
import com.landevia.econstat.activity.summary.HomeSummaryActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;

import unnamed.Callbacks;
import unnamed.DisplayPresets;
import unnamed.FormStep;
import unnamed.MaxLengthValidator;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.TextFieldValidator;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.ValidationGroup;
import unnamed.VehicleInfo;
import unnamed.AppLog;

/**
 * Collects the free-text damage description for vehicle A or B. It then either opens the same
 * screen for vehicle B or sends the observations and moves towards the summary.
 */
public class InformationObservationActivityWithListener extends TitleWithNavigationBarActivityWithListener implements View.OnClickListener, Callbacks.SyncListener {

    private VehicleInfo vehicleInfo;
    private Button bt_bottom_navigation_previous;
    private int vehicleCode;
    private EditText et_information_observation_input;
    private ValidationGroup validator;
    
    // Listener de callback sur le webservice de cloturation du constat.
	private Callbacks.ProgressListener listenerCloseConstat = new Callbacks.ProgressListener() {

		@Override
		public void onStart() {
			// Once the close request starts, this activity is registered as the sync listener of
			// the sync manager.
			ReportSyncManager.getInstance().syncBlocsWithCallback(InformationObservationActivityWithListener.this);
		}

		@Override
		public void onStepError(int aHttpCode) {
			// Every outcome dismisses the progress dialog first. Only onFinish (the report was
			// cancelled) leaves, through the cancel dialog; the error paths leave the user on this
			// screen with a red toast.
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}
			Crouton.showText(InformationObservationActivityWithListener.this, R.string.select_mode_econstat_dialog_waiting_crouton_get_number_error, DisplayPresets.redOptions);
		}

		@Override
		public void onFinish() {
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}
			showCancelDialog();
		}

		@Override
		public void onHttpError(int aHttpCode) {
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}
			AppLog.error("Erreur réseau : " + aHttpCode);
			Crouton.showText(InformationObservationActivityWithListener.this, R.string.select_mode_econstat_dialog_waiting_error_ws, DisplayPresets.redOptions);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {
            setContentView(R.layout.activity_information_observation);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getResources().getString(R.string.action_bar_name_5_level));

            TextView tv_information_observation_input = (TextView) findViewById(R.id.tv_information_observation_input);
            et_information_observation_input = (EditText) findViewById(R.id.et_information_observation_input);
            ScrollView sv_vehicle_observation = (ScrollView) findViewById(R.id.sv_vehicle_observation);

            Button bt_bottom_navigation_next = (Button) findViewById(R.id.bt_bottom_navigation_next);
            bt_bottom_navigation_previous = (Button) findViewById(R.id.bt_bottom_navigation_previous);

            Intent intent = this.getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (!extras.isEmpty()) {
                    vehicleCode = extras.getInt("vehicle", 0);
                    // 1000 selects side A and 2000 selects side B.
                    if (vehicleCode == 1000) {
                        vehicleInfo = ReportSession.getInstance().getSideA();
                    } else if (vehicleCode == 2000) {
                        vehicleInfo = ReportSession.getInstance().getSideB();
                    }
                    // A stored description is restored only if it contains non-blank text.
                    if (vehicleInfo.getDamageDescription() != null && vehicleInfo.getDamageDescription().trim().length() > 0) {
                        et_information_observation_input.setText(vehicleInfo.getDamageDescription());
                    }
                }
            }

            if (vehicleCode == 2000) {
                setAnalyticsName(getString(R.string.google_analytics_screen_name_information_observation_vehicle_b));
            } else {
                setAnalyticsName(getString(R.string.google_analytics_screen_name_information_observation_vehicle_a));
            }

            // Condition du bouton suivant

            bt_bottom_navigation_next.setOnClickListener(this);

            bt_bottom_navigation_previous.setOnClickListener(this);

            // In driver mode 3 the previous button is hidden. The witness menu and onBackPressed
            // follow the same mode 3 rule.
            if (ReportSession.getInstance().getDriverMode() == 3) {
                bt_bottom_navigation_previous.setVisibility(View.GONE);
            }

            et_information_observation_input.setOnTouchListener(new View.OnTouchListener() { // Disable nested scrolling
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    if (v.getId() == R.id.et_information_observation_input) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // Every event other than DOWN and UP stops the parent from intercepting,
                        // so drags inside the field scroll its text rather than the ScrollView.
                        // Returning false lets the EditText still handle the event.
                        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        }
                    }
                    return false;
                }
            });

            navigationBar.setLevelNavigation(5);

            updateVehicleBubble(getString(R.string.home_observation_message, vehicleInfo.getDisplayName()));

            sv_vehicle_observation.setOnTouchListener(new View.OnTouchListener() { // Method to hide key boards
                                                                                   // Click on the ScrollView
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the ScrollView clears focus and hides the keyboard. Returning
                    // false lets the ScrollView still scroll from these touches.
                    InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    et_information_observation_input.clearFocus();
                    inputManager.hideSoftInputFromWindow(et_information_observation_input.getWindowToken(), 0);
                    return false;
                }
            });

            // A max-length rule is applied, and goToNextStep proceeds only when the group
            // validates.
            TextFieldValidator textValidator = new TextFieldValidator(tv_information_observation_input, et_information_observation_input, true);
            textValidator.addRule(new MaxLengthValidator(this, R.string.home_information_observation_novalid_pattern_message));
            validator = new ValidationGroup();
            validator.addValidator(textValidator);

            disablePermanentMenuKey();
        }
    }

    @Override
    public void onAllowBackChanged(boolean enabled) {
        bt_bottom_navigation_previous.setEnabled(enabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (ReportSession.getInstance().getDriverMode() != 3) {
            menu.add(Menu.NONE, 4578, 20, R.string.action_witness).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void saveObservation() {
        // Blank text is never stored, so an earlier description survives when the field is left
        // empty.
        if (et_information_observation_input.getText() != null && !et_information_observation_input.getText().toString().trim().isEmpty()) {
            vehicleInfo.setDamageDescription(et_information_observation_input.getText().toString());
        }
    }

    /**
     * Methode permettant de modifier les donnees relatives au vehicule dans les
     * differentes vues
     * 
     * @param message
     */
    void updateVehicleBubble(String message) {
        TextView tv_bulle_title_vehicle = (TextView) findViewById(R.id.tv_bulle_title_vehicle);
        TextView tv_bulle_letter_vehicle = (TextView) findViewById(R.id.tv_bulle_letter_vehicle);

        // bulleLetterText stays empty, and vehicleInfo keeps its previous value, when vehicleCode
        // is neither 1000 nor 2000.
        String bulleLetterText = "";

        if (vehicleCode == 1000) {
            bulleLetterText = "A";
            vehicleInfo = ReportSession.getInstance().getSideA();
            findViewById(R.id.ll_vehicle_bulle).setBackgroundResource(R.drawable.bulle_bleu);
            tv_bulle_letter_vehicle.setTextColor(getResources().getColor(R.color.font_white));
            tv_bulle_title_vehicle.setTextColor(getResources().getColor(R.color.font_white));
        } else if (vehicleCode == 2000) {
            bulleLetterText = "B";
            vehicleInfo = ReportSession.getInstance().getSideB();
            findViewById(R.id.ll_vehicle_bulle).setBackgroundResource(R.drawable.bulle_jaune);
            tv_bulle_letter_vehicle.setTextColor(getResources().getColor(R.color.font_black));
            tv_bulle_title_vehicle.setTextColor(getResources().getColor(R.color.font_black));
        }

        navigationBar.setTitleStepNavigation(
                getString(R.string.home_observation_navigation_bar, // titre
                        vehicleInfo.getSide(), // immat
                        vehicleInfo.getDisplayName()
                        ));
        tv_bulle_letter_vehicle.setText(bulleLetterText);

        TextView tv_vehicle_message = (TextView) findViewById(R.id.tv_vehicle_message);

        tv_vehicle_message.setText(message);
    }

    private void goToNextStep() {

        // Ignores further taps while a submission is already in progress.
        if (progressVisible) {
            return;
        }

        if (validator.validate()) {
            String value = et_information_observation_input.getText().toString();
            vehicleInfo.setDamageDescription(value);

            // Coming from vehicle A in mode 2, the same screen opens again for vehicle B. Any
            // other case sends the report.
            if ((vehicleCode == 1000) && (ReportSession.getInstance().getDriverMode() == 2)) {
                Intent intent = new Intent(this, InformationObservationActivityWithListener.class);
                intent.putExtra("vehicle", 2000);
                startActivity(intent);
            } else {
                // On envoie le constat au serveur, puis on passe à l'écran
                // de résumé.
            	showProgressBar();
            	
                ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
                    
                    @Override
                    public void onSuccess() {
                        
                        // Observation blocks are sent in both branches, before the report is
                        // closed or the summary is opened.
                        ReportSyncManager.getInstance().sendObservationBlocs();
                        
                        // On appelle le webservice qui clôture le constat.
                        if (ReportSession.getInstance().getDriverMode() == 3) {
                        	
                            // In mode 3 the report is closed through listenerCloseConstat, and
                            // handler message 2 carries a text naming the other driver. Label "A"
                            // names the driver of side B; any other label names the driver of side
                            // A.
                            ReportSyncManager.getInstance().sendEndStep(FormStep.OBSERVATIONS, listenerCloseConstat, true);
                            
                            String driverName;
                            Bundle bundle = new Bundle();
                            VehicleInfo otherVehicleInfos = ReportSession.getInstance().getOwnSide().equals("A") ? ReportSession.getInstance().getSideB() : ReportSession
                                    .getInstance().getSideA();
                            driverName = otherVehicleInfos.getFirstName() + " " + otherVehicleInfos.getLastName();
                            bundle.putString("message", getString(R.string.dialog_progressdialog_synchronize_other_driver_message_observation, driverName));
                            Message msg = messageHandler.obtainMessage(2);
                            msg.setData(bundle);
                            messageHandler.sendMessage(msg);
                            
                        }
                        else {                            
                            Intent intent = new Intent(InformationObservationActivityWithListener.this, HomeSummaryActivityWithListener.class);
                            startActivity(intent);                            
                        }
                        
                        // Message -1 is sent after either branch, and message 1 is sent when the
                        // connection check fails.
                        messageHandler.sendEmptyMessage(-1);
                        
                    }
                    
                    @Override
                    public void onFailure() {
                    	
                    	messageHandler.sendEmptyMessage(1);
                    	
                    }
                });
            }
        }
    }

    // CALL BACK METHODS
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        // BOUTON SUIVANT
        case R.id.bt_bottom_navigation_next:

            goToNextStep();

            break;
        // BOUTON PRECEDENT
        case R.id.bt_bottom_navigation_previous:

            onBackPressed();

            break;
        }

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 4578) {
            Intent intent = new Intent(this, HomeWitnessActivityWithListener.class);
			intent.putExtra("fromActivityMenu", getAnalyticsName());
			startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onSynced() {
		// Each sync callback dismisses the dialog if it is showing. Success starts the summary
		// directly, while a cancel shows the cancel dialog.
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
		startActivity(new Intent(this, HomeSummaryActivityWithListener.class));
	}

	// Vérifie la connexion puis relance la synchronisation
	@Override
	public void onSyncFailed() {
		// With a working connection the blocs are synced again with this listener. Without one it
		// dismisses the dialog and sends handler message 1.
		ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {

			@Override
			public void onSuccess() {
				ReportSyncManager.getInstance().syncBlocsWithCallback(InformationObservationActivityWithListener.this);
			}

			@Override
			public void onFailure() {
				if ((progressDialog != null) && (progressDialog.isShowing())) {
					progressDialog.dismiss();
				}
				messageHandler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public void onReportCancelled() {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
		showCancelDialog();
	}

    @Override
    public void onBackPressed() {
        // In mode 3 back is ignored entirely. Elsewhere the screen closes and any non-blank text
        // is kept in vehicleInfo.
        if (ReportSession.getInstance().getDriverMode() != 3) {
            super.onBackPressed();
            saveObservation();
        }
    }


}
