/*
 * Lists the report sections the user can reopen for editing and sends the user to the screen for
 * the chosen one. loadOptions fills the options list before the adapter is built. Each
 * StreetListItem carries a fixed id from 0 to 6, and the click listener switches on that id. On a
 * click the listener logs an analytics event for the driver mode, and a second event for the
 * chosen section only in modes 1 and 2. It then clears the session's initialized flag, marks the
 * intent with COME_FROM_MODIFICATION, starts the target screen and finishes itself. The next
 * button acts as cancel: it calls onBackPressed with a right-slide transition.
 */
package com.landevia.econstat.activity.summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;
import com.landevia.econstat.activity.accident.AccidentCircumstancesActivityWithListener;
import com.landevia.econstat.activity.accident.AccidentSelectSketchTypeActivityWithListener;
import com.landevia.econstat.activity.insurance.HomeInsuranceActivityWithListener;
import com.landevia.econstat.activity.observation.InformationObservationActivityWithListener;
import com.landevia.econstat.activity.vehicle.VehicleInsuredIdentityActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.ModificationPanelAdapter;
import unnamed.ReportSession;
import unnamed.StreetListItem;

/**
 * This Activity allows the user to choose the option he want to modify thanks to a list
 */
public class SummaryModificationActivityWithListener extends TitleWithNavigationBarActivityWithListener implements View.OnClickListener, View.OnTouchListener {

    /**
     * Built by loadOptions in onCreate. The same list is given to the adapter and read by position
     * in the click listener, so the position and the id stay in step.
     */
    private ArrayList<StreetListItem> options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportSession rs = ReportSession.getInstance();
        if (!rs.goHomeIfNotStarted(this)) {
            setAnalyticsName(getString(R.string.google_analytics_screen_name_modification_summary));
            setContentView(R.layout.activity_summary_modification);

            // This screen sets its own slide here because shouldAnimateTransition returns false.
            overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);

            View bottomNavigation = findViewById(R.id.bottom_navigation);
            Button next = (Button) bottomNavigation.findViewById(R.id.bt_bottom_navigation_next);
            Button previous = (Button) bottomNavigation.findViewById(R.id.bt_bottom_navigation_previous);

            // Only one bottom button is used. previous is hidden, and next is relabelled as cancel
            // with its drawables removed.
            previous.setVisibility(View.GONE);
            next.setText(R.string.home_summary_modification_activity_message_condition_btn_cancel);
            next.setCompoundDrawables(null, null, null, null);


            ListView lv = (ListView) findViewById(R.id.lv_summary_modification);

            // This must run before the adapter is created, or the adapter would receive a null
            // list.
            loadOptions();
            ModificationPanelAdapter adapter = new ModificationPanelAdapter(this, options);
            lv.setAdapter(adapter);

            next.setOnClickListener(this);
            previous.setOnClickListener(this);

            actionBar.setTitle(getResources().getString(R.string.action_bar_name_6_level));
            actionBar.setDisplayShowHomeEnabled(false);

            /********** Information panel  **********/
            navigationBar.setLevelNavigation(6);
            navigationBar.setTitleStepNavigation(getResources().getString(R.string.home_summary_modification_activity_action_bar_title));

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String label = null;
                    Intent intent = null;
                    //Log GA
                    //1 - Catégorie d'événement : Observation sur les volets du constat modifiés
                    String category = getString(R.string.google_analytics_category_usage);
                    //2 - Action de l'événement : Modification du mode du constat
                    String action = getString(R.string.google_analytics_action_mode_constat_modifie);
                    //3 - Etiquette de l'événement  : Constat 1 véhicule, Constat 2 véhicules ou constat bi-smartphone
                    String modeLabel = null;
                    // The mode is read once here and used for both analytics events.
                    int mode = ReportSession.getInstance().getDriverMode();
                    // Any mode outside 1 to 3, such as 4, leaves modeLabel null, so the mode event
                    // is not logged.
                    switch (mode) {
                        case 1:
                            modeLabel = getString(R.string.google_analytics_label_mode_constat_1_vehicule);
                            break;
                        case 2:
                            modeLabel = getString(R.string.google_analytics_label_mode_constat_2_vehicules);
                            break;
                        case 3:
                            modeLabel = getString(R.string.google_analytics_label_mode_constat_bi_smartphone);
                            break;
                    }
                    if (modeLabel != null) {
                        AnalyticsTracker.getInstance().logEvent(category, action, modeLabel);
                    }

                    // The switch uses the item id, not the position. Example: when side B has no
                    // contract number, option 2 is absent, so position 2 holds id 3 and opens the
                    // circumstances screen.
                    switch (options.get(position).getId()) {
                        case 0:
                            //Log Analytics
                            label = getString(R.string.google_analytics_label_modifier_option_assurance);

                            intent = new Intent(SummaryModificationActivityWithListener.this, HomeInsuranceActivityWithListener.class);
                            // The insurance screen receives the current driver mode as the "mode"
                            // extra.
                            intent.putExtra("mode", ReportSession.getInstance().getDriverMode());
                            break;
                        case 1:
                            //Log Analytics
                            label = getString(R.string.google_analytics_label_modifier_option_info_A);

                            intent = new Intent(SummaryModificationActivityWithListener.this, VehicleInsuredIdentityActivityWithListener.class);
                            // 1000 is the value the validation screen sends when the own side
                            // is "A"; 2000 below is the value it sends otherwise in mode 3.
                            intent.putExtra("vehicle", 1000);
                            break;
                        case 2:
                            //Log Analytics
                            label = getString(R.string.google_analytics_label_modifier_option_info_B);

                            intent = new Intent(SummaryModificationActivityWithListener.this, VehicleInsuredIdentityActivityWithListener.class);
                            intent.putExtra("vehicle", 2000);
                            break;
                        case 3:
                            //Log Analytics
                            label = getString(R.string.google_analytics_label_modifier_option_accident_description);

                            intent = new Intent(SummaryModificationActivityWithListener.this, AccidentCircumstancesActivityWithListener.class);
                            break;
                        case 4:
                            //Log Analytics
                            label = getString(R.string.google_analytics_label_modifier_option_accident_sketch);

                            // Id 4 opens the sketch-type selection rather than a sketch directly.
                            intent = new Intent(SummaryModificationActivityWithListener.this, AccidentSelectSketchTypeActivityWithListener.class);
                            break;
                        case 5:
                            //Log Analytics
                            label = getString(R.string.google_analytics_label_modifier_option_observations);

                            intent = new Intent(SummaryModificationActivityWithListener.this, InformationObservationActivityWithListener.class);
                            // Observations always get vehicle 1000, whatever the mode or own side.
                            intent.putExtra("vehicle", 1000);
                            break;
                        case 6:
                            //Log Analytics
                            label = getString(R.string.google_analytics_label_modifier_option_witness);

                            intent = new Intent(SummaryModificationActivityWithListener.this, HomeWitnessActivityWithListener.class);
                            // The witness screen gets this screen's analytics name under the same
                            // key the summary menu uses.
                            intent.putExtra("fromActivityMenu", getAnalyticsName());
                            break;
                    }
                    //envoi de la balise : ne pas envoyer si on fait une modification après avoir sorti le smartphone
                    if (label != null && (mode == 1 || mode == 2)) {
                        AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage), getString(R.string.google_analytics_action_modifier_etape), label);
                    }
                    // Ids 0 to 6 each set an intent, so intent is null only for an id outside that
                    // range, and then the tap does nothing.
                    if (intent != null) {
                        // The initialized flag is cleared before leaving. Because finish()
                        // follows, this list is not on the back stack when the section screen is
                        // shown.
                        ReportSession.getInstance().setInitialized(false);
                        intent.putExtra("COME_FROM_MODIFICATION", true);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            disablePermanentMenuKey();
        }
    }

    /**
     * Left empty, so changes to whether back is allowed have no effect on this screen.
     */
    @Override
    public void onAllowBackChanged(boolean enabled) {

    }

    @Override
    public boolean shouldAnimateTransition() {
        // No slide on open or back: onCreate and the cancel button set their own transitions.
        return false;
    }

    /**
     * Builds the list in the order 0, 1, optional 2, then 3 to 6, giving 6 or 7 items. Id 2 is
     * added only when side B exists and has a non-null contract number.
     */
    void loadOptions() {
        options = new ArrayList<>();
        options.add(new StreetListItem(0, getString(R.string.home_summary_activity_dialog_update_option_ass)));
        options.add(new StreetListItem(1, getString(R.string.home_summary_activity_dialog_update_option_info_A)));
        // Display option modifier info B if the second vehicle is set.
        if (ReportSession.getInstance().getSideB() != null && ReportSession.getInstance().getSideB().getContractNumber() != null) {
            options.add(new StreetListItem(2, getString(R.string.home_summary_activity_dialog_update_option_info_B)));
        }
        options.add(new StreetListItem(3, getString(R.string.home_summary_activity_dialog_update_option_accident_description)));
        options.add(new StreetListItem(4, getString(R.string.home_summary_activity_dialog_update_option_accident_sketch)));
        options.add(new StreetListItem(5, getString(R.string.home_summary_activity_dialog_update_option_observations)));
        options.add(new StreetListItem(6, getString(R.string.home_summary_activity_dialog_update_option_witness)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bottom_navigation_next:
                // The inherited back handling runs first, and then the right-slide transition
                // replaces its animation.
                onBackPressed();
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false consumes nothing.
        return false;
    }
}
