/*
 * Final confirmation before signing. Validate opens the signature screen with a vehicle code in
 * the "vehicle" extra, and cancel uses the inherited back handling. Setup is skipped when the
 * report session sends the user home. In mode 3 the condition text is hidden and the vehicle code
 * depends on the session's own side.
 */
package com.landevia.econstat.activity.summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;
import com.landevia.econstat.activity.finalization.MakeSignatureActivityWithListener;

import unnamed.AppLog;
import unnamed.ReportSession;

/**
 * <b>SummaryValidationActivityWithListener</b> loads the summary of the report creation
 * and allows the user to validate it
 */
public class SummaryValidationActivityWithListener extends TitleWithNavigationBarActivityWithListener implements View.OnClickListener, View.OnTouchListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportSession rs = ReportSession.getInstance();
        if (!rs.goHomeIfNotStarted(this)) {
            // Writes the screen name to the debug log and then registers it as the analytics name.
            AppLog.debug(getString(R.string.google_analytics_screen_name_validation_summary));
            setAnalyticsName(getString(R.string.google_analytics_screen_name_validation_summary));
            setContentView(R.layout.activity_summary_validation);

            View bottomNavigation = findViewById(R.id.bottom_navigation);
            Button next = (Button) bottomNavigation.findViewById(R.id.bt_bottom_navigation_next);
            Button previous = (Button) bottomNavigation.findViewById(R.id.bt_bottom_navigation_previous);
            TextView tv = (TextView) findViewById(R.id.tv_summary_validation_condition);

            // In mode 3 the condition text is hidden.
            int mode = ReportSession.getInstance().getDriverMode();
            if (mode == 3) {
                tv.setVisibility(View.GONE);
            }
            next.setText(R.string.home_summary_validation_activity_message_condition_btn_validate);
            previous.setText(R.string.home_summary_validation_activity_message_condition_btn_cancel);
            // The validate button shows only its text, because its compound drawables are cleared.
            next.setCompoundDrawables(null, null, null, null);

            next.setOnClickListener(this);
            previous.setOnClickListener(this);

            actionBar.setTitle(getResources().getString(R.string.action_bar_name_6_level));
            actionBar.setDisplayShowHomeEnabled(false);

            /********** Information panel  **********/
            navigationBar.setLevelNavigation(6);
            navigationBar.setTitleStepNavigation(getResources().getString(R.string.home_summary_validation_activity_action_bar_title));

            disablePermanentMenuKey();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bottom_navigation_next:
                Intent intent = new Intent(this, MakeSignatureActivityWithListener.class);

                // Picks the vehicle to sign for. Only mode 3 with a label other than "A" gives
                // 2000. Example: mode 3 with label "B" gives 2000; mode 1 gives 1000 whatever
                // the label.
                int mode = ReportSession.getInstance().getDriverMode();
                int vehicleCode;

                // The && short-circuits, so getOwnSide is only read in mode 3. There it must be
                // non-null, or equals throws.
                if (mode == 3 && !ReportSession.getInstance().getOwnSide().equals("A"))
                    vehicleCode = 2000;
                else
                    vehicleCode = 1000;

                intent.putExtra("vehicle", vehicleCode);

                // This screen is not finished, so going back from the signature screen returns
                // here.
                startActivity(intent);
                break;
            case R.id.bt_bottom_navigation_previous :

                // Cancel goes through onBackPressed, so it behaves exactly like the system back
                // key.
                SummaryValidationActivityWithListener.this.onBackPressed();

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
