/*
 * Shows the first instruction screen of the demo, started by the home screen's demonstrate button.
 * Its next button opens DiscoverInstructionInsurance and its previous button acts as back.
 */
package com.landevia.econstat.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;

public class DiscoverHomeInstruction extends BaseActivityWithListener implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalyticsName(getString(R.string.google_analytics_screen_name_discovered_home_instruction));
        setContentView(R.layout.activity_discover_home_instruction);


        Button nextButton = (Button) findViewById(R.id.bt_bottom_navigation_next);
        Button previousButton = (Button) findViewById(R.id.bt_bottom_navigation_previous);

        // This activity listens to both navigation buttons and dispatches by view id in onClick;
        // any other id is ignored.
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
    }

    @Override
    public boolean shouldAnimateTransition() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bottom_navigation_next:
                final Intent discoverIntent = new Intent(this, DiscoverInstructionInsurance.class);
                this.startActivity(discoverIntent);
                break;
            case R.id.bt_bottom_navigation_previous:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }
}
