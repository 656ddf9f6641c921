/*
 * Inflates one fixed layout into itself, then colours seven step titles to show progress and sets
 * a step caption. In the layout editor the constructors skip inflation, so layoutView stays null
 * there.
 */
package com.landevia.econstat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.econstat.R;

import android.support.v4.content.ContextCompat;

public class NavigationBar extends LinearLayout {

    /**
     * Step i uses index i - 1 in setLevelNavigation, so this order must follow the step order.
     */
    private int titleIds[] = new int[]{
            R.id.tv_navigationbar_title_1,
            R.id.tv_navigationbar_title_2,
            R.id.tv_navigationbar_title_3,
            R.id.tv_navigationbar_title_4,
            R.id.tv_navigationbar_title_5,
            R.id.tv_navigationbar_title_6,
            R.id.tv_navigationbar_title_7,
    };
    private View layoutView;
    private Context context;

    public NavigationBar(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) {
            inflateLayout(context, null);
        }
    }


    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) {
            inflateLayout(context, attrs);
        }
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (!isInEditMode()) {

            inflateLayout(context, attrs);
        }
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the returned view is this bar itself and later lookups search
        // its children.
        layoutView = inflater.inflate(getLayoutXml(), this, true);
    }

    int getLayoutXml() {
        return R.layout.layout_navigation_bar;
    }


    /**
     * Levels outside 1 to 7 change nothing. For level 3, titles 1 to 3 get the green colour and
     * titles 4 to 7 the default one, so lowering the level also clears later steps.
     */
    public void setLevelNavigation(int level) {
        if (level >= 1 && level <= 7) {
            for (int i = 1; i <= 7; i++) {
                TextView tvTitle = (TextView) layoutView.findViewById(titleIds[i - 1]);
                if (i <= level) {
                    tvTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.background_color_navigation_bar_green));
                } else {
                    tvTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.background_color_navigation_bar_default));
                }
            }
        }
    }

    public void setTitleStepNavigation(String titleStepNavigation) {
        TextView tvTitleStep = (TextView) layoutView.findViewById(R.id.tv_navigation_bar_title_step);
        tvTitleStep.setText(titleStepNavigation);

    }
}
