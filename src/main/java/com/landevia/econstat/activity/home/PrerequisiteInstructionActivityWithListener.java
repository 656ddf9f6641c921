/*
 * Guides the user through two instruction pages in a ViewPager tied to a CirclePageIndicator, then
 * moves on to mode selection. The page is tracked in currentPage through onPageSelected. onClick
 * uses it to advance a page, or, on the last page, to check that the stored terms version equals
 * LegalMentionActivityWithListener.termsVersion. On a mismatch the inherited showCguDialog runs
 * instead. A later result with either of two request codes goes to mode selection on RESULT_OK and
 * to the home intent otherwise. Cancel returns to ActivityHome.
 */
package com.landevia.econstat.activity.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.FragmentListPagerAdapter;
import unnamed.LocalDataStore;
import unnamed.PrerequisiteSafetyFragment;
import unnamed.PrerequisiteVerifyFragment;
import unnamed.ReportSession;

public class PrerequisiteInstructionActivityWithListener extends BaseActivityWithListener implements
    ViewPager.OnPageChangeListener, View.OnClickListener {
    
    private Button nextButton;
    private Button cancelButton;
    private CirclePageIndicator pageIndicator;
    private Context context;
    /**
     * Starts at 0 to match the pager's first item before any page change has been reported.
     */
    private int currentPage = 0;
    /**
     * Set from the fragment list size; the last index is pageCount - 1, which is 1 with the two
     * pages below.
     */
    private int pageCount = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, onCreate stops before any view is looked up, so the click
        // handlers are never attached.
        if (ReportSession.getInstance().goHomeIfNotStarted(this))
            return;
        
        context = this;
        
        setAnalyticsName(getString(R.string.google_analytics_screen_name_prerequisite_instruction));
        
        setContentView(R.layout.activity_prerequisite_instruction);
        
        ViewPager pager = (ViewPager) findViewById(R.id.vp_prerequisite_instruction_pager);
        
        nextButton = (Button) findViewById(R.id.bt_prerequisite_instruction_next);
        cancelButton = (Button) findViewById(R.id.bt_prerequisite_instruction_cancel);
        
        pageIndicator = (CirclePageIndicator) findViewById(R.id.cpi_prerequisite_instruction_indicator);
        
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        // The listener goes on the indicator rather than the pager, because the indicator takes
        // over the pager's page-change listener in setViewPager and forwards events here.
        pageIndicator.setOnPageChangeListener(this);
        
        // List order is page order. Adding a fragment raises pageCount and moves the final-step
        // logic to the new last page.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new PrerequisiteSafetyFragment());
        
        fragments.add(new PrerequisiteVerifyFragment());
        
        pageCount = fragments.size();
        
        pager.setAdapter(new FragmentListPagerAdapter(getFragmentManager(), fragments));
        
        pageIndicator.setViewPager(pager);
        
        disablePermanentMenuKey();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_prerequisite_instruction_next:
                // With two pages, a click on page 0 advances to page 1, and a click on page 1 runs
                // the terms check.
                if (currentPage == pageCount - 1) {
                    String userCguVersion = LocalDataStore.getInstance(this).getCguVersion();
                    // The current legal terms must have been accepted before going further
                    if (userCguVersion == null || !userCguVersion.equals(LegalMentionActivityWithListener.termsVersion)) {
                        // Returning here keeps the user on the last page without finishing.
                        showCguDialog(false);
                        return;
                    }
                    
                    startActivity(new Intent(this, SelectModeEConstatActivityWithListener.class));
                    finish();
                } else {
                    // Moving through the indicator updates both the pager and the dots.
                    // currentPage changes only when onPageSelected reports the new page.
                    pageIndicator.setCurrentItem(currentPage + 1);
                }
                break;
            
            case R.id.bt_prerequisite_instruction_cancel:
                // Cancel leaves the stored terms version untouched.
                startActivity(new Intent(this, ActivityHome.class));
                finish();
                break;
            
            default:
                AppLog.debugWithTag("PrerequisiteInstructionActivityWithListener", "view on click not found");
                break;
            
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled alike; any other code only reaches the superclass.
        if ((requestCode == 1845) || (requestCode == 1856)) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, SelectModeEConstatActivityWithListener.class));
                finish();
            } else {
                startActivity(createHomeIntent(false, false));
                finish();
            }
        }
    }
    
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Only the last page shows the start label and the cancel button. The background and text
        // colour are the same in both branches.
        if (position == pageCount - 1) {
            nextButton.setText(R.string.prerequisite_safety_instruction_triangle_start);
            nextButton.setBackgroundResource(R.drawable.green_button_selector_new);
            nextButton.setTextColor(getResources().getColor(R.color.font_white));
            
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            
            nextButton.setText(R.string.prerequisite_safety_instruction_triangle_next);
            nextButton.setBackgroundResource(R.drawable.green_button_selector_new);
            nextButton.setTextColor(getResources().getColor(R.color.font_white));
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // DO NOTHING
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        // DO NOTHING 
    }
    
    @Override
    public boolean shouldAnimateTransition() {
        return false;
    }
}
