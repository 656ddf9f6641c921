/*
 * Shows the legal notice from a bundled HTML asset and records whether the user accepts or refuses
 * it. Accepting stores termsVersion through LocalDataStore, or, in inviteDriver mode, calls
 * markCleared on the session instead; both finish with RESULT_OK. Refusing finishes at once when
 * isHome is set, and otherwise only after the user picks the negative button of a confirmation
 * dialog. refuse clears the stored version unless inviteDriver is set, then finishes with
 * RESULT_CANCELED. Both flags come from the extras written by newIntent.
 */
package com.landevia.econstat.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;

import unnamed.AlertDialogBuilder;
import unnamed.LocalDataStore;
import unnamed.ReportSession;

public class LegalMentionActivityWithListener extends BaseActivityWithListener implements View.OnClickListener {
    
    /**
     * The prerequisite screen compares the stored version to this value with equals, so changing
     * it makes any user whose stored value differs see the terms again.
     */
    public static String termsVersion = "1.1";
    
    /**
     * Both flags stay false when the extras are absent or when onCreate returns early.
     */
    boolean inviteDriver = false;
    boolean isHome = false;
    
    /**
     * Held so onDestroy can cancel the refuse dialog if it is still on screen.
     */
    private AlertDialog dialog;
    
    /**
     * When isHome is true, refusing finishes without the confirmation dialog.
     */
    public static Intent newIntent(Context ctx, boolean isHome, boolean inviteDriver) {
        Intent intent = new Intent(ctx, LegalMentionActivityWithListener.class);
        // These keys must match the ones read in onCreate, or the flags silently fall back to
        // false.
        intent.putExtra("isHome", isHome);
        intent.putExtra("inviteDriver", inviteDriver);
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, onCreate stops before reading extras or setting the layout.
        if (ReportSession.getInstance().goHomeIfNotStarted(this))
            return;
        
        checkStoragePermission = false;
        
        Intent intent = getIntent();
        
        if (intent != null) {
            inviteDriver = intent.getBooleanExtra("inviteDriver", false);
            isHome = intent.getBooleanExtra("isHome", false);
        }
        
        setAnalyticsName(getString(R.string.google_analytics_screen_name_legal_mention));
        setContentView(R.layout.activity_mentions_legal);
        
        // The shared bottom navigation buttons are relabelled as accept and refuse, and their
        // icons are removed; both route to onClick.
        Button next = (Button) findViewById(R.id.bt_bottom_navigation_next);
        Button previous = (Button) findViewById(R.id.bt_bottom_navigation_previous);
        
        next.setText(R.string.legal_mention_button_accept);
        next.setCompoundDrawables(null, null, null, null);
        next.setOnClickListener(this);
        
        previous.setText(R.string.legal_mention_button_refuse);
        previous.setCompoundDrawables(null, null, null, null);
        previous.setOnClickListener(this);
        
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/legal_notice.html");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bottom_navigation_next:
                // In inviteDriver mode no version is written, so accepting here does not satisfy
                // the version check on the prerequisite screen.
                if (!inviteDriver) {
                    LocalDataStore.getInstance(this).setCguVersion(termsVersion);
                } else {
                    ReportSession.getInstance().markCleared();
                }
                // The launching intent is returned as result data, so its extras go back to the
                // caller.
                finishWithResult(Activity.RESULT_OK, getIntent());
                break;
            
            case R.id.bt_bottom_navigation_previous:
                if (isHome) {
                    refuse();
                    return;
                }
                showRefuseDialog();
                break;
        }
    }
    
    private void showRefuseDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder
            .setTitle(getString(R.string.legal_mention_dialog_title))
            .setTitleColor(getResources().getColor(R.color.font_grey_label))
            .setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
            .setCancelable(false)
            .setMessage(R.string.legal_mention_dialog_message)
            .setPositiveButton(R.string.legal_mention_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The positive button only closes the dialog and leaves the user on the terms
                    // screen; the negative button is the one that refuses.
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.legal_mention_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    refuse();
                    dialog.dismiss();
                }
            });
        // show() returns the dialog, which is kept for onDestroy.
        dialog = alertDialogBuilder.show();
        
    }
    
    private void refuse() {
        if (!inviteDriver) {
            // The stored version is overwritten, so it no longer equals termsVersion and the
            // prerequisite check will block again.
            LocalDataStore.getInstance(this).setCguVersion("");
        }
        finishWithResult(Activity.RESULT_CANCELED, getIntent());
    }
    
    @Override
    public boolean shouldAnimateTransition() {
        return false;
    }
}
