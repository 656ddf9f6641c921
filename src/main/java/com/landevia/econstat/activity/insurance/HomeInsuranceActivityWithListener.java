/*
 * Runs the insurance step of a report for up to two vehicles. onCreate reads the mode extra, wires
 * each visible side and fills it either from the shared ReportSession (refreshVehicleView) or from
 * locally stored vehicle, insured and driver records (loadVehicleData). The vehicleAReady and
 * vehicleBReady flags are set by refreshVehicleView or by hiding a side, and updateNextButtonState
 * reads them to enable or disable next. Tapping a side opens InsuranceSelectActivityWithListener,
 * and onActivityResult re-renders that side when the result comes back. Next checks connectivity,
 * sends the insurance and vehicle blocks of the relevant sides through ReportSyncManager, and
 * opens VehicleInsuredIdentityActivityWithListener; in mode 3 that happens from the sync
 * callback's onStart.
 */
package com.landevia.econstat.activity.insurance;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;
import com.landevia.econstat.activity.vehicle.VehicleInsuredIdentityActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;
import com.landevia.econstat.beans.realm.DriverRealm;
import com.landevia.econstat.beans.realm.InsuredRealm;
import com.landevia.econstat.beans.realm.VehicleRealm;

import java.util.List;

import unnamed.FormStep;
import unnamed.InputValidator;
import unnamed.ReportSession;
import unnamed.LocalDataStore;
import unnamed.VehicleInfo;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.AppLog;
import unnamed.DisplayPresets;
import unnamed.AlertDialogBuilder;
import unnamed.ReportSyncManager;
import unnamed.Callbacks;

/**
 * Insurance step home screen for up to two vehicles. Vehicle id 1000 is side A (array index 0) and
 * 2000 is side B (index 1). The "mode" extra picks the sides: 1 and 4 show A only, 2 shows both, 3
 * shows only this device's side, as getOwnSide gives it.
 */
public class HomeInsuranceActivityWithListener extends TitleWithNavigationBarActivityWithListener implements
		View.OnClickListener {

	/**
	 * Both view arrays use index 0 for side A and 1 for side B; onCreate fills them once, and
	 * loadVehicleData and refreshVehicleView read them.
	 */
	private View[] vehicleViews = new View[2];
	private View[] vehicleButtons = new View[2];

	private TextView[] insuranceTexts = new TextView[2];
	private TextView[] numberPlateTexts = new TextView[2];

	private Button nextButton;
	private Button previousButton;
	/**
	 * Copied from the "mode" extra and read by the click, save, menu-free and readiness logic to
	 * decide which sides are shown, clickable and sent.
	 */
	private int mode;
	/**
	 * A side becomes ready when refreshVehicleView finds both plate and insurer filled, or when
	 * onCreate hides it in this mode; these flags are only ever set to true.
	 */
	private boolean vehicleAReady = false;
	private boolean vehicleBReady = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReportSession report = ReportSession.getInstance();
		// When goHomeIfNotStarted returns true, none of the setup below runs and no layout is set.
		if (!report.goHomeIfNotStarted(this)) {
			// Each creation of this screen resets the sync manager's session flag and clears the
			// session's data folder before the views are built.
			ReportSyncManager.getInstance().resetSessionFlag();
			ReportSession.getInstance().clearDataFolder();
			setAnalyticsName(getString(R.string.google_analytics_screen_name_home_insurance));
			setContentView(R.layout.activity_home_insurance);
			navigationBar.setLevelNavigation(1);
			navigationBar.setTitleStepNavigation(getResources().getString(R.string.home_insurance_title));
			actionBar.setDisplayShowHomeEnabled(false);

			actionBar.setTitle(getResources().getString(R.string.action_bar_name_1_level));

			Intent intent = this.getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null && !bundle.isEmpty()) {
					// A mode of 0, stored or defaulted, ends the screen, but finish does not stop
					// this method, so the setup below still runs.
					this.mode = bundle.getInt("mode", 0);
					if (mode == 0) {
						this.finish();
					}
				} else {
					this.finish();
				}
			}

			vehicleViews[0] = this.findViewById(R.id.ll_home_insurance_vehicle_A);
			vehicleButtons[0] = this.findViewById(R.id.rl_home_insurance_btn_A);
			insuranceTexts[0] = (TextView) this.findViewById(R.id.tv_home_insurance_input_insurance_vehicle_A);
			numberPlateTexts[0] = (TextView) this.findViewById(R.id.tv_home_insurance_input_number_plate_vehicle_A);

			vehicleViews[1] = this.findViewById(R.id.ll_home_insurance_vehicle_B);
			vehicleButtons[1] = this.findViewById(R.id.rl_home_insurance_btn_B);
			insuranceTexts[1] = (TextView) this.findViewById(R.id.tv_home_insurance_input_insurance_vehicle_B);
			numberPlateTexts[1] = (TextView) this.findViewById(R.id.tv_home_insurance_input_number_plate_vehicle_B);

			nextButton = (Button) this.findViewById(R.id.bt_bottom_navigation_next);
			previousButton = (Button) this.findViewById(R.id.bt_bottom_navigation_previous);

			previousButton.setOnClickListener(this);
			// Click wiring by mode: 1 and 4 enable only button A; 3 enables only the own side's
			// button and hides previous; any other mode, 2 included, enables both.
			if (mode == 1 || mode == 3 || mode == 4) {
				if (mode == 3) {
					if (report.getOwnSide().equals("A")) {
						vehicleButtons[0].setOnClickListener(this);
					} else {
						vehicleButtons[1].setOnClickListener(this);
					}
					previousButton.setVisibility(View.GONE);
				} else {
					vehicleButtons[0].setOnClickListener(this);
				}
			} else {
				vehicleButtons[0].setOnClickListener(this);
				vehicleButtons[1].setOnClickListener(this);
			}
			nextButton.setOnClickListener(this);

			// Side A is hidden and counted ready only in mode 3 when the own side is not "A";
			// otherwise it is rendered from the session if its insurer is known, else prefilled
			// from local storage.
			String label = report.getOwnSide();
			if (mode == 3 && !label.equals("A")) {
				vehicleViews[0].setVisibility(View.GONE);
				vehicleAReady = true;
			} else {
				if (report.getSideA().isInsurerKnown()) {
					refreshVehicleView(1000);
				} else {
					loadVehicleData(1000);
				}
			}
			// In mode 2, B is only refreshed if insurerKnown and is never prefilled from local
			// storage; that prefill is for mode 3 with label "B".
			if (mode == 2 || (mode == 3 && label.equals("B"))) {
				if (report.getSideB().isInsurerKnown()) {
					refreshVehicleView(2000);
				} else if (mode == 3 && label.equals("B")) {
					loadVehicleData(2000);
				}
			} else {
				// Hidden sides count as ready so next can be enabled with one vehicle; for
				// example, mode 1 hides B here and sets vehicleBReady.
				vehicleViews[1].setVisibility(View.GONE);
				vehicleBReady = true;
			}

			// loadVehicleData sets no ready flag unless it delegates to refreshVehicleView, so the
			// button state is computed here after both sides are processed.
			updateNextButtonState();
			ReportSession.getInstance().setDriverMode(mode);
			disablePermanentMenuKey();
		}
	}

	/**
	 * Prefills one side from local storage. With exactly one stored vehicle it copies it into the
	 * session via fillVehicle and renders it. With several it turns the panel into a choose
	 * prompt. With none but a stored insured or driver it shows a red uncompleted label.
	 * Separately, insured 0 and driver 0, when present, overwrite the session side's insured name
	 * and zip code and the driver's contact fields.
	 */
	private void loadVehicleData(int vehicle) {
		TextView edit = null;
		VehicleInfo selectedVehicle = null;
		int index = 0;
		if (vehicle == 1000) {
			index = 0;
			edit = (TextView) this.findViewById(R.id.tv_home_insurance_edit_A);
			selectedVehicle = ReportSession.getInstance().getSideA();
		} else {
			index = 1;
			edit = (TextView) this.findViewById(R.id.tv_home_insurance_edit_B);
			selectedVehicle = ReportSession.getInstance().getSideB();
		}
		List<VehicleRealm> listVehicles = LocalDataStore.getInstance(this).getAllVehicles();
		InsuredRealm localInsured = LocalDataStore.getInstance(this).getInsured(0);
		DriverRealm localDriver = LocalDataStore.getInstance(this).getDriver(0);
		// Example: two stored vehicles take the choose branch, while zero vehicles with no stored
		// insured or driver leave the panel unchanged.
		if (listVehicles.size() == 1) {
			ReportSession.getInstance().fillVehicle(vehicle, listVehicles.get(0));
			refreshVehicleView(vehicle);
		} else if (listVehicles.size() > 0 || InsuredRealm.containValue(localInsured) || DriverRealm.containValue(localDriver)) {
			edit.setCompoundDrawables(null, null, null, null);
			insuranceTexts[index].setSingleLine(false);
			if (listVehicles.size() > 1) {
				edit.setText(R.string.home_insurance_btn_choose_text);
				insuranceTexts[index].setText(R.string.home_insurance_choose_vehicle);
				vehicleViews[index].setBackgroundColor(this.getResources().getColor(R.color.bg_white));
				vehicleButtons[index].setBackgroundResource(R.drawable.green_button_selector_new);
			} else {

				edit.setText(R.string.home_insurance_btn_modify_text);
				insuranceTexts[index].setText(R.string.home_insurance_uncompleted_value);
				insuranceTexts[index].setTextColor(Color.RED);
				vehicleViews[index].setBackgroundColor(this.getResources().getColor(R.color.bg_grey_insurance_label_input));
				vehicleButtons[index].setBackgroundResource(R.drawable.grey_button_selector_new);
			}
		}

		InsuredRealm insuredRealm = LocalDataStore.getInstance(this).getInsured(0);
		if (insuredRealm != null) {
			String lastName = insuredRealm.getLastName();
			selectedVehicle.setInsuredLastName(lastName);
			// The last name is assigned even when null, but the first name is copied only when a
			// last name exists.
			if (lastName != null) {
				selectedVehicle.setInsuredFirstName(insuredRealm.getFirstName());
			}
			selectedVehicle.setInsuredZipCode(insuredRealm.getZipCode());
		}

		DriverRealm driverRealm = LocalDataStore.getInstance(this).getDriver(0);
		if (driverRealm != null) {
			selectedVehicle.setLastName(driverRealm.getLastName());
			selectedVehicle.setFirstName(driverRealm.getFirstName());
			selectedVehicle.setEmail(driverRealm.getEmail());
			selectedVehicle.setPhone(driverRealm.getPhone());
		}
	}
	
	@Override
	public void onAllowBackChanged(boolean isEnabled) {
		this.previousButton.setEnabled(isEnabled);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// In driver mode 4 the inherited menu is replaced by the demo menu before the info item is
		// added.
		if (ReportSession.getInstance().getDriverMode() == 4) {
			menu.clear();
			getMenuInflater().inflate(R.menu.demo_menu, menu);
		}
		// Ids 1230 and 4578 are matched in onOptionsItemSelected; the witness item is left out in
		// driver mode 3.
		MenuItem item = menu.add(Menu.NONE, 1230, 10, R.string.vehicle_identity_driver_contact_information);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.actionbar_info_home_button_selector_new);
		if (ReportSession.getInstance().getDriverMode() != 3) {
			MenuItem menuItem = menu.add(Menu.NONE, 4578, 20, R.string.action_witness);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent = null;
		switch (id) {
		case 1230:
			showInfoDialog();
			break;
		case 4578:
			intent = new Intent(this, HomeWitnessActivityWithListener.class);
			intent.putExtra("fromActivityMenu", getAnalyticsName());
			this.startActivity(intent);
			break;
		}
		// Both handled items still go on to the superclass, and its return value is returned.
		return super.onOptionsItemSelected(item);
	}

	private void showInfoDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle(getResources().getString(R.string.home_insurance_select_dialog_title)).setTitleColor(getResources().getColor(R.color.font_grey_label))
				.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog)).setMessage(R.string.home_insurance_select_dialog_message)
				.setPositiveButton(R.string.home_insurance_select_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.show();
	}

	/**
	 * The identity screen receives vehicle 2000 only in mode 3 with an own side other than "A";
	 * every other case sends 1000.
	 */
	private void startVehicleIdentity() {
		Intent intent = new Intent(this, VehicleInsuredIdentityActivityWithListener.class);
		String label = ReportSession.getInstance().getOwnSide();
		if (mode == 3 && !label.equals("A")) {
			intent.putExtra("vehicle", 2000);
		} else {
			intent.putExtra("vehicle", 1000);
		}
		messageHandler.sendEmptyMessage(-1);
		this.startActivity(intent);
	}

	/**
	 * The request code routes the result in onActivityResult: 1000 for side A, and 2000 for side B
	 * outside modes 1 and 4. In modes 1 and 4, side B gets code 0 and no vehicle extra, and code 0
	 * matches no case there.
	 */
	private void openInsuranceSelect(int vehicle) {
		Intent intent = new Intent(this, InsuranceSelectActivityWithListener.class);
		int requestCode = 2000;
		if (vehicle == 1000) {
			intent.putExtra("vehicle", 1000);
			requestCode = 1000;
		} else {
			if (mode == 1 || mode == 4) {
				requestCode = 0;
			} else {
				intent.putExtra("vehicle", 2000);
			}
		}
		this.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		// Every click, previous included, is dropped while progressVisible is true.
		if (progressVisible) {
			return;
		}
		int viewId = v.getId();
		switch (viewId) {
		case R.id.bt_bottom_navigation_next:
			synchronizeAndProceed();
			break;
		case R.id.bt_bottom_navigation_previous:
			onBackPressed();
			break;
		case R.id.rl_home_insurance_btn_A:
			openInsuranceSelect(1000);
			break;
		case R.id.rl_home_insurance_btn_B:
			// This guard drops B taps in modes 1 and 4. In mode 2, an uncleared session runs
			// showCguDialog(true) instead of opening the picker.
			if (mode == 1 || mode == 4) {
				return;
			}
			if (mode == 2 && !ReportSession.getInstance().isCleared()) {
				showCguDialog(true);
				break;
			}
			openInsuranceSelect(2000);
			break;
		}
	}

	/**
	 * The progress bar is shown before the connectivity check. On success, mode 3 sends only the
	 * own side's blocks, then the insurance end step with syncCallback, then posts message 2 with
	 * text naming the other side (own "A" gives "B"). Modes 1 and 2 send side A, plus B in mode 2,
	 * and go straight to the identity screen. Mode 4 sends nothing before moving on. A failed
	 * check posts message 1.
	 */
	private void synchronizeAndProceed() {
		showProgressBar();
		ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
			@Override
			public void onSuccess() {
				if (mode == 3) {
					if (ReportSession.getInstance().getOwnSide().equals("A")) {
						saveVehicleData(1000);
					} else {
						saveVehicleData(2000);
					}
					ReportSyncManager.getInstance().sendEndStep(FormStep.ASSURANCE, syncCallback, true);
					Bundle data = new Bundle();
					String other = ReportSession.getInstance().getOwnSide().equals("A") ? "B"
							: "A";
					data.putString("message", getString(R.string.dialog_progressdialog_synchronize_other_driver_message_insurance, other));
					Message message = messageHandler.obtainMessage(2);
					message.setData(data);
					messageHandler.sendMessage(message);
				} else {
					if (mode == 1) {
						saveVehicleData(1000);
					} else if (mode == 2) {
						saveVehicleData(1000);
						saveVehicleData(2000);
					}
					startVehicleIdentity();
				}
			}

			@Override
			public void onFailure() {
				messageHandler.sendEmptyMessage(1);
			}
		});

	}

	/**
	 * Listener for the mode 3 end-step send. Each callback first dismisses a showing progress
	 * dialog. onStart moves to the identity screen, and onFinish shows the cancel dialog. Both
	 * error callbacks show a red Crouton, and only the HTTP error is also logged with its code.
	 */
	private Callbacks.ProgressListener syncCallback = new Callbacks.ProgressListener() {

		@Override
		public void onStart() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			startVehicleIdentity();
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
			Crouton.showText(HomeInsuranceActivityWithListener.this, R.string.select_mode_econstat_dialog_waiting_error_ws, DisplayPresets.redOptions);
		}

		@Override
		public void onStepError(int errorCode) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Crouton.showText(HomeInsuranceActivityWithListener.this, R.string.select_mode_econstat_dialog_waiting_crouton_failed, DisplayPresets.redOptions);
		}
	};

	/**
	 * Sends the insurance block before the vehicle block for the given id, 1000 or 2000.
	 */
	private void saveVehicleData(int vehicle) {
		ReportSyncManager.getInstance().sendInsuranceBloc(vehicle);
		ReportSyncManager.getInstance().sendVehicleBloc(vehicle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK re-renders a side. For request 1845, success opens side B's picker and
		// any other result calls cancelConstat.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				refreshVehicleView(1000);
				break;
			case 1845:
				openInsuranceSelect(2000);
				break;
			case 2000:
				refreshVehicleView(2000);
				break;
			}
		} else {
			if (requestCode == 1845) {
				cancelConstat();
			}
		}
	}

	/**
	 * Renders one side from the session and marks it ready when both parts are filled. If the
	 * report is saved and the side is the own side (driver mode 3) or side A (other modes), or the
	 * insurer is known, the insurer label is shown and the plate must pass isLicensePlate.
	 * Otherwise the plate is shown as is, and the insurer must resolve through findInsurerById.
	 * Example: a known insurer with a null plate shows the empty-plate text and leaves the side
	 * not ready.
	 */
	private void refreshVehicleView(int vehicle) {
		VehicleInfo selectedVehicle = null;
		ImageView tick = null;
		TextView edit = null;
		int index = 0;
		if (vehicle == 1000) {
			selectedVehicle = ReportSession.getInstance().getSideA();
			tick = (ImageView) this.findViewById(R.id.iv_home_insurance_tick_vehicle_A);
			edit = (TextView) this.findViewById(R.id.tv_home_insurance_edit_A);
			index = 0;
		} else {
			selectedVehicle = ReportSession.getInstance().getSideB();
			tick = (ImageView) this.findViewById(R.id.iv_home_insurance_tick_vehicle_B);
			edit = (TextView) this.findViewById(R.id.tv_home_insurance_edit_B);
			index = 1;
		}

		insuranceTexts[index].setTextColor(this.getResources().getColor(R.color.font_black_3e3e4c));
		numberPlateTexts[index].setVisibility(View.VISIBLE);
		insuranceTexts[index].setSingleLine(true);

		boolean vehicleFilled = true;
		boolean insuranceFilled = true;
		if ((ReportSession.getInstance().isSaved() && (ReportSession.getInstance().getDriverMode() == 3 ? ReportSession.getInstance()
				.getOwnSide().equals(selectedVehicle.getSide()) : selectedVehicle.getSide().equals("A")))
				|| selectedVehicle.isInsurerKnown()) {

			insuranceTexts[index].setText(selectedVehicle.getInsurer().getLibelle());

			if (selectedVehicle.getNumberPlate() != null) {
				if (InputValidator.isLicensePlate(selectedVehicle.getNumberPlate())) {
					numberPlateTexts[index].setText(selectedVehicle.getNumberPlate());
				} else {
					numberPlateTexts[index].setText(R.string.home_insurance_input_plate_empty);
					vehicleFilled = false;
				}
			} else {
				numberPlateTexts[index].setText(R.string.home_insurance_input_plate_empty);
				vehicleFilled = false;
			}
		} else {
			numberPlateTexts[index].setText(selectedVehicle.getNumberPlate());
			Assureur insurer = null;
			if (selectedVehicle.getInsurer() != null) {
				insurer = ReportSession.getInstance().findInsurerById(selectedVehicle.getInsurer().getIdentifiant());
			}
			if (insurer == null) {
				insuranceFilled = false;
			} else {
				insuranceTexts[index].setText(selectedVehicle.getInsurer().getLibelle());
			}
		}
		// An incomplete side keeps its earlier styling and ready flag, since nothing here clears
		// them.
		if (vehicleFilled && insuranceFilled) {
			if (vehicle == 1000) {
				vehicleAReady = true;
			} else {
				vehicleBReady = true;
			}
			tick.setVisibility(View.VISIBLE);
			edit.setText(R.string.home_insurance_btn_modify_text);
			edit.setCompoundDrawables(null, null, null, null);
			vehicleViews[index].setBackgroundColor(this.getResources().getColor(R.color.bg_grey_insurance_label_input));
			vehicleButtons[index].setBackgroundResource(R.drawable.grey_button_selector_new);
		}
		updateNextButtonState();
	}

	/**
	 * Modes 1 and 4 need only side A, and every other mode needs both flags; a side hidden in
	 * onCreate already counts as ready. Example: in mode 3 with own side B, A is ready from
	 * onCreate, so next follows B.
	 */
	private void updateNextButtonState() {
		if (mode == 1 || mode == 4) {
			if (vehicleAReady) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		} else {
			if (vehicleAReady && vehicleBReady) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		ReportSession session = ReportSession.getInstance();
		// Back is swallowed while the driver mode is 3.
		if (session.getDriverMode() != 3)
			super.onBackPressed();
	}
}
