/*
 * Base for the personal-data form screens. onCreate creates an empty ValidationGroup that
 * subclasses fill with field validators. onStart fills the form from data once, wires the bottom
 * next and previous buttons to this listener, and then calls onViewsReady. Next runs
 * validateAndProceed, and previous acts as cancel by going back. Subclasses must load their data
 * and find their views in onCreate, because onStart calls fillFormFromData right after.
 */
package com.landevia.econstat.activity.personaldata;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;

import unnamed.ReportSession;
import unnamed.ValidationGroup;

abstract public class AbstractPersonalDataActivityWithListener extends BaseActivityWithListener implements View.OnClickListener {
    protected ValidationGroup validator;
    /**
     * Looked up again on every onStart and null before the first one, so subclasses check it
     * before use.
     */
    protected Button nextButton;
    private boolean formFilled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportSession.getInstance().goHomeIfNotStarted(this);
        validator = new ValidationGroup();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Filled from the subclass's data on the first onStart only, so what was typed before a
        // stop is kept when the screen comes back.
        if (!formFilled) {
            fillFormFromData();
            formFilled = true;
        }

        nextButton = findViewById(R.id.bt_bottom_navigation_next);
        Button previousButton = findViewById(R.id.bt_bottom_navigation_previous);

        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        } else {
            Toast.makeText(this, "validate button is null", Toast.LENGTH_SHORT).show();
        }

        if (previousButton != null) {
            // The previous button is relabelled with the cancel string, and its click only goes
            // back.
            previousButton.setText(R.string.home_summary_validation_activity_message_condition_btn_cancel);
            previousButton.setOnClickListener(this);
        } else {
            Toast.makeText(this, "cancel button is null", Toast.LENGTH_SHORT).show();
        }

        // Called last, so a subclass sees the buttons wired and the fields already filled.
        onViewsReady();
    }

    abstract void onViewsReady();

    abstract void fillFormFromData();

    /**
     * The base result is only the group's outcome; subclasses call this first and save or navigate
     * only when it is true.
     */
    protected boolean validateAndProceed() {
        return validator.validate();
    }

    @Override
    public void onClick(View view) {
        // Other ids do nothing here; subclasses call super and then handle their own buttons.
        switch (view.getId()) {
            case R.id.bt_bottom_navigation_next:
                validateAndProceed();
                break;
            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;
        }
    }

    /**
     * Turns nullable stored values into "" before they are passed to setText.
     */
    protected String emptyIfNull(String str) {
        return (str == null) ? "" : str;
    }

    @Override
    public boolean shouldAnimateTransition() {
        return true;
    }

}
