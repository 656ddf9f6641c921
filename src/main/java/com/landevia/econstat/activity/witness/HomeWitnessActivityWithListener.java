/*
 * Hub screen of the witness step: it lists the session's witnesses and routes to adding, editing,
 * deleting and the next step. The launching intent sets sourceMenu and mode, which decide the
 * button labels, what previous and next do, and whether back works at all. refreshWitnessList
 * rebuilds every row from the session list. It reruns after a confirmed delete and after the add
 * or edit form returns RESULT_OK. Leaving through next, through previous from the menu or in mode
 * 3, or through back from the menu first calls sendWitnessBloc.
 */
package com.landevia.econstat.activity.witness;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;
import com.landevia.econstat.activity.accident.AccidentCircumstancesActivityWithListener;
import com.landevia.econstat.activity.insurance.HomeInsuranceActivityWithListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.DataListAdapter;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.WitnessInfo;

public class HomeWitnessActivityWithListener extends BaseActivityWithListener implements View.OnClickListener {

    /**
     * Stays 0 unless the extras carry "mode"; the value 3 hides previous, disables back and routes
     * next to the circumstances screen.
     */
    private int mode;
    /**
     * Non-null only when the screen is opened from the menu; it then also serves as the analytics
     * label.
     */
    private String sourceMenu = null;
    private Button btnPrevious;
    private LinearLayout witnessList, witnessAddButton;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Nothing below runs when goHomeIfNotStarted returns true.
        if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {
            setAnalyticsName(getString(R.string.google_analytics_screen_name_home_witness));
            setContentView(R.layout.activity_home_witness);

            witnessList = (LinearLayout)findViewById(R.id.ll_home_witness);
            witnessAddButton = (LinearLayout)findViewById(R.id.ll_home_witness_add);
            RelativeLayout laterButton = (RelativeLayout)findViewById(R.id.rl_home_witness_add_later);
            Button addButton = (Button)findViewById(R.id.bt_home_witness_add_witness);
            btnPrevious = (Button)findViewById(R.id.bt_bottom_navigation_previous);
            Button btnNext = (Button)findViewById(R.id.bt_bottom_navigation_next);

            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (!extras.isEmpty()) {
                        sourceMenu = extras.getString("fromActivityMenu");
                        mode = extras.getInt("mode", 0);
                        // A menu launch hides the later row, relabels previous and next and drops
                        // next's drawables. With neither a menu source nor a nonzero mode the
                        // screen finishes. finish does not return early, so the listeners and the
                        // list are still set up below. Missing or empty extras leave mode 0
                        // without finishing.
                        if (sourceMenu != null) {
                            // opened from the menu: hide later button
                            laterButton.setVisibility(View.INVISIBLE);
                            btnPrevious.setText(R.string.navigation_btn_previous_validate);
                            btnNext.setText(R.string.navigation_btn_validate);
                            btnNext.setCompoundDrawables(null, null, null, null);
                        } else if (mode == 0) {
                            // close the screen if no context
                            finish();
                        }
                    }
                }
            }

            addButton.setOnClickListener(this);
            btnPrevious.setOnClickListener(this);
            btnNext.setOnClickListener(this);

            // Mode 3 hides previous; onBackPressed also ignores back in that mode.
            if (mode == 3) {
                btnPrevious.setVisibility(View.GONE);
            }

            refreshWitnessList();
        }
    }

    /**
     * Update witnessList data
     */
    private void refreshWitnessList() {
        // Starts from an empty list so the rows and the add button still work when the session
        // holds no form data.
        List<WitnessInfo> witnesses = new ArrayList<WitnessInfo>();

        if (ReportSession.getInstance().getFormData() != null) {
            witnesses = ReportSession.getInstance().getFormData().getWitnesses();
        }

        // remove all current views
        witnessList.removeAllViews();

        // Rows are rebuilt from scratch each time: old views are removed first and getView gets no
        // recycled view. After the loop the add row is hidden once the list holds four or more
        // witnesses.
        DataListAdapter witnessListAdapter = new DataListAdapter(this, witnesses);
        // add current data views
        for (int j = 0; j < witnessListAdapter.getCount(); j++) {
            View view = witnessListAdapter.getView(j, null, witnessList);
            // Each row captures its position at build time. Since every delete rebuilds the list,
            // the remaining rows get fresh positions; e.g. deleting row 0 of three makes the old
            // row 1 become row 0.
            final int position = j;
            Button deleteWitness = (Button)view.findViewById(R.id.bt_item_listview_data_template_delete);
            Button editWitness = (Button)view.findViewById(R.id.bt_item_listview_data_template_modify);

            // Delete witness
            deleteWitness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(position);
                }
            });
            // Edit witness
            editWitness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeWitnessActivityWithListener.this, AddWitnessActivityWithListener.class);
                    intent.putExtra("witnessSelect", position);
                    // Request 1001 marks an edit; the position reaches the form as
                    // "witnessSelect".
                    startActivityForResult(intent, 1001);
                }
            });
            witnessList.addView(view);
        }

        // hide "add witness" if witnesses are at max. size
        witnessAddButton.setVisibility(witnesses.size() >= 4 ? View.GONE : View.VISIBLE);
    }

    /**
     * Ask for confirmation, then delete the witness
     * 
     * @param position
     */
    private void confirmDelete(final int position) {
        // Deletion happens only on the positive button; cancel just closes the dialog.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(getResources().getString(R.string.delete_witness_dialog_title))
                .setTitleColor(getResources().getColor(R.color.font_grey_label))
                .setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
                .setMessage(R.string.delete_witness_dialog_message)
                .setNegativeButton(R.string.delete_witness_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.delete_witness_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Removes by list index, then rebuilds the rows so their captured
                        // positions match the list again.
                        ReportSession.getInstance().getFormData().getWitnesses().remove(position);
                        refreshWitnessList();
                    }
                });
        builder.show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the add (1000) or edit (1001) request refreshes; other result codes
        // leave the rows as they are.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1000 || requestCode == 1001) {
                // refresh witnessList
                refreshWitnessList();
            }

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.bt_home_witness_add_witness:
            // add witness button

            String label = getString(R.string.google_analytics_label_ajout_temoin_dans_parcours);
            // The analytics label is the menu source when present, else the in-flow label.
            if (sourceMenu != null) {
                label = sourceMenu;
            }
            AnalyticsTracker.getInstance().logEvent(
                    getString(R.string.google_analytics_category_usage),
                    getString(R.string.google_analytics_action_ajout_temoin), label);
            // Request 1000 marks an add; the intent has no "witnessSelect" extra, so the form
            // opens empty in add mode.
            startActivityForResult(new Intent(HomeWitnessActivityWithListener.this, AddWitnessActivityWithListener.class),
                    1000);
            break;
        case R.id.bt_bottom_navigation_previous:
            // previous button
            if (sourceMenu != null || mode == 3) {
                // From the menu or in mode 3, previous sends the witness data, returns RESULT_OK
                // and slides out. Otherwise it calls the base back handling directly, skipping
                // this class's override.
                ReportSyncManager.getInstance().sendWitnessBloc();
                finishWithResult(RESULT_OK, getIntent());
                // Previous animation activity at closing
                overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);
            } else
                super.onBackPressed();
            break;
        case R.id.bt_bottom_navigation_next:
            // next button
            ReportSyncManager.getInstance().sendWitnessBloc();
            // Next has already sent the witness data at this point. It then returns to the menu,
            // goes to the circumstances screen in mode 3, or opens the insurance screen with the
            // same mode.
            if (sourceMenu != null) {
                finishWithResult(RESULT_OK, getIntent());
                // Previous animation activity at closing
                overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);
            } else if (mode == 3)
                startActivity(new Intent(HomeWitnessActivityWithListener.this, AccidentCircumstancesActivityWithListener.class));
            else {
                Intent intent = new Intent(HomeWitnessActivityWithListener.this, HomeInsuranceActivityWithListener.class);
                intent.putExtra("mode", mode);
                startActivity(intent);
            }
            break;

        default:
            break;

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // In mode 3 back does nothing; otherwise the menu case sends the witness data before going
        // back.
        if (mode != 3) {
            if (sourceMenu != null) {
                ReportSyncManager.getInstance().sendWitnessBloc();
                super.onBackPressed();
            } else
                super.onBackPressed();
        }
    }

    /**
     * Does nothing with the enabled flag, so back handling here depends only on mode and
     * sourceMenu.
     */
    @Override
    public void onAllowBackChanged(boolean enabled) {
    }

}
