/*
 * Base screen for the per-vehicle steps. onCreate reads the "vehicle" extra and binds the matching
 * side of the shared ReportSession report to the vehicle field. Subclasses then call
 * setContentView and updateBubble to paint the side's bubble and step title. The options menu
 * picks one of two menu resources by driver mode and can add an item that opens the witness home
 * screen.
 */
package com.landevia.econstat.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;

import unnamed.ReportSession;
import unnamed.VehicleInfo;

public abstract class AbstractVehicleActivityWithListener extends TitleWithNavigationBarActivityWithListener {
	
	/** The "vehicle" extra: 1000 for side A, 2000 for side B. */
	protected int vehicleCode;
	/**
	 * The session side picked by vehicleCode; stays null when the extra is missing or holds any
	 * other code.
	 */
	protected VehicleInfo vehicle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The body runs only when goHomeIfNotStarted returns false; subclasses repeat the same
		// check before reading vehicle.
		if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {
			// Check the vehicle : A or B
			Intent intent = getIntent();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null && !extras.isEmpty()) {
					// A missing key yields 0, which matches neither branch below and leaves
					// vehicle null.
					vehicleCode = intent.getExtras().getInt("vehicle", 0);
					
					if (vehicleCode == 1000) {
						vehicle = ReportSession.getInstance().getSideA();
					} else if (vehicleCode == 2000) {
						vehicle = ReportSession.getInstance().getSideB();
					}
				}
			}
			
			// Action bar
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getResources().getString(R.string.action_bar_name_2_level));
		}
	}
	
	/**
	 * Looks up views in the inflated layout, so it must run after setContentView. It re-reads the
	 * side from the session on each call; side A gets the blue bubble with white text, side B the
	 * yellow one with black text, and any other code leaves letter empty and vehicle unchanged.
	 */
	protected void updateBubble(String message) {
		TextView tvBulleTitle = (TextView)findViewById(R.id.tv_bulle_title_vehicle);
		TextView tvBulleLetter = (TextView)findViewById(R.id.tv_bulle_letter_vehicle);
		String letter = "";
		
		if (vehicleCode == 1000) {
			letter = "A";
			vehicle = ReportSession.getInstance().getSideA();
			findViewById(R.id.ll_vehicle_bulle).setBackgroundResource(R.drawable.bulle_bleu);
			tvBulleLetter.setTextColor(getResources().getColor(R.color.font_white));
			tvBulleTitle.setTextColor(getResources().getColor(R.color.font_white));
		} else if (vehicleCode == 2000) {
			letter = "B";
			vehicle = ReportSession.getInstance().getSideB();
			findViewById(R.id.ll_vehicle_bulle).setBackgroundResource(R.drawable.bulle_jaune);
			tvBulleLetter.setTextColor(getResources().getColor(R.color.font_black));
			tvBulleTitle.setTextColor(getResources().getColor(R.color.font_black));
		}
		
		// Driver name wins when both names are set, then the number plate. With neither, the step title
		// is left unchanged.
		if (vehicle.getLastName() != null && vehicle.getFirstName() != null) {
			navigationBar.setTitleStepNavigation(this.getString(R.string.navigation_bar_title_vehicle, letter, vehicle.getDisplayName()));
		} else if (vehicle.getNumberPlate() != null) {
			navigationBar.setTitleStepNavigation(this.getString(R.string.navigation_bar_title_vehicle, letter, vehicle.getNumberPlate()));
		}	
		
		tvBulleLetter.setText(letter);
		((TextView)findViewById(R.id.tv_vehicle_message)).setText(message);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// Level 2 is set after the parent's setContentView, and only when a navigation bar is
		// present.
		if (navigationBar != null) 
			navigationBar.setLevelNavigation(2);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		if (ReportSession.getInstance().getDriverMode() == 4) {
			getMenuInflater().inflate(R.menu.demo_menu, menu);
		} else {
			getMenuInflater().inflate(R.menu.general_menu, menu);
		}
		// Item 4578 is added for every driver mode except 3, with order 20 and only in the
		// overflow; onOptionsItemSelected matches the same id.
		if (ReportSession.getInstance().getDriverMode() != 3) {
			menu.add(0,4578,20,R.string.action_witness).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 4578) {
			Intent witnessIntent = new Intent(this, HomeWitnessActivityWithListener.class);
			// The witness screen receives this screen's analytics name under fromActivityMenu.
			witnessIntent.putExtra("fromActivityMenu", getAnalyticsName());
			startActivity(witnessIntent);
		}
		
		// Delegates to the parent for every item, including 4578 after the witness screen is
		// started.
		return super.onOptionsItemSelected(item);
	}
}
