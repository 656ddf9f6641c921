/*
 * Shows the finalized report as a local HTML file in a WebView and asks the sync manager to send
 * the finalize request as soon as the screen is created. The next button opens the finish screen,
 * the previous button is hidden, and Back does nothing. Any of the request's three outcomes only
 * closes the progress dialog.
 */
package com.landevia.econstat.activity.finalization;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;

import unnamed.Callbacks;
import unnamed.ConstatHtmlGenerator;
import unnamed.AppLog;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;

public class SummaryFinalizationActivityWithListener extends TitleWithNavigationBarActivityWithListener implements View.OnClickListener {

    /**
     * Accept, reject and cancel are handled the same way, so the outcome never changes what the
     * screen offers.
     */
    private Callbacks.ResultListener summaryListener = new Callbacks.ResultListener() {
        @Override
        public void onAccept() {
            dismissProgress();
        }

        @Override
        public void onReject() {
            dismissProgress();
        }

        @Override
        public void onCancel() {
            dismissProgress();
        }

        private void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the layout is set when the session has not started.
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }

        setAnalyticsName(getString(R.string.google_analytics_screen_name_summary_finalisation));

        setContentView(R.layout.activity_summary_finalization);

        Button nextButton = (Button) findViewById(R.id.bt_bottom_navigation_next);
        Button previousButton = (Button) findViewById(R.id.bt_bottom_navigation_previous);

        // With previous hidden, the next button is the only way forward.
        previousButton.setVisibility(View.GONE);

        nextButton.setText(R.string.home_summary_finalization_activity_btn_validate);
        // Passing four nulls removes every icon from the next button, leaving only its text.
        nextButton.setCompoundDrawables(null, null, null, null);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getResources().getString(R.string.action_bar_name_7_level));
        this.actionBar.setDisplayShowHomeEnabled(false);
        navigationBar.setLevelNavigation(7);
        navigationBar.setTitleStepNavigation(getResources().getString(R.string.home_finalization_recap_title));
        nextButton.setOnClickListener(this);

        this.setupWebView();
        disablePermanentMenuKey();

        // Sent after the web view is set up, with summaryListener receiving the outcome.
        ReportSyncManager.getInstance().sendFinalizeReport(false, summaryListener);
    }

    private void setupWebView() {
        // Assets are copied into the files area before the path is read, so the page loads from a
        // local file.
        ConstatHtmlGenerator generator = new ConstatHtmlGenerator(this);
        generator.copyAssetsToFiles();

        String filePath = generator.getConstatFilePath();
        WebView view = (WebView) findViewById(R.id.wv_home_summary_finalisation);

        // Clearing the cache and using no-cache mode makes the view read the current file rather
        // than a stored copy.
        view.clearCache(true);
        view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setJavaScriptEnabled(false);
        view.getSettings().setMinimumFontSize(2);
        view.getSettings().setMinimumLogicalFontSize(2);
        view.loadUrl("file://" + filePath);

        view.getSettings().setDisplayZoomControls(false);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        // Opens at 50 percent scale so more of the wide page fits on screen.
        view.setInitialScale(50);
        view.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                // Once loading ends, the view jumps to the bottom to show the end of the report.
                view.pageDown(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // on le fait pas !!!
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.bt_bottom_navigation_next: {
                goToFinish();
                break;
            }
            default: {
                // Logs any click whose view id is not the next button.
                AppLog.info("Not find");
            }
        }
    }

    private void goToFinish() {
        Intent intent = new Intent(SummaryFinalizationActivityWithListener.this, FinishActivityWithListener.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.clear();

        MenuItem item;

        // Mode 4 uses the demo menu. Either finish item is hidden.
        if (ReportSession.getInstance().getDriverMode() == 4) {
            getMenuInflater().inflate(R.menu.demo_menu, menu);
            item = menu.findItem(R.id.action_finish_demo_mode);
        } else {
            getMenuInflater().inflate(R.menu.general_menu, menu);
            item = menu.findItem(R.id.action_finish);
        }
        // The finish item is hidden in the demo menu and in the general menu alike.
        item.setVisible(false);

        return true;
    }
}
