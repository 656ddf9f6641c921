/*
 * Runs the third step of an accident report on Android, where the user ticks numbered circumstance
 * cases for vehicle A and, in the two-vehicle driver modes, for vehicle B. onCreate binds every
 * radio group and checkbox and fills them from the session's case-check state. Each later change
 * passes through onCheckedChanged or onGroupCheckedChanged. These enforce the rule that case 0
 * excludes all others and ask the user to confirm conflicting pairs. They then call saveState to
 * copy the widgets into circumstanceState and updateNextButton to recompute the next button. The
 * shared restoringState flag mutes both listeners while saved values are pushed into the widgets.
 * The next button opens the validation step only once enough cases are checked.
 */
package com.landevia.econstat.activity.accident;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.widget.DeselectableRadioButton;
import com.landevia.econstat.widget.DeselectableRadioGroup;

import java.util.HashMap;

import unnamed.CaseCheckState;
import unnamed.DisplayPresets;
import unnamed.ReportSession;
import unnamed.AlertDialogBuilder;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * 3rd step on the AccidentFlow : Allows the user to pick circumstances for two
 * vehicles
 *
 */
public class AccidentCircumstancesActivityWithListener extends
        AbstractAccidentActivityWithListener implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DeselectableRadioGroup.CheckedChangeCallback {

    // VEHICLE A V_A_
    private DeselectableRadioGroup vehicleAGroup1;
    /**
     * Together with group 1 above, these groups hold the paired cases: group 1 holds 1a and 1b,
     * group 2 holds 2a and 2b, and group 17 holds 17a and 17b. As radio groups, each keeps at most
     * one of its pair selected at a time.
     */
    private DeselectableRadioGroup vehicleAGroup2;
    private DeselectableRadioGroup vehicleAGroup17;
    /**
     * One checkbox per single case, 0 and 3 to 16. Cases 1, 2 and 17 have no checkbox because they
     * are the radio pairs held in the groups above.
     */
    private CheckBox vehicleA0CheckBox;
    private CheckBox vehicleA3CheckBox;
    private CheckBox vehicleA4CheckBox;
    private CheckBox vehicleA5CheckBox;
    private CheckBox vehicleA6CheckBox;
    private CheckBox vehicleA7CheckBox;
    private CheckBox vehicleA8CheckBox;
    private CheckBox vehicleA9CheckBox;
    private CheckBox vehicleA10CheckBox;
    private CheckBox vehicleA11CheckBox;
    private CheckBox vehicleA12CheckBox;
    private CheckBox vehicleA13CheckBox;
    private CheckBox vehicleA14CheckBox;
    private CheckBox vehicleA15CheckBox;
    private CheckBox vehicleA16CheckBox;

    // VEHICLE B V_B_
    private DeselectableRadioGroup vehicleBGroup1;
    /**
     * The vehicle B groups mirror the A groups. They are bound in every mode, because saveState
     * reads their checked ids even when the B section is hidden.
     */
    private DeselectableRadioGroup vehicleBGroup2;
    private DeselectableRadioGroup vehicleBGroup17;
    /**
     * The vehicle B checkboxes are bound in every mode, even single-vehicle ones, because
     * hideVehicleBSection calls setVisibility on each of them.
     */
    private CheckBox vehicleB0CheckBox;
    private CheckBox vehicleB3CheckBox;
    private CheckBox vehicleB4CheckBox;
    private CheckBox vehicleB5CheckBox;
    private CheckBox vehicleB6CheckBox;
    private CheckBox vehicleB7CheckBox;
    private CheckBox vehicleB8CheckBox;
    private CheckBox vehicleB9CheckBox;
    private CheckBox vehicleB10CheckBox;
    private CheckBox vehicleB11CheckBox;
    private CheckBox vehicleB12CheckBox;
    private CheckBox vehicleB13CheckBox;
    private CheckBox vehicleB14CheckBox;
    private CheckBox vehicleB15CheckBox;
    private CheckBox vehicleB16CheckBox;

    /**
     * State Saving
     */
    private static final HashMap<String, Boolean> savedStates = null;

    /**
     * Copy of the session's driver mode. 2 and 3 are the two-vehicle modes.
     */
    private int circumstanceMode;

    /**
     * Session case-check object taken in onCreate. saveState writes vehicle A keys with putChecked
     * and vehicle B keys with putCheckedOther. updateNextButton and proceedToNext only read its
     * hasCheckedCase and hasCheckedOtherCase results.
     */
    private CaseCheckState circumstanceState;

    /**
     * True only while restoreState runs. Both change listeners return at once when it is set, so
     * widget updates made by the restore trigger no exclusion rules, dialogs or saves. Without it,
     * a saveState mid-restore would record a widget set that is only partly restored.
     */
    private boolean restoringState;

    /**
     * Enabled or disabled only by updateNextButton, from the saved case-check state rather than
     * from the widgets directly.
     */
    private Button nextButton;

    /**
     * Hidden in driver mode 3. In other modes its enabled state follows onAllowBackChanged.
     */
    private Button previousButton;

    /**
     * Receives the user's answer from showConfirmDialog: true for the valid button, false for
     * cancel. Every caller in this class feeds that value straight into setChecked on the widget
     * the user just checked, so cancel undoes the check and confirm leaves it checked.
     */
    interface ConfirmCallback {
        void onConfirm(Boolean checked);
    }

    /**
     * Order matters here. The layout must be set before any findViewById. circumstanceMode must be
     * set before restoreSelections, which uses it to decide whether vehicle B is shown and
     * listened to. The restore must come before updateNextButton, so the button reflects the
     * loaded state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the session has not started, this call returns true and onCreate stops before any
        // layout, widget or listener is set up.
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }

        setAnalyticsName(getString(R.string.google_analytics_screen_name_circumstance));

        setContentView(R.layout.activity_accident_circumstances);

        // The same object is kept for the activity's lifetime. restoreSelections tests
        // getCaseChecks for null separately before it reads the saved maps.
        circumstanceState = accident.getCaseChecks();

        nextButton = (Button) findViewById(R.id.bt_bottom_navigation_next);
        previousButton = (Button) findViewById(R.id.bt_bottom_navigation_previous);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        // Mode 3 hides the previous button. onBackPressed ignores back in the same mode, so that
        // step cannot be left backwards.
        if (ReportSession.getInstance().getDriverMode() == 3) {
            previousButton.setVisibility(View.GONE);
        }

        // retrieve the circumstance mode
        circumstanceMode = 0;
        // The mode is the session's driver mode, with 0 kept as 0. Modes 0, 1 and 4 show vehicle
        // A only; 2 and 3 show both vehicles.
        if (ReportSession.getInstance().getDriverMode() != 0) {
            circumstanceMode = ReportSession.getInstance().getDriverMode();
        }

        // Binds and listens to all widgets, restores vehicle A and, in two-vehicle modes, vehicle
        // B, or else hides the B section.
        restoreSelections();

        initTitle();
        initSubtitle();
        initNavigationLevel();
        updateNextButton();
        disablePermanentMenuKey();
    }

    /**
     * Mirrors the base activity's back permission onto the previous button, so the on-screen
     * button is disabled whenever back is disallowed.
     */
    @Override
    public void onAllowBackChanged(boolean enabled) {
        previousButton.setEnabled(enabled);
    }

    /**
     * Applies a saved value to one radio button only when the map holds its key. An absent key
     * leaves the button as the layout or an earlier step set it.
     */
    private void restoreRadioButton(HashMap<String, Boolean> states,
                                    String codeName, int id) {
        if (states.containsKey(codeName)) {
            ((DeselectableRadioButton) findViewById(id)).setChecked(states
                    .get(codeName));
        }
    }

    /**
     * Same rule as restoreRadioButton, but for a checkbox: only keys present in the map change the
     * widget.
     */
    private void restoreCheckBox(HashMap<String, Boolean> states,
                                 String codeName, int id) {
        if (states.containsKey(codeName)) {
            ((CheckBox) findViewById(id)).setChecked(states.get(codeName));
        }
    }

    /**
     * Builds the whole screen state. It picks the source maps, binds all A and B widgets, attaches
     * listeners, and restores A then B, or hides B in modes 0, 1 and 4. Binding comes before
     * listening and hiding, because both dereference the bound fields.
     */
    private void restoreSelections() {

        // Both maps start as savedStates, which is null. They stay null unless selectStateMap
        // finds a non-empty session map, and a null map makes restoreState change nothing.
        HashMap<String, Boolean> stateA = savedStates;
        HashMap<String, Boolean> stateB = savedStates;

        if (accident.getCaseChecks() != null) {
            stateA = selectStateMap(stateA, 1000);
            stateB = selectStateMap(stateB, 2000);
        }

        // Vehicule A
        bindVehicleAGroups();
        // Vehicle B groups are bound in every mode, because saveState and hideVehicleBSection both
        // use them.
        bindVehicleBGroups();

        // Listeners are attached before restoreState runs. The restoringState flag is what keeps
        // the restore from firing them.
        listenVehicleAGroups();

        // The two-vehicle test is any mode other than 0, 1 and 4. Only then do vehicle B's group
        // listeners get attached.
        if (circumstanceMode != 1
                && circumstanceMode != 0
                && circumstanceMode != 4) {
            listenVehicleBGroups();
        }
        bindVehicleACheckBoxes();
        // Vehicle B checkboxes are bound before the possible hide below, which calls setVisibility
        // on each of them.
        bindVehicleBCheckBoxes();

        listenVehicleACheckBoxes();
        // The filter 1000 selects vehicle A's widget ids inside restoreState.
        restoreState(stateA, 1000);

        // Vehicle B
        if (circumstanceMode != 1
                && circumstanceMode != 0
                && circumstanceMode != 4) {
            // The filter 2000, being anything other than 1000, selects vehicle B's widget ids.
            listenVehicleBCheckBoxes();
            restoreState(stateB, 2000);
        } else {
            // In single-vehicle modes, B's checkbox listeners are never attached, so the hidden B
            // widgets can trigger no saves or rules.
            hideVehicleBSection();
        }
    }

    /**
     * Returns the session map for the vehicle when it is non-empty, otherwise the map passed in. A
     * filter of 1000 reads getCheckedCases, and any other value reads getCheckedOtherCases. For
     * example, a filter of 2000 with an empty other-cases map returns the incoming state
     * unchanged, which is null here.
     */
    private HashMap<String, Boolean> selectStateMap(
            HashMap<String, Boolean> state, int vehiculeFilter) {
        if (vehiculeFilter == 1000) {
            if (accident.getCaseChecks().getCheckedCases().size() > 0) {
                state = accident.getCaseChecks().getCheckedCases();
            }
        } else {
            if (accident.getCaseChecks().getCheckedOtherCases().size() > 0) {
                state = accident.getCaseChecks().getCheckedOtherCases();
            }
        }
        return state;
    }

    private void bindVehicleBGroups() {
        vehicleBGroup1 = (DeselectableRadioGroup) findViewById(R.id.rg_accident_circumstances_v_B_1);
        vehicleBGroup2 = (DeselectableRadioGroup) findViewById(R.id.rg_accident_circumstances_v_B_2);
        vehicleBGroup17 = (DeselectableRadioGroup) findViewById(R.id.rg_accident_circumstances_v_B_17);
    }

    private void bindVehicleAGroups() {

        vehicleAGroup1 = (DeselectableRadioGroup) findViewById(R.id.rg_accident_circumstances_v_A_1);
        vehicleAGroup2 = (DeselectableRadioGroup) findViewById(R.id.rg_accident_circumstances_v_A_2);
        vehicleAGroup17 = (DeselectableRadioGroup) findViewById(R.id.rg_accident_circumstances_v_A_17);
    }

    private void listenVehicleAGroups() {
        vehicleAGroup1.setOnCheckedChangeListener(this);
        vehicleAGroup2.setOnCheckedChangeListener(this);
        vehicleAGroup17.setOnCheckedChangeListener(this);
    }

    private void listenVehicleBGroups() {
        vehicleBGroup2.setOnCheckedChangeListener(this);
        vehicleBGroup1.setOnCheckedChangeListener(this);
        vehicleBGroup17.setOnCheckedChangeListener(this);
    }

    /**
     * Hides the B container, its title and every B group and checkbox. Only visibility changes, so
     * the fields stay bound and can still be read by saveState.
     */
    private void hideVehicleBSection() {
        View v = findViewById(R.id.v_accident_circumstance_B);
        TextView title = (TextView) findViewById(R.id.tv_accident_circumstance_title_B);

        v.setVisibility(View.GONE);
        title.setVisibility(View.GONE);

        vehicleBGroup1.setVisibility(View.GONE);
        vehicleBGroup2.setVisibility(View.GONE);
        vehicleBGroup17.setVisibility(View.GONE);
        vehicleB0CheckBox.setVisibility(View.GONE);
        vehicleB3CheckBox.setVisibility(View.GONE);
        vehicleB4CheckBox.setVisibility(View.GONE);
        vehicleB5CheckBox.setVisibility(View.GONE);
        vehicleB6CheckBox.setVisibility(View.GONE);
        vehicleB7CheckBox.setVisibility(View.GONE);
        vehicleB8CheckBox.setVisibility(View.GONE);
        vehicleB9CheckBox.setVisibility(View.GONE);
        vehicleB10CheckBox.setVisibility(View.GONE);
        vehicleB11CheckBox.setVisibility(View.GONE);
        vehicleB12CheckBox.setVisibility(View.GONE);
        vehicleB13CheckBox.setVisibility(View.GONE);
        vehicleB14CheckBox.setVisibility(View.GONE);
        vehicleB15CheckBox.setVisibility(View.GONE);
        vehicleB16CheckBox.setVisibility(View.GONE);
    }

    /**
     * The ids follow the pattern cb_accident_circumstances_v_ plus vehicle letter, underscore and
     * case number. checkBoxIdFor rebuilds them by name at runtime, so renaming a layout id breaks
     * both this binding and the lookups.
     */
    private void bindVehicleBCheckBoxes() {
        vehicleB0CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_0);
        vehicleB3CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_3);
        vehicleB4CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_4);
        vehicleB5CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_5);
        vehicleB6CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_6);
        vehicleB7CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_7);
        vehicleB8CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_8);
        vehicleB9CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_9);
        vehicleB10CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_10);
        vehicleB11CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_11);
        vehicleB12CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_12);
        vehicleB13CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_13);
        vehicleB14CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_14);
        vehicleB15CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_15);
        vehicleB16CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_B_16);
    }

    private void bindVehicleACheckBoxes() {
        vehicleA0CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_0);
        vehicleA3CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_3);
        vehicleA4CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_4);
        vehicleA5CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_5);
        vehicleA6CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_6);
        vehicleA7CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_7);
        vehicleA8CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_8);
        vehicleA9CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_9);
        vehicleA10CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_10);
        vehicleA11CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_11);
        vehicleA12CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_12);
        vehicleA13CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_13);
        vehicleA14CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_14);
        vehicleA15CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_15);
        vehicleA16CheckBox = (CheckBox) findViewById(R.id.cb_accident_circumstances_v_A_16);
    }

    /**
     * Case numbers 1, 2 and 17 have no checkbox here, because the group listeners cover those
     * radio pairs.
     */
    private void listenVehicleBCheckBoxes() {
        vehicleB0CheckBox.setOnCheckedChangeListener(this);

        vehicleB3CheckBox.setOnCheckedChangeListener(this);
        vehicleB4CheckBox.setOnCheckedChangeListener(this);
        vehicleB5CheckBox.setOnCheckedChangeListener(this);
        vehicleB6CheckBox.setOnCheckedChangeListener(this);
        vehicleB7CheckBox.setOnCheckedChangeListener(this);
        vehicleB8CheckBox.setOnCheckedChangeListener(this);
        vehicleB9CheckBox.setOnCheckedChangeListener(this);
        vehicleB10CheckBox.setOnCheckedChangeListener(this);
        vehicleB11CheckBox.setOnCheckedChangeListener(this);
        vehicleB12CheckBox.setOnCheckedChangeListener(this);
        vehicleB13CheckBox.setOnCheckedChangeListener(this);
        vehicleB14CheckBox.setOnCheckedChangeListener(this);
        vehicleB15CheckBox.setOnCheckedChangeListener(this);
        vehicleB16CheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Vehicle A checkbox listeners are attached in every mode, unlike vehicle B's.
     */
    private void listenVehicleACheckBoxes() {
        vehicleA0CheckBox.setOnCheckedChangeListener(this);

        vehicleA3CheckBox.setOnCheckedChangeListener(this);
        vehicleA4CheckBox.setOnCheckedChangeListener(this);
        vehicleA5CheckBox.setOnCheckedChangeListener(this);
        vehicleA6CheckBox.setOnCheckedChangeListener(this);
        vehicleA7CheckBox.setOnCheckedChangeListener(this);
        vehicleA8CheckBox.setOnCheckedChangeListener(this);
        vehicleA9CheckBox.setOnCheckedChangeListener(this);
        vehicleA10CheckBox.setOnCheckedChangeListener(this);
        vehicleA11CheckBox.setOnCheckedChangeListener(this);
        vehicleA12CheckBox.setOnCheckedChangeListener(this);
        vehicleA13CheckBox.setOnCheckedChangeListener(this);
        vehicleA14CheckBox.setOnCheckedChangeListener(this);
        vehicleA15CheckBox.setOnCheckedChangeListener(this);
        vehicleA16CheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Pushes one vehicle's saved map into its widgets under the restoringState guard. A filter of
     * 1000 targets the A ids, and any other positive value targets the B ids. Each key is applied
     * only if present in the map, through restoreRadioButton or restoreCheckBox.
     */
    private void restoreState(HashMap<String, Boolean> stateMap,
                              int vehiculeFilter) {
        restoringState = true;
        // A null map or a filter of zero or less restores nothing, but the flag is still cleared
        // below.
        if (null != stateMap && vehiculeFilter > 0) {

            // 1st step
            restoreRadioButton(
                    stateMap,
                    "1a",
                    vehiculeFilter == 1000 ? R.id.rb_accident_circumstances_v_A_1a
                            : R.id.rb_accident_circumstances_v_B_1a);
            restoreRadioButton(
                    stateMap,
                    "1b",
                    vehiculeFilter == 1000 ? R.id.rb_accident_circumstances_v_A_1b
                            : R.id.rb_accident_circumstances_v_B_1b);

            // 2nd step
            restoreRadioButton(
                    stateMap,
                    "2a",
                    vehiculeFilter == 1000 ? R.id.rb_accident_circumstances_v_A_2a
                            : R.id.rb_accident_circumstances_v_B_2a);
            restoreRadioButton(
                    stateMap,
                    "2b",
                    vehiculeFilter == 1000 ? R.id.rb_accident_circumstances_v_A_2b
                            : R.id.rb_accident_circumstances_v_B_2b);

            restoreCheckBox(
                    stateMap,
                    "3",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_3
                            : R.id.cb_accident_circumstances_v_B_3);
            restoreCheckBox(
                    stateMap,
                    "4",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_4
                            : R.id.cb_accident_circumstances_v_B_4);
            restoreCheckBox(
                    stateMap,
                    "5",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_5
                            : R.id.cb_accident_circumstances_v_B_5);
            restoreCheckBox(
                    stateMap,
                    "6",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_6
                            : R.id.cb_accident_circumstances_v_B_6);
            restoreCheckBox(
                    stateMap,
                    "7",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_7
                            : R.id.cb_accident_circumstances_v_B_7);
            restoreCheckBox(
                    stateMap,
                    "8",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_8
                            : R.id.cb_accident_circumstances_v_B_8);
            restoreCheckBox(
                    stateMap,
                    "9",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_9
                            : R.id.cb_accident_circumstances_v_B_9);
            restoreCheckBox(
                    stateMap,
                    "10",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_10
                            : R.id.cb_accident_circumstances_v_B_10);
            restoreCheckBox(
                    stateMap,
                    "11",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_11
                            : R.id.cb_accident_circumstances_v_B_11);
            restoreCheckBox(
                    stateMap,
                    "12",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_12
                            : R.id.cb_accident_circumstances_v_B_12);
            restoreCheckBox(
                    stateMap,
                    "13",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_13
                            : R.id.cb_accident_circumstances_v_B_13);
            restoreCheckBox(
                    stateMap,
                    "14",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_14
                            : R.id.cb_accident_circumstances_v_B_14);
            restoreCheckBox(
                    stateMap,
                    "15",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_15
                            : R.id.cb_accident_circumstances_v_B_15);
            restoreCheckBox(
                    stateMap,
                    "16",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_16
                            : R.id.cb_accident_circumstances_v_B_16);
            // Case 0 is restored like any other key. With the listeners muted, the rule that case
            // 0 excludes the other cases is not applied, so the widgets show exactly what the map
            // holds.
            restoreCheckBox(
                    stateMap,
                    "0",
                    vehiculeFilter == 1000 ? R.id.cb_accident_circumstances_v_A_0
                            : R.id.cb_accident_circumstances_v_B_0);

            // 3rd step
            restoreRadioButton(
                    stateMap,
                    "17a",
                    vehiculeFilter == 1000 ? R.id.rb_accident_circumstances_v_A_17a
                            : R.id.rb_accident_circumstances_v_B_17a);
            restoreRadioButton(
                    stateMap,
                    "17b",
                    vehiculeFilter == 1000 ? R.id.rb_accident_circumstances_v_A_17b
                            : R.id.rb_accident_circumstances_v_B_17b);

        }
        // Cleared so that later user changes are handled by the listeners again.
        restoringState = false;
    }

    @Override
    protected void initTitle() {
        // Sets the action bar title for this third step of the flow.
        actionBar.setTitle(getResources().getString(R.string.action_bar_name_3_level));

    }

    @Override
    protected void initSubtitle() {
        // Sets the step caption shown in the navigation bar.
        navigationBar.setTitleStepNavigation(getResources().getString(R.string.accident_circumstances_selection));

    }

    @Override
    protected void initNavigationLevel() {
        // Marks the navigation bar at level 3, matching this step's position in the flow.
        navigationBar.setLevelNavigation(3);

    }

    /**
     * Saves first, so the checks below read the widgets as they are now. Both vehicles checked
     * always proceeds. Modes 0, 1 and 4 also proceed with vehicle A alone. Every other mode needs
     * both vehicles and otherwise shows the error toast.
     */
    private void proceedToNext() {
        // Copies the widgets into circumstanceState first, so both checks below read the current
        // selections and the next screen sees them.
        saveState();
        // The target is the validation step. The intent is built before the checks and only
        // started on the success branches.
        Intent intent = new Intent(this, AccidentCircumstanceValidateActivityWithListener.class);

        if (circumstanceState.hasCheckedCase()
                && circumstanceState.hasCheckedOtherCase()) {
            startActivity(intent);
        } else if (circumstanceMode != 1
                && circumstanceMode != 0
                && circumstanceMode != 4) {
            Crouton
                    .showText(this, R.string.accident_circumstances_error_nothing_check, DisplayPresets.redOptions);
        } else {
            if (circumstanceState.hasCheckedCase()) {
                startActivity(intent);
            } else {
                Crouton.showText(this, R.string.accident_circumstances_error_nothing_check, DisplayPresets.redOptions);
            }
        }

    }

    /**
     * Copies every widget into circumstanceState. Vehicle A is always written. Vehicle B is
     * written only in modes 2 and 3. Every key gets an explicit true or false, so a case that is
     * unchecked on screen is stored as false rather than left at an old value.
     */
    private void saveState() {

        // Vehicle A
        int circuA1stStep = vehicleAGroup1.getCheckedRadioButtonId();
        // The B groups are read in every mode. The values are only used inside the mode 2 or 3
        // block below.
        int circuB1stStep = vehicleBGroup1.getCheckedRadioButtonId();

        int circuA2ndStep = vehicleAGroup2.getCheckedRadioButtonId();
        int circuB2ndStep = vehicleBGroup2.getCheckedRadioButtonId();

        // getCheckedRadioButtonId gives -1 when nothing in the group is selected. That matches no
        // button id, so both keys of the pair are stored false. With 1a selected, 1a is true and
        // 1b is false.
        int circuA3rdStep = vehicleAGroup17.getCheckedRadioButtonId();
        int circuB3rdStep = vehicleBGroup17.getCheckedRadioButtonId();


        // Vehicle A
        circumstanceState.putChecked("1a",
                circuA1stStep == R.id.rb_accident_circumstances_v_A_1a);
        circumstanceState.putChecked("1b",
                circuA1stStep == R.id.rb_accident_circumstances_v_A_1b);
        circumstanceState.putChecked("2a",
                circuA2ndStep == R.id.rb_accident_circumstances_v_A_2a);
        circumstanceState.putChecked("2b",
                circuA2ndStep == R.id.rb_accident_circumstances_v_A_2b);

        // Single cases are stored straight from each checkbox's checked state, under the same
        // number as their field name.
        circumstanceState.putChecked("3",
                vehicleA3CheckBox.isChecked());

        circumstanceState.putChecked("4",
                vehicleA4CheckBox.isChecked());
        circumstanceState.putChecked("5",
                vehicleA5CheckBox.isChecked());
        circumstanceState.putChecked("6",
                vehicleA6CheckBox.isChecked());
        circumstanceState.putChecked("7",
                vehicleA7CheckBox.isChecked());
        circumstanceState.putChecked("8",
                vehicleA8CheckBox.isChecked());
        circumstanceState.putChecked("9",
                vehicleA9CheckBox.isChecked());
        circumstanceState.putChecked("10",
                vehicleA10CheckBox.isChecked());
        circumstanceState.putChecked("11",
                vehicleA11CheckBox.isChecked());
        circumstanceState.putChecked("12",
                vehicleA12CheckBox.isChecked());
        circumstanceState.putChecked("13",
                vehicleA13CheckBox.isChecked());
        circumstanceState.putChecked("14",
                vehicleA14CheckBox.isChecked());
        circumstanceState.putChecked("15",
                vehicleA15CheckBox.isChecked());
        circumstanceState.putChecked("16",
                vehicleA16CheckBox.isChecked());
        circumstanceState.putChecked("17a",
                circuA3rdStep == R.id.rb_accident_circumstances_v_A_17a);
        circumstanceState.putChecked("17b",circuA3rdStep == R.id.rb_accident_circumstances_v_A_17b);
        circumstanceState.putChecked("0",
                vehicleA0CheckBox.isChecked());

        // This test is narrower than the display test in restoreSelections, which shows B for any
        // mode other than 0, 1 and 4. B values are saved only for modes 2 and 3.
        if (circumstanceMode == 2
                || circumstanceMode == 3) {
            // Vehicle B
            circumstanceState.putCheckedOther("1a",
                    circuB1stStep == R.id.rb_accident_circumstances_v_B_1a);
            circumstanceState.putCheckedOther("1b",
                    circuB1stStep == R.id.rb_accident_circumstances_v_B_1b);
            circumstanceState.putCheckedOther(
                    "2a",
                    circuB2ndStep == R.id.rb_accident_circumstances_v_B_2a);
            circumstanceState.putCheckedOther(
                    "2b",
                    circuB2ndStep == R.id.rb_accident_circumstances_v_B_2b);

            circumstanceState.putCheckedOther("3",
                    vehicleB3CheckBox.isChecked());
            circumstanceState.putCheckedOther("4",
                    vehicleB4CheckBox.isChecked());
            circumstanceState.putCheckedOther("5",
                    vehicleB5CheckBox.isChecked());
            circumstanceState.putCheckedOther("6",
                    vehicleB6CheckBox.isChecked());
            circumstanceState.putCheckedOther("7",
                    vehicleB7CheckBox.isChecked());
            circumstanceState.putCheckedOther("8",
                    vehicleB8CheckBox.isChecked());
            circumstanceState.putCheckedOther("9",
                    vehicleB9CheckBox.isChecked());
            circumstanceState.putCheckedOther("10",
                    vehicleB10CheckBox.isChecked());
            circumstanceState.putCheckedOther("11",
                    vehicleB11CheckBox.isChecked());
            circumstanceState.putCheckedOther("12",
                    vehicleB12CheckBox.isChecked());
            circumstanceState.putCheckedOther("13",
                    vehicleB13CheckBox.isChecked());
            circumstanceState.putCheckedOther("14",
                    vehicleB14CheckBox.isChecked());
            circumstanceState.putCheckedOther("15",
                    vehicleB15CheckBox.isChecked());
            circumstanceState.putCheckedOther("16",
                    vehicleB16CheckBox.isChecked());
            circumstanceState.putCheckedOther(
                    "17a",
                    circuB3rdStep == R.id.rb_accident_circumstances_v_B_17a);
            circumstanceState.putCheckedOther(
                    "17b",
                    circuB3rdStep == R.id.rb_accident_circumstances_v_B_17b);
            circumstanceState.putCheckedOther("0",
                    vehicleB0CheckBox.isChecked());

        }

    }

    /**
     * Shows a fixed-title dialog whose message is formatted with the two conflicting case labels,
     * the new case first. The result is reported asynchronously: the caller's code after this call
     * runs before the user answers.
     */
    private void showConfirmDialog(int titleId, int otherTitleId,
                                   final ConfirmCallback callback) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        // The two labels fill the message string's format arguments in order: titleId, then
        // otherTitleId.
        builder.setTitle(
                getString(R.string.accident_circumstances_error_dialog_title))
                .setTitleColor(getResources().getColor(R.color.font_grey_label))
                .setDividerColor(
                        getResources().getColor(R.color.first_view_separator_dialog))
                .setMessage(
                        getString(
                                R.string.accident_circumstances_error_inform_dialog_message,
                                getString(titleId), getString(otherTitleId)))
                .setNegativeButton(
                        R.string.accident_circumstances_error_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog is closed before the callback runs. The callback then
                                // sets the new widget's checked state, which re-enters the change
                                // listeners.
                                dialog.cancel();
                                callback.onConfirm(false);
                            }
                        })

                .setPositiveButton(
                        R.string.accident_circumstances_error_dialog_valid,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                callback.onConfirm(true);
                            }
                        });
        // With back and outside taps disabled, the dialog closes only through its two buttons, so
        // the callback runs exactly once per dialog.
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Routes the bottom navigation buttons. Next goes through the checks in proceedToNext, and
     * previous goes through onBackPressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bottom_navigation_next:
                proceedToNext();
                break;

            // Goes through onBackPressed, so the mode 3 rule also applies to this button.
            case R.id.bt_bottom_navigation_previous:
                // Simply act as if the user had requested to go back
                onBackPressed();

                break;
            default:
                break;
        }

    }

    /**
     * Looks up an id by name at runtime. For example, viewTag A and number _3 give
     * cb_accident_circumstances_v_A_3. Resources.getIdentifier returns 0 when no id has that name.
     */
    private int checkBoxIdFor(String viewTag, String number) {
        return getResources().getIdentifier(
                "cb_accident_circumstances_v_" + viewTag + number, "id",
                getPackageName());
    }

    /**
     * Same lookup for the radio groups. For example, A with _1 gives
     * rg_accident_circumstances_v_A_1.
     */
    private int radioGroupIdFor(String viewTag, String number) {
        return getResources().getIdentifier(
                "rg_accident_circumstances_v_" + viewTag + number, "id",
                getPackageName());
    }

    /**
     * Same lookup for the radio buttons. For example, B with _17a gives
     * rb_accident_circumstances_v_B_17a.
     */
    private int radioButtonIdFor(String viewTag, String number) {
        return getResources().getIdentifier(
                "rb_accident_circumstances_v_" + viewTag + number, "id",
                getPackageName());
    }

    /**
     * Handles every checkbox change for either vehicle. The vehicle is chosen from the widget's
     * tag, so one method serves both. When a box is checked, it applies the case 0 exclusion and
     * the conflict confirmations, then saves and refreshes the next button. The setChecked(false)
     * calls made here re-enter this method with isChecked false, and those calls only save and
     * update.
     */
    @Override
    public void onCheckedChanged(CompoundButton aButton, boolean isChecked) {

        // Returns without saving during restoreState, so a partial restore is never written back.
        if (restoringState) {
            return;
        }

        // Unchecking a box skips all rules below but still reaches the save and button update at
        // the end.
        if (isChecked) {

            // The tag must equal the vehicle letter used in the layout ids, for example A. Every
            // id below is rebuilt from it by name.
            String viewTag = aButton.getTag().toString();

            int idGroup1 = radioGroupIdFor(viewTag, "_1");
            int id1a = radioButtonIdFor(viewTag, "_1a");
            int id1b = radioButtonIdFor(viewTag, "_1b");
            int idGroup2 = radioGroupIdFor(viewTag, "_2");
            int id2a = radioButtonIdFor(viewTag, "_2a");
            int id2b = radioButtonIdFor(viewTag, "_2b");
            int id17a = radioButtonIdFor(viewTag, "_17a");
            int id17b = radioButtonIdFor(viewTag, "_17b");
            int idCb3 = checkBoxIdFor(viewTag, "_3");
            int idCb4 = checkBoxIdFor(viewTag, "_4");
            int idCb5 = checkBoxIdFor(viewTag, "_5");
            int idCb8 = checkBoxIdFor(viewTag, "_8");
            int idCb9 = checkBoxIdFor(viewTag, "_9");
            int idCb12 = checkBoxIdFor(viewTag, "_12");
            int idCb13 = checkBoxIdFor(viewTag, "_13");
            int idCb0 = checkBoxIdFor(viewTag, "_0");
            int idCb6 = checkBoxIdFor(viewTag, "_6");
            int idCb7 = checkBoxIdFor(viewTag, "_7");
            int idCb10 = checkBoxIdFor(viewTag, "_10");
            int idCb11 = checkBoxIdFor(viewTag, "_11");
            int idCb14 = checkBoxIdFor(viewTag, "_14");
            int idCb15 = checkBoxIdFor(viewTag, "_15");
            int idCb16 = checkBoxIdFor(viewTag, "_16");

            // checking case 0 unchecks every other case; checking any other case unchecks case 0
            if (aButton.getId() != idCb0) {
                ((CheckBox) findViewById(idCb0)).setChecked(false);
            } else {
                ((DeselectableRadioButton) findViewById(id1a)).setChecked(false);
                ((DeselectableRadioButton) findViewById(id1b)).setChecked(false);
                ((DeselectableRadioButton) findViewById(id2a)).setChecked(false);
                ((DeselectableRadioButton) findViewById(id2b)).setChecked(false);
                ((DeselectableRadioButton) findViewById(id17a)).setChecked(false);
                ((DeselectableRadioButton) findViewById(id17b)).setChecked(false);

                ((CheckBox) findViewById(idCb3)).setChecked(false);
                ((CheckBox) findViewById(idCb4)).setChecked(false);
                ((CheckBox) findViewById(idCb5)).setChecked(false);
                ((CheckBox) findViewById(idCb6)).setChecked(false);
                ((CheckBox) findViewById(idCb7)).setChecked(false);
                ((CheckBox) findViewById(idCb8)).setChecked(false);
                ((CheckBox) findViewById(idCb9)).setChecked(false);
                ((CheckBox) findViewById(idCb10)).setChecked(false);
                ((CheckBox) findViewById(idCb11)).setChecked(false);
                ((CheckBox) findViewById(idCb12)).setChecked(false);
                ((CheckBox) findViewById(idCb13)).setChecked(false);
                ((CheckBox) findViewById(idCb14)).setChecked(false);
                ((CheckBox) findViewById(idCb15)).setChecked(false);
                ((CheckBox) findViewById(idCb16)).setChecked(false);
            }

            // Only the box just checked is tested. Box 3 conflicts with 1a in group 1 or, failing
            // that, with 2a in group 2. When both 1a and 2a are selected, only the 1a dialog is
            // shown.
            if (aButton.getId() == idCb3) {

                if (((DeselectableRadioGroup) findViewById(idGroup1))
                        .getCheckedRadioButtonId() == id1a) {
                    // If the user cancels, box 3 is set back to unchecked. If the user confirms,
                    // it stays checked, and 1a also stays selected.
                    showConfirmDialog(
                            R.string.accident_circumstances_circumstance_3,
                            R.string.accident_circumstances_circumstance_1a,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm(Boolean value) {
                                    ((CheckBox) findViewById(idCb3))
                                            .setChecked(value);

                                }
                            });
                } else if (((DeselectableRadioGroup) findViewById(idGroup2))
                        .getCheckedRadioButtonId() == id2a) {
                    showConfirmDialog(
                            R.string.accident_circumstances_circumstance_3,
                            R.string.accident_circumstances_circumstance_2a,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm(Boolean value) {
                                    ((CheckBox) findViewById(idCb3))
                                            .setChecked(value);
                                }
                            });
                }

            } else if (aButton.getId() == idCb4) {
                // Cases 4 and 5 conflict with each other. The rule is written in both directions,
                // so checking either while the other is checked asks for confirmation.
                if (((CheckBox) findViewById(idCb5)).isChecked()) {
                    showConfirmDialog(
                            R.string.accident_circumstances_circumstance_4,
                            R.string.accident_circumstances_circumstance_5,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm(Boolean value) {
                                    ((CheckBox) findViewById(idCb4))
                                            .setChecked(value);
                                }
                            });
                }
            } else if (aButton.getId() == idCb5) {
                if (((CheckBox) findViewById(idCb4)).isChecked()) {
                    showConfirmDialog(
                            R.string.accident_circumstances_circumstance_5,
                            R.string.accident_circumstances_circumstance_4,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm(Boolean value) {
                                    ((CheckBox) findViewById(idCb5))
                                            .setChecked(value);
                                }
                            });
                }
            } else if (aButton.getId() == idCb8) {
                // Cases 8 and 9 follow the same two-way confirmation as 4 and 5.
                if (((CheckBox) findViewById(idCb9)).isChecked()) {
                    showConfirmDialog(
                            R.string.accident_circumstances_circumstance_8,
                            R.string.accident_circumstances_circumstance_9,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm(Boolean value) {
                                    ((CheckBox) findViewById(idCb8))
                                            .setChecked(value);
                                }
                            });
                }
            } else if (aButton.getId() == idCb9) {
                if (((CheckBox) findViewById(idCb8)).isChecked()) {
                    showConfirmDialog(
                            R.string.accident_circumstances_circumstance_9,
                            R.string.accident_circumstances_circumstance_8,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm(Boolean value) {
                                    ((CheckBox) findViewById(idCb9))
                                            .setChecked(value);
                                }
                            });
                }
            } else if (aButton.getId() == idCb12) {
                // Cases 12 and 13 follow the same two-way confirmation. Checked boxes with no
                // rule, such as 6, 7, 10, 11 and 14 to 16, only clear case 0.
                if (((CheckBox) findViewById(idCb13)).isChecked()) {
                    showConfirmDialog(
                            R.string.accident_circumstances_circumstance_12,
                            R.string.accident_circumstances_circumstance_13,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm(Boolean value) {
                                    ((CheckBox) findViewById(idCb12))
                                            .setChecked(value);
                                }
                            });
                }
            } else if (aButton.getId() == idCb13) {
                if (((CheckBox) findViewById(idCb12)).isChecked()) {
                    showConfirmDialog(
                            R.string.accident_circumstances_circumstance_13,
                            R.string.accident_circumstances_circumstance_12,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm(Boolean value) {
                                    ((CheckBox) findViewById(idCb13))
                                            .setChecked(value);
                                }
                            });
                }
            }
        }
        // This runs even while a dialog is still open, so the newly checked box is saved at once.
        // A later cancel unchecks it, which re-enters this method and saves again.
        saveState();
        updateNextButton();

    }

    /**
     * Handles radio group changes for either vehicle, found through the group's tag. Selecting any
     * radio button unchecks case 0. Selecting 1a or 2a asks for confirmation if the other one, or
     * case 3, is already set. The state is then saved and the next button refreshed.
     */
    @Override
    public void onGroupCheckedChanged(RadioGroup group, int checkedId) {
        if (restoringState) {
            return;
        }

        // -1 means the group has no selection, for example after a deselection. In that case the
        // rules are skipped and only the save and update run.
        if (checkedId != -1) {
            DeselectableRadioButton aRadioButton = (DeselectableRadioButton) findViewById(checkedId);
            // Acts only when the reported button really is checked, so a callback for a button
            // that has been cleared does not reapply the rules.
            if (aRadioButton.isChecked()) {
                // Any radio selection first unchecks the same vehicle's case 0 checkbox, just
                // below, whichever pair it belongs to.
                String viewTag = group.getTag().toString();

                int idGroup1 = radioGroupIdFor(viewTag, "_1");
                int id1a = radioButtonIdFor(viewTag, "_1a");
                int idGroup2 = radioGroupIdFor(viewTag, "_2");
                int id2a = radioButtonIdFor(viewTag, "_2a");
                int idCb3 = checkBoxIdFor(viewTag, "_3");

                ((CheckBox) findViewById(checkBoxIdFor(viewTag, "_0"))).setChecked(false);

                // 1a is tested against 2a first and against case 3 only when 2a is not selected,
                // so at most one dialog appears.
                if (checkedId == id1a) {
                    // check if 2a is checked in group 2
                    if (((DeselectableRadioGroup) findViewById(idGroup2))
                            .getCheckedRadioButtonId() == id2a) {
                        showConfirmDialog(
                                R.string.accident_circumstances_circumstance_1a,
                                R.string.accident_circumstances_circumstance_2a,
                                new ConfirmCallback() {
                                    @Override
                                    public void onConfirm(Boolean value) {
                                        ((DeselectableRadioButton) findViewById(id1a))
                                                .setChecked(value);

                                    }
                                });

                    } else {
                        // The case 3 conflict is checked only when 2a is not selected in group 2.
                        if (((CheckBox) findViewById(idCb3)).isChecked()) {
                            showConfirmDialog(
                                    R.string.accident_circumstances_circumstance_1a,
                                    R.string.accident_circumstances_circumstance_3,
                                    new ConfirmCallback() {
                                        @Override
                                        public void onConfirm(Boolean value) {
                                            ((DeselectableRadioButton) findViewById(id1a))
                                                    .setChecked(value);

                                        }
                                    });
                        }
                    }
                } else if (checkedId == id2a) {
                    // 2a mirrors the 1a rule: it is tested against 1a in group 1 first, then
                    // against case 3.
                    if (((DeselectableRadioGroup) findViewById(idGroup1))
                            .getCheckedRadioButtonId() == id1a) {
                        showConfirmDialog(
                                R.string.accident_circumstances_circumstance_2a,
                                R.string.accident_circumstances_circumstance_1a,
                                new ConfirmCallback() {
                                    @Override
                                    public void onConfirm(Boolean value) {
                                        ((DeselectableRadioButton) findViewById(id2a))
                                                .setChecked(value);

                                    }
                                });

                    } else {
                        if (((CheckBox) findViewById(idCb3)).isChecked()) {
                            showConfirmDialog(
                                    R.string.accident_circumstances_circumstance_2a,
                                    R.string.accident_circumstances_circumstance_3,
                                    new ConfirmCallback() {
                                        @Override
                                        public void onConfirm(Boolean value) {
                                            ((DeselectableRadioButton) findViewById(id2a))
                                                    .setChecked(value);

                                        }
                                    });
                        }
                    }
                }
            }// end if aRadioButton.isChecked()
        }// end if checkedId != -1

        // This runs for every group change not blocked by the restore guard, including cleared
        // selections.
        saveState();
        updateNextButton();

    }

    /**
     * Reads circumstanceState rather than the widgets, so it reflects the last saveState. Modes 0,
     * 1 and 4 need a checked case for vehicle A only. Every other mode needs checked cases for
     * both vehicles.
     */
    private void updateNextButton() {

        if (circumstanceMode == 1
                || circumstanceMode == 0
                || circumstanceMode == 4) {
            // if at least one circumstance is selected for the case vehicle
            if (circumstanceState.hasCheckedCase()) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }

        } else {
            // if one circumstance on the case vehicle and one on vehicle B are
            // selected
            if (circumstanceState.hasCheckedCase()
                    && circumstanceState.hasCheckedOtherCase()) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * In mode 3 back is ignored entirely. Elsewhere the state is saved after
     * super.onBackPressed(), so the widgets are read once more on the way out.
     */
    @Override
    public void onBackPressed() {
        // The state is saved after the base back handling, reading the widgets once more on the
        // way out.
        if (ReportSession.getInstance().getDriverMode() != 3) {
            super.onBackPressed();
            saveState();
        }
    }

}
