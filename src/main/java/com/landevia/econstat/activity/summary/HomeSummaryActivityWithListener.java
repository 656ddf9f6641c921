/*
 * Shows the finished report as an HTML page in a WebView and lets the user go on to validation or
 * back to the list of sections to modify. onCreate does nothing more when the report session sends
 * the user home. Otherwise it wires the bottom buttons and the tutorial overlay and loads the
 * summary. loadSummary runs again on every onResume and when the witness screen returns RESULT_OK
 * for request code 5876, so the page shows the latest edits. The driver mode from ReportSession
 * decides which of the cancel button, the witness menu item and back navigation are offered. Going
 * forward first asks ReportSyncManager for a network check, and its callback posts a message to
 * messageHandler.
 */
package com.landevia.econstat.activity.summary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;

import unnamed.ConstatHtmlGenerator;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;

public class HomeSummaryActivityWithListener extends TitleWithNavigationBarActivityWithListener implements View.OnClickListener, View.OnTouchListener {

    private View tutorialLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the report session
        ReportSession rs = ReportSession.getInstance();
        // When goHomeIfNotStarted returns true, all of the screen setup below is skipped, so
        // tutorialLayout stays null and no view is loaded.
        if (!rs.goHomeIfNotStarted(this)) {
            setAnalyticsName(getString(R.string.google_analytics_screen_name_home_summary));
            setContentView(R.layout.activity_home_summary);

            Button next = (Button) findViewById(R.id.bt_bottom_navigation_next);
            Button previous = (Button) findViewById(R.id.bt_bottom_navigation_previous);

            tutorialLayout = findViewById(R.id.ll_home_summary_tuto);

            next.setOnClickListener(this);
            previous.setOnClickListener(this);
            // The tutorial overlay is hidden by the first touch on it (see onTouch).
            tutorialLayout.setOnTouchListener(this);

            previous.setText(R.string.home_summary_finalization_btn_cancel);

            // In mode 3 the cancel button, the witness menu item and back navigation are all
            // unavailable.
            if (rs.getDriverMode() == 3)
                previous.setVisibility(View.GONE);

            actionBar.setTitle(getResources().getString(R.string.action_bar_name_6_level));
            actionBar.setDisplayShowHomeEnabled(false);

            /********** Information panel  **********/
            navigationBar.setLevelNavigation(6);
            navigationBar.setTitleStepNavigation(getResources().getString(R.string.home_summary_title));

            // onResume also calls loadSummary, and it always follows onCreate, so on first start
            // the page is loaded twice.
            loadSummary();
            disablePermanentMenuKey();
        }
    }

    private void loadSummary() {
        // The generator copies its assets to files first. The WebView then loads the page through
        // the file path the generator returns.
        ConstatHtmlGenerator htmlWrapper = new ConstatHtmlGenerator(this);
        htmlWrapper.copyAssetsToFiles();
        String path = htmlWrapper.getConstatFilePath();

        WebView webView = (WebView) findViewById(R.id.wv_home_summary);

        // Clearing the cache and using LOAD_NO_CACHE make each reload read the current file rather
        // than a cached copy of an older summary.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setMinimumFontSize(2);
        webView.getSettings().setMinimumLogicalFontSize(2);

        webView.loadUrl("file://" + path);

        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Wide viewport and overview mode fit the page to the screen width, and the page starts at
        // 50 percent scale. The low minimum font sizes set above let text shrink with it.
        webView.setInitialScale(50);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 5876 is the request code used when the witness screen is opened from the menu. Any other
        // result, or a cancelled one, leaves the page as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 5876) {
            loadSummary();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSummary();
    }

    private void goToValidation() {
        showProgressBar();

        // On success the validation screen is started and message -1 is sent. On failure only
        // message 1 is sent, and the user stays on this screen.
        ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(HomeSummaryActivityWithListener.this, SummaryValidationActivityWithListener.class);
                startActivity(intent);

                messageHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onFailure() {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the progress bar is shown.
        if (progressVisible) return;

        switch (v.getId()) {
            case R.id.bt_bottom_navigation_next:
                goToValidation();
                break;
            case R.id.bt_bottom_navigation_previous:
                // Cancel opens the modification list without finishing this activity.
                Intent intent = new Intent(this, SummaryModificationActivityWithListener.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Mode 4 drops the inherited items and uses demo_menu instead.
        if (ReportSession.getInstance().getDriverMode() == 4) {
            menu.clear();
            getMenuInflater().inflate(R.menu.demo_menu, menu);
        }

        if (ReportSession.getInstance().getDriverMode() != 3)
            menu.add(0, 4578, 20, R.string.action_witness).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The witness screen is opened for result with 5876 so the summary reloads on return. The
        // super call below still runs for this item and for every other item.
        if (id == 4578) {
            Intent witness = new Intent(this, HomeWitnessActivityWithListener.class);
            witness.putExtra("fromActivityMenu", getAnalyticsName());

            startActivityForResult(witness, 5876);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ll_home_summary_tuto:
                tutorialLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        ReportSession rs = ReportSession.getInstance();
        // In mode 3 a back press does nothing. super.onBackPressed is never called, so back never
        // finishes this activity in any mode. It only opens the modification list with a left
        // slide.
        if (rs.getDriverMode() != 3) {
            Intent intent = new Intent(this, SummaryModificationActivityWithListener.class);
            startActivity(intent);
            overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);
        }
    }
}
