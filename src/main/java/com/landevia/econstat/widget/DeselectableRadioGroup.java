/*
 * Wraps RadioGroup's checked-change listener so that unchecking the current button ends in a fully
 * cleared group. Callers register a CheckedChangeCallback instead of the platform listener, and
 * the wrapper filters out the intermediate report.
 */
package com.landevia.econstat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup whose checked button can be unchecked (see DeselectableRadioButton). The group is then
 * cleared, and the callback gets -1 as the checked id.
 */
public class DeselectableRadioGroup extends RadioGroup {

    public interface CheckedChangeCallback {
        void onGroupCheckedChanged(RadioGroup group, int checkedId);
    }

    public DeselectableRadioGroup(Context context) {
        super(context);
    }

    public DeselectableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final CheckedChangeCallback callback) {
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A button that was unchecked is still reported as the checked one: clear the
                // group instead, which reports -1.
                if (checkedId != -1 && !((RadioButton) findViewById(checkedId)).isChecked()) {
                    // clearCheck re-enters this listener with -1, and that second call is the one
                    // passed on; returning here keeps the stale id from reaching the callback.
                    clearCheck();
                    return;
                }
                // Normal selections and the -1 that clearCheck produces both arrive here.
                callback.onGroupCheckedChanged(group, checkedId);
            }
        });
    }
}
