/*
 * Shows a read-only summary of the circumstances ticked for vehicle A and, depending on the
 * session's driver mode, vehicle B, then sends them and moves to the date and time screen.
 * onCreate takes the parties from ReportSession. buildAllCircumstances or buildCircumstanceItems
 * turns the accident's checked-case maps into adapter items, and the list gets its adapter only
 * when at least one item was built. Each side's items start with a VehicleItem header carrying the
 * letter and the party's display name, followed by one item per circumstance mapped to true.
 */
package com.landevia.econstat.activity.accident;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.landevia.econstat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CircumstanceListAdapter;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.VehicleInfo;

public class AccidentCircumstanceValidateActivityWithListener extends AbstractAccidentActivityWithListener implements View.OnClickListener {

    // Constant
    private static final int UNKNOWN_DRIVER = 0;
    private static final int SINGLE_CAR = 1;
    private static final int MULTIPLE_VEHICLE = 4;
    /**
     * Both bases are passed as the side argument to buildCircumstanceItems, which picks its map
     * and header letter from them and hands the value on to VehicleItem; any other value yields an
     * empty list with no header.
     */
    private static final int SIDE_A_CIRCUMSTANCE_RADIO_ID_BASE = 1000;
    private static final int SIDE_B_CIRCUMSTANCE_RADIO_ID_BASE = 2000;


    // Members
    private VehicleInfo partyA = null;
    /**
     * Stays null unless the driver mode loads side B; onCreate uses it being non-null to decide
     * whether side B items are built.
     */
    private VehicleInfo partyB = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }

        setAnalyticsName(getString(R.string.google_analytics_screen_name_circumstance_validity));

        // Layout
        setContentView(R.layout.activity_accident_circumstance_validate);

        // vehicleNumber ends equal to the driver mode in every case, since the default is the same
        // 0 that the check skips.
        int vehicleNumber = UNKNOWN_DRIVER;

        if (ReportSession.getInstance().getDriverMode() != UNKNOWN_DRIVER) {
            vehicleNumber = ReportSession.getInstance().getDriverMode();
        }

        // Displays the right list of circumstances
        CircumstanceListAdapter circumstanceAdapter = new CircumstanceListAdapter(this);

        // A driver mode of 1 or 4 loads only side A. Any other value, including 0, also loads
        // side B.
        if ((vehicleNumber == MULTIPLE_VEHICLE) || (vehicleNumber == SINGLE_CAR)) {
            partyA = ReportSession.getInstance().getSideA();
        } else {
            partyA = ReportSession.getInstance().getSideA();
            partyB = ReportSession.getInstance().getSideB();
        }

        // UI Elements
        Button btnNext = (Button) findViewById(R.id.bt_bottom_navigation_next);
        Button btnBack = (Button) findViewById(R.id.bt_bottom_navigation_previous);
        ListView circumstanceList = (ListView) findViewById(R.id.lv_accident_circumstances_validate_circumstances_driver);

        // OnClickListener
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Circumstances list
        List<CircumstanceListAdapter.ListItem> circumstances = new ArrayList<>();

        // With both parties, A's header and items come before B's; with only partyA, side A alone
        // is listed; if partyA is null the list stays empty and the ListView gets no adapter, even
        // when partyB is set.
        if ((partyA != null) && (partyB != null)) {
            circumstances = buildAllCircumstances();
            if (circumstances.size() > 0) {
                circumstanceAdapter.setItems(circumstances);
            }
        } else if (partyA != null) {
            circumstances = buildCircumstanceItems(SIDE_A_CIRCUMSTANCE_RADIO_ID_BASE);
            if (circumstances.size() > 0) {
                circumstanceAdapter.setItems(circumstances);
            }
        }

        // Update UI List
        if (circumstances.size() > 0) {
            circumstanceList.setAdapter(circumstanceAdapter);
        }

        // Call initializations functions
        initTitle();
        initNavigationLevel();
        initSubtitle();
        disablePermanentMenuKey();
    }

    /**
     * Appends side B's list, with its own header, onto the list built for side A and returns that
     * one list.
     */
    private ArrayList<CircumstanceListAdapter.ListItem> buildAllCircumstances() {
        // circumstances A
        ArrayList<CircumstanceListAdapter.ListItem> items = buildCircumstanceItems(SIDE_A_CIRCUMSTANCE_RADIO_ID_BASE);

        // circumstances B
        items.addAll(buildCircumstanceItems(SIDE_B_CIRCUMSTANCE_RADIO_ID_BASE));

        return items;
    }

    /**
     * Side A reads getCheckedCases and countCheckedCases, side B the other-case variants; the
     * matching party must be non-null, since its display name is read for the header.
     */
    private ArrayList<CircumstanceListAdapter.ListItem> buildCircumstanceItems(int side) {
        final StringBuilder builder = new StringBuilder();
        HashMap<String, Boolean> map = null;
        int mapSize = 0;
        ArrayList<CircumstanceListAdapter.ListItem> items = new ArrayList<>();

        // create header
        if (side == SIDE_A_CIRCUMSTANCE_RADIO_ID_BASE) {
            map = accident.getCaseChecks().getCheckedCases();
            // mapSize must equal the number of true entries in map for the last flag below to land
            // on the final listed item.
            mapSize = accident.getCaseChecks().countCheckedCases();
            CircumstanceListAdapter.VehicleItem vehicleItem = new CircumstanceListAdapter.VehicleItem(getString(R.string.information_bulles_vehicle), "A", side, partyA.getDisplayName());
            items.add(vehicleItem);
        } else if (side == SIDE_B_CIRCUMSTANCE_RADIO_ID_BASE) {
            map = accident.getCaseChecks().getCheckedOtherCases();
            mapSize = accident.getCaseChecks().countCheckedOtherCases();
            CircumstanceListAdapter.VehicleItem vehicleItem = new CircumstanceListAdapter.VehicleItem(getString(R.string.information_bulles_vehicle), "B", side, partyB.getDisplayName());
            items.add(vehicleItem);
        }

        // extract circumstances title line from resource
        String circumstanceText = "";
        if(map != null){
            int listedCount = 0;
            // Items follow the map's own iteration order; no sorting is done here.
            for (Map.Entry<String, Boolean> entry : map.entrySet()) {

                // Only entries mapped to true are listed. listedCount counts only these listed
                // entries.
                if(entry.getValue()){
                    if (builder.length() != 0) {
                        builder.append("\n");
                    }

                    // list circumstance
                    final boolean isFirstItem = listedCount == 0;
                    // Example with three true entries and mapSize 3: listedCount 0 gives a
                    // BulletItem flagged first, 1 a TextItem, 2 a BulletItem flagged last; with a
                    // single entry both flags are true on one BulletItem.
                    final boolean isLastItem = listedCount == mapSize - 1;

                    // A key outside the listed set leaves circumstanceText as it was, so that item
                    // repeats the previous entry's text, or is empty if it is the first.
                    if (entry.getKey().equals("0")) {
                        circumstanceText = getString(R.string.accident_circumstances_circumstance_0);
                    } else {
                        if (entry.getKey().equals("1a")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_1a);
                        } else if (entry.getKey().equals("1b")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_1b);
                        } else if (entry.getKey().equals("2a")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_2a);
                        } else if (entry.getKey().equals("2b")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_2b);
                        } else if (entry.getKey().equals("3")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_3);
                        } else if (entry.getKey().equals("4")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_4);
                        } else if (entry.getKey().equals("5")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_5);
                        } else if (entry.getKey().equals("6")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_6);
                        } else if (entry.getKey().equals("7")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_7);
                        } else if (entry.getKey().equals("8")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_8);
                        } else if (entry.getKey().equals("9")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_9);
                        } else if (entry.getKey().equals("10")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_10);
                        } else if (entry.getKey().equals("11")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_11);
                        } else if (entry.getKey().equals("12")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_12);
                        } else if (entry.getKey().equals("13")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_13);
                        } else if (entry.getKey().equals("14")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_14);
                        } else if (entry.getKey().equals("15")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_15);
                        } else if (entry.getKey().equals("16")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_16);
                        } else if (entry.getKey().equals("17a")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_17a);
                        } else if (entry.getKey().equals("17b")) {
                            circumstanceText = getString(R.string.accident_circumstances_circumstance_17b);
                        }
                    }

                    if(isFirstItem || isLastItem){
                        items.add(new CircumstanceListAdapter.BulletItem(circumstanceText, isFirstItem, isLastItem));
                    }else{
                        items.add(new CircumstanceListAdapter.TextItem(circumstanceText));
                    }
                    // Incremented after the item is added, so both flags use the zero-based
                    // position among listed entries only.
                    listedCount++;
                }
            }
        }
        return items;
    }

    @Override
    protected void initTitle() {
        actionBar.setTitle(getResources().getString(R.string.action_bar_name_3_level));
    }

    @Override
    protected void initSubtitle() {
        navigationBar.setTitleStepNavigation(getResources().getString(R.string.accident_circumstances_validation));
    }

    @Override
    protected void initNavigationLevel() {
        navigationBar.setLevelNavigation(3);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;

            case R.id.bt_bottom_navigation_next:

                // The circumstances go to ReportSyncManager before the date screen starts; this
                // click neither waits for nor checks any result.
                ReportSyncManager.getInstance().sendCircumstancesBlocs();

                Intent i = new Intent(this, AccidentDateHourActivityWithListener.class);
                startActivity(i);
                break;

            default:
                break;
        }
    }
}
