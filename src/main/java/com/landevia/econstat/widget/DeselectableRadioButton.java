/*
 * Two standard constructors and one overridden toggle.
 */
package com.landevia.econstat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton that a tap unchecks when it is already checked.
 */
public class DeselectableRadioButton extends RadioButton {

    public DeselectableRadioButton(Context context) {
        super(context);
    }

    public DeselectableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
        // RadioButton.toggle only ever checks; flipping here lets a second tap uncheck the button,
        // which DeselectableRadioGroup then turns into a cleared group.
        setChecked(!isChecked());
    }
}
