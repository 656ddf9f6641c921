/*
 * Vehicle list screen. fillFormFromData, run on the first start and after each change, inflates
 * one row per stored vehicle into a plain LinearLayout. Each row has delete and modify buttons,
 * and the add section is hidden once the maximum is reached. Add, modify and an automatic
 * first-vehicle form are started for result under different request codes, and onActivityResult
 * redraws the list or moves on. Next goes straight to the insured form at slot 0, with no
 * validation on this screen.
 */
package com.landevia.econstat.activity.personaldata;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.landevia.econstat.R;
import com.landevia.econstat.beans.realm.VehicleRealm;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogBuilder;
import unnamed.LocalDataStore;
import unnamed.VehicleListAdapter;

public class PersonalDataListVehiclesActivityWithListener extends AbstractPersonalDataActivityWithListener {

    private LinearLayout vehicleListLayout;
    private LinearLayout addVehicleLayout;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PersonalDataListVehiclesActivityWithListener.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_list_vehicles);

        setAnalyticsName(getString(R.string.google_analytics_screen_name_personal_data_list_vehicle));

        vehicleListLayout = findViewById(R.id.ll_personal_data_list_vehicle);
        addVehicleLayout = findViewById(R.id.ll_personal_data_list_vehicle_add);

        Button addVehicleButton = findViewById(R.id.bt_personal_data_list_vehicle_add_vehicle);
        // Shares the activity's click listener; onClick below picks it out by id.
        addVehicleButton.setOnClickListener(this);

        // No vehicle yet: open the vehicle form directly
        if (LocalDataStore.getInstance(this).getAllVehicles().size() == 0) {
            Intent intent = PersonalDataVehicleActivityWithListener.createIntent(this, 0);
            startActivityForResult(intent, 2001);
        }
    }

    @Override
    void onViewsReady() {

    }

    @Override
    void fillFormFromData() {

        // The adapter gets its own ArrayList rather than the store's collection.
        List<VehicleRealm> vehicleList = new ArrayList<VehicleRealm>();
        vehicleList.addAll(LocalDataStore.getInstance(this).getAllVehicles());

        // Cleared first because this runs again after each result and delete; without it, rows
        // would pile up.
        vehicleListLayout.removeAllViews();

        VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(this, vehicleList);

        for (int index = 0; index < vehicleListAdapter.getCount(); index++) {

            // A null convertView makes the adapter build a new row each time, and each row goes
            // straight into the layout.
            View itemView = vehicleListAdapter.getView(index, null, this.vehicleListLayout);
            Button deleteButton = itemView.findViewById(R.id.bt_item_listview_data_template_delete);
            Button modifyButton = itemView.findViewById(R.id.bt_item_listview_data_template_modify);

            // The row position is captured for the listeners, and it matches the store index
            // because rows follow getAllVehicles order.
            final int fIndex = index;

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteVehicle(fIndex);
                }
            });

            modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = PersonalDataVehicleActivityWithListener.createIntent(PersonalDataListVehiclesActivityWithListener.this, fIndex);
                    startActivityForResult(intent, 2002);
                }
            });

            this.vehicleListLayout.addView(itemView);
        }

        // Uses >=, so any count at or above the limit hides the add section.
        addVehicleLayout.setVisibility(vehicleList.size() >= PersonalDataVehicleActivityWithListener.maxVehicles ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // super covers next and previous; the add button matches neither there.
        super.onClick(view);

        if (view.getId() == R.id.bt_personal_data_list_vehicle_add_vehicle) {
            // The new slot index is the current count; with two vehicles stored, the form opens at
            // index 2.
            Intent intent = PersonalDataVehicleActivityWithListener.createIntent(this, LocalDataStore.getInstance(this).getAllVehicles().size());
            startActivityForResult(intent, 2000);
        }
    }

    @Override
    protected boolean validateAndProceed() {
        // No validators are added on this screen, so next always proceeds.
        Intent intent = PersonalDataInsuredActivityWithListener.createIntent(this, 0);
        startActivity(intent);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2000 is add, 2002 is modify, 2001 is the automatic first-vehicle form, and 2003 is the
        // insured form opened from that chain.
        switch (requestCode) {
            case 2000:
            case 2002: {
                if (resultCode == RESULT_OK) {
                    fillFormFromData();
                }
                break;
            }
            case 2001: {
                if (resultCode == RESULT_OK) {
                    fillFormFromData();
                } else if (resultCode == RESULT_FIRST_USER) {
                    Intent intent = PersonalDataInsuredActivityWithListener.createIntent(this, 0);
                    startActivityForResult(intent, 2003);
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling the first-vehicle form also closes this list.
                    finish();
                }
                break;
            }
            case 2003: {
                Intent intent = PersonalDataVehicleActivityWithListener.createIntent(this, 0);
                startActivityForResult(intent, 2001);
                break;
            }
        }

    }

    private void deleteVehicle(final int index) {

        AlertDialogBuilder builder = new AlertDialogBuilder(this);

        builder.setTitle(getResources().getString(R.string.personal_data_list_delete_dialog_title))
                .setTitleColor(getResources().getColor(R.color.font_grey_label))
                .setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
                .setMessage(getString(R.string.personal_data_list_delete_dialog_message, index + 1))
                .setNegativeButton(R.string.personal_data_list_delete_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.personal_data_list_delete_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ids above the index shift down only when the delete reports success. The
                // list is rebuilt either way, so row positions match the store again.
                if (LocalDataStore.getInstance(PersonalDataListVehiclesActivityWithListener.this).deleteVehicle(index)) {
                    LocalDataStore.getInstance(PersonalDataListVehiclesActivityWithListener.this).decrementVehicleIdsAbove(index);
                }
                dialog.cancel();
                fillFormFromData();
            }
        });

        builder.show();
    }
}
