/*
 * Shows the insurance step of the demo. It builds a message with an inline menu icon and scrolls
 * back to the top each time it resumes. Its next button opens the witness screen with mode 4, the
 * driver mode ActivityHome sets for the demo, and its previous button acts as back.
 */
package com.landevia.econstat.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;

public class DiscoverInstructionInsurance extends BaseActivityWithListener implements View.OnClickListener {

    private ScrollView scrollView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAnalyticsName(getString(R.string.google_analytics_screen_name_discovered_instruction));

        setContentView(R.layout.activity_discover_instruction_insurance);
        final Button nextButton = (Button) findViewById(R.id.bt_bottom_navigation_next);
        final Button previousButton = (Button) findViewById(R.id.bt_bottom_navigation_previous);
        final TextView secondMessage = (TextView) findViewById(R.id.tv_discover_insurance_second_message);

        scrollView = (ScrollView) findViewById(R.id.sv_discover_insurance);

        final String secondMessageBeginText = getString(R.string.discover_insurance_second_message_begin);
        final String secondMessageEndText = getString(R.string.discover_insurance_second_message_end);

        final ImageSpan menuImage = new ImageSpan(this, R.drawable.icn_menu_inline_text, ImageSpan.ALIGN_BASELINE);

        final SpannableString beginSpannable = new SpannableString(secondMessageBeginText);
        // The begin string must contain the ICN_MENU_INLINE_TEXT marker: the icon covers it and
        // everything after it to the end; without it indexOf gives -1, which setSpan rejects with
        // an exception.
        beginSpannable.setSpan(menuImage, secondMessageBeginText.indexOf("ICN_MENU_INLINE_TEXT"), secondMessageBeginText.length(), 0);

        // The concatenation keeps the icon span of the first part; the end text stays plain.
        secondMessage.setText(TextUtils.concat(beginSpannable, secondMessageEndText));


        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bottom_navigation_next:
                final Intent discoverIntent = new Intent(this, HomeWitnessActivityWithListener.class);
                // Mode 4 matches the driver mode ActivityHome set when the demo started.
                discoverIntent.putExtra("mode", 4);
                this.startActivity(discoverIntent);
                break;
            case R.id.bt_bottom_navigation_previous:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the scroll until the view's queue reaches it after the resume work, so
        // the screen reopens at the top, also on return from the witness screen.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);

            }
        });
    }
}
