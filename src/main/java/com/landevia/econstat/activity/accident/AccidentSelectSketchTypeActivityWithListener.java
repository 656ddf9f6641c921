/*
 * Offers three ways to provide the accident sketch: draw it, photograph it, or skip it. The photo
 * option is hidden on devices without a camera. onResume relabels the draw option depending on
 * whether an edited sketch already exists. Drawing opens the editor, in a fresh task when the
 * session is initialized or has a pending save. Skipping clears the sketch fields, calls
 * sendSketchPicture and moves on to the additional pictures screen.
 */
package com.landevia.econstat.activity.accident;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.accident.sketch.SketchEditorActivityWithListener;


import unnamed.AccidentForm;
import unnamed.AnalyticsTracker;
import unnamed.CameraApps;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;

public class AccidentSelectSketchTypeActivityWithListener extends AbstractAccidentActivityWithListener
        implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }
        setAnalyticsName(getString(R.string.google_analytics_screen_name_type_skecth));
        setContentView(R.layout.activity_accident_select_sketch_type);

        LinearLayout drawLayout = (LinearLayout) findViewById(R.id.rl_select_sketch_draw_option);
        LinearLayout photoLayout = (LinearLayout) findViewById(R.id.rl_select_sketch_take_picture_option);
        LinearLayout noneLayout = (LinearLayout) findViewById(R.id.rl_select_sketch_no_validate);

        drawLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        noneLayout.setOnClickListener(this);
        // The photo option is removed from the layout when the device reports no camera feature.
        if (!CameraApps.hasCameraFeature(this)) {
            photoLayout.setVisibility(View.GONE);
        }

        initTitle();
        initSubtitle();
        initNavigationLevel();
        disablePermanentMenuKey();
    }

    @Override
    protected void initTitle() {
        String title = getResources().getString(R.string.action_bar_name_4_level);
        this.actionBar.setTitle(title);
    }

    @Override
    protected void initSubtitle() {
        this.navigationBar.setTitleStepNavigation(getResources().getString(
                R.string.home_select_sketch_title));
    }

    @Override
    protected void initNavigationLevel() {
        this.navigationBar.setLevelNavigation(4);
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView titleTextView = (TextView) findViewById(R.id.tv_select_sketch_draw_option_title);

        // Make correct set up for draw title depending on whether it has already been edited or not
        if (accident.getSketchPath() != null && accident.isSketchFromEditor()) {
            titleTextView.setText(R.string.home_select_sketch_button_modify_a_sketch);
        } else {
            titleTextView.setText(R.string.home_select_sketch_button_make_a_sketch);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_sketch_draw_option:
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.google_analytics_category_usage),
                        getString(R.string.google_analytics_action_choix_type_croquis),
                        getString(R.string.google_analytics_label_choix_type_croquis_dessin));
                openSketchEditor();
                // openSketchEditor reads isPendingSave before this reset. A pending save left from
                // an earlier skip therefore still makes the editor start in a new task.
                ReportSession.getInstance().setPendingSave(false);
                break;
            case R.id.rl_select_sketch_take_picture_option:
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.google_analytics_category_usage),
                        getString(R.string.google_analytics_action_choix_type_croquis),
                        getString(R.string.google_analytics_label_choix_type_croquis_photo));
                startActivity(new Intent(this, AccidentTakeSketchPictureActivityWithListener.class));
                break;
            case R.id.rl_select_sketch_no_validate:
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.google_analytics_category_usage),
                        getString(R.string.google_analytics_action_choix_type_croquis),
                        getString(R.string.google_analytics_label_choix_type_croquis_aucun));
                AccidentForm form = ReportSession.getInstance().getFormData();
                // clearSketchState marks a pending save and clears the street names. Then the path
                // is nulled and the editor flag is reset, so sendSketchPicture runs on the cleared
                // form.
                clearSketchState();
                form.setSketchPath(null);
                form.setSketchFromEditor(false);
                ReportSyncManager.getInstance().sendSketchPicture();
                Intent intent = new Intent(this, AccidentAdditionalPicturesActivityWithListener.class);
                startActivity(intent);
                break;
        }
    }

    private void clearSketchState() {
        ReportSession.getInstance().setPendingSave(true);
        // Street names are cleared only when form data exists.
        if (ReportSession.getInstance().getFormData() != null) {
            ReportSession.getInstance().getFormData().setStreetNames(null);
        }
    }

    /**
     * Execute the code to open the sketch editor.
     */
    private void openSketchEditor() {
        Intent i = new Intent(this, SketchEditorActivityWithListener.class);

        ReportSession.getInstance().setFinished(false);
        // When the session is initialized or a save is pending, the editor starts as the only
        // activity of a new task, replacing the current back stack.
        if (ReportSession.getInstance().isInitialized() || ReportSession.getInstance().isPendingSave()) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(i);
    }

    /**
     * Left empty, so changes to the validated state have no effect on this screen.
     */
    @Override
    public void onAllowBackChanged(boolean validated) {

    }
}
