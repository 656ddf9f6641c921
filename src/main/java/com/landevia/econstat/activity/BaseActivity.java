/*
 * Shared base for the app's screens: it keeps the screen on, reports starts and stops to
 * SessionTracker, tracks each start as an analytics screen view, and asks for storage permission
 * on start while storagePermissionNeeded is set. Codes posted to messageHandler become progress
 * bar changes, Crouton notices and dialogs. The options menu leads to legal mentions, store
 * rating, leaving demo mode and abandoning the report, which goes confirmFinish, then
 * finishConstat, then an ActivityHome intent built by createHomeIntent. The started flag gates
 * showProgressDialog, and onDestroy closes whichever of the CGU, permission and progress dialogs
 * is still showing. Subclasses hook in through onBackAllowedChanged, the permission result
 * methods, isTransitionEnabled and onConstatCancelled.
 */
package com.landevia.econstat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.home.ActivityHome;
import com.landevia.econstat.activity.home.LegalMentionActivityWithListener;

import java.lang.reflect.Field;
import java.util.Timer;

import android.support.v4.app.ActivityCompat;
import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import android.support.v4.content.ContextCompat;
import unnamed.DisplayPresets;
import unnamed.IntArrayUtil;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.SessionTracker;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Base Activity with the loading bar and the menu initialisation
 *
 */
public abstract class BaseActivity extends Activity {
    
    /*
     *  -----------------------------------------  CONSTANTS  -----------------------------------------
     */
    private static final int CGU_REQUEST_CODE = 1856;
    
    /**
     * Request codes passed to requestPermissions by requestPermission; onRequestPermissionsResult
     * uses them to route each answer to the matching on...PermissionResult method.
     */
    protected static final int PERMISSION_STORAGE_REQUEST_CODE = 50620;
    protected static final int PERMISSION_CAMERA_REQUEST_CODE = 50621;
    protected static final int PERMISSION_LOCATION_REQUEST_CODE = 50622;

    /*
     * -----------------------------------  MEMBERS  ----------------------------------
     */
    /**
     * Progress Dialog indicating loading
     */
    protected StyledProgressDialog progressDialog;
    /**
     * Progress bar
     */
    private ProgressBar progressBar;

    /**
     * Cgu dialog
     */
    private AlertDialog cguDialog;
    
    /**
     * Permission dialog
     */
    private AlertDialog permissionDialog;

    /**
     * Home intent built when the constat is finished
     */
    private Intent pendingIntent;
    
    /**
     * Need to get storage access;
     */
    protected boolean storagePermissionNeeded = true;

    /**
     * Use to know if progress is displaying
     */
    protected boolean progressVisible = false;

    /**
     * Timer, never started here
     */
    private Timer timer = null;

    /**
     * The name of the activity for Google Analytics
     */
    protected String activityName = null;

    /**
     * Does the user can use back key to quit the menu
     */
    protected boolean backAllowed = true;

    /**
     * True from onStart until onStop; while it is false, showProgressDialog does nothing, so a
     * dialog requested on a stopped activity is dropped rather than shown later.
     */
    protected boolean started = false;

    /**
     * Handler to manage network message update the interface
     */
    public Handler messageHandler = new Handler() {

        // Runs on the Looper of the thread that builds the activity, because the no-argument
        // Handler constructor binds to the current thread's Looper; that lets the cases touch
        // views and show dialogs directly.
        @Override
        public void handleMessage(Message msg) {

            // msg.what selects the action. Every case except 2 and 3 hides the progress bar first,
            // and any code not listed only hides it.
            switch (msg.what) {
                // Plain end-of-work signal: only the bar is hidden, with no notice to the user.
                case -1:
                    hideProgressBar();
                    break;

                // the network is not active
                case 0:
                    hideProgressBar();
                    Crouton.showText(BaseActivity.this, R.string.application_need_network, DisplayPresets.redOptions);
                    break;

                // network unavailable
                case 1:
                    hideProgressBar();
                    // Unlike the other cases, this one also closes any progress dialog before the
                    // alert opens, so the alert is not left under a dialog the user cannot cancel.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(BaseActivity.this);
                    builder.setTitle(getString(R.string.dialog_network_unavailable_title))
                        .setTitleColor(ContextCompat.getColor(BaseActivity.this, R.color.font_grey_label))
                        .setDividerColor(ContextCompat.getColor(BaseActivity.this, R.color.first_view_separator_dialog))
                        .setMessage(R.string.dialog_network_unavailable_message)
                        .setPositiveButton(R.string.dialog_network_unavailable_ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    // Cancelling only closes the alert; nothing else in this class
                                    // reacts to it.
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                    break;
                case 2:
                    // synchronization launched by the other driver
                    Bundle bundle = msg.getData();
                    String otherUserMessage = bundle.getString("message");
                    
                    if (otherUserMessage != null) {
                        // showProgressDialog replaces any dialog already on screen, so repeated
                        // messages from the other driver keep only the latest one visible.
                        showProgressDialog(getString(R.string.dialog_progressdialog_synchronize_other_driver_title), otherUserMessage);
                    }
                    break;
                // synchronization is starting, display info message
                case 3:
                    // Unlike case 2, both the title and the message come from fixed resources.
                    showProgressDialog(
                            getString(R.string.dialog_progressdialog_synchronize_info_title),
                            getString(R.string.dialog_progressdialog_synchronize_info_message));
                    break;
                case 4:
                    hideProgressBar();
                    Crouton.showText(BaseActivity.this, R.string.application_need_better_network, DisplayPresets.redOptions);
                    break;
                case 5:
                    hideProgressBar();
                    Crouton.showText(BaseActivity.this, R.string.application_need_middleware, DisplayPresets.redOptions);
                    break;
                default:
                    hideProgressBar();
                    break;

            }

        }

    };

    /**
     * Handler to process callbacks on the main thread.
     */
    protected final Handler callbackHandler = new Handler(new Handler.Callback() {

        // Codes 0 and 1 are marked handled and nothing else happens. Any other code returns false,
        // so Handler falls back to its own handleMessage, which is empty by default. finishConstat
        // is the one place here that posts code 1.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                return true;
            }
            else if (msg.what == 1) {
                return true;
            }

            return false;
        }
    });

    /*
     * ---------------------------------------  METHODS  --------------------------------------
     */

    @SuppressWarnings("null")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised here so the tracker is ready before onStart calls trackScreen, since
        // onCreate always runs first.
        AnalyticsTracker.getInstance().init(this);

        // The slide-in animation applies only when isTransitionEnabled returns true, which is the
        // case unless a subclass overrides it.
        if (isTransitionEnabled()) {
            overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
        }

        // don't allow user to turn off the screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // get extras to see if the back button is allowed on this activity
        if (getIntent().getExtras() != null) {
            // Back stays allowed unless the launching intent carries COME_FROM_MODIFICATION as
            // true. Example: that extra set to true makes backAllowed false, and onBackPressed
            // then ignores every press. An intent with no extras keeps the default true.
            backAllowed = !getIntent().getBooleanExtra("COME_FROM_MODIFICATION", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the current flag to the subclass hook on every resume, so a screen can update its
        // back controls after onCreate has set the flag.
        onBackAllowedChanged(backAllowed);
    }

    /**
     * Empty in the base class; subclasses override it to react to backAllowed, which onResume
     * passes in each time.
     */
    public void onBackAllowedChanged(boolean backAllowed) {
    }

    /**
     * Returns true only when the permission is already held, or on versions before Marshmallow.
     * Otherwise it starts a request, perhaps after a rationale dialog, and returns false at once;
     * the user's answer comes later through onRequestPermissionsResult.
     */
    protected boolean requestPermission(String permission){
    	
    	String dialogMessage = "";
    	int requestCode = -1;
    	boolean granted = false;
    	
    	// Only the three listed permissions get a message and a request code. Any other string
    	// keeps the empty message and request code -1.
    	switch (permission){
    		case Manifest.permission.WRITE_EXTERNAL_STORAGE:
    			dialogMessage = getString(R.string.dialog_permission_need_storage);
    			requestCode = PERMISSION_STORAGE_REQUEST_CODE;
    			break;
    			
    		case Manifest.permission.CAMERA:
    			dialogMessage = getString(R.string.dialog_permission_need_camera);
    			requestCode = PERMISSION_CAMERA_REQUEST_CODE;
    			break;
    			
			case Manifest.permission.ACCESS_FINE_LOCATION:
				dialogMessage = getString(R.string.dialog_permission_need_location);
				requestCode = PERMISSION_LOCATION_REQUEST_CODE;
				break;
    	}
    	
        // Runtime permission checks exist only from API 23. Before that, permissions are granted
        // at install time, so the method reports true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //On Marshmallow during runtime
        	
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // When the platform says a rationale should be shown, typically after an earlier
                // refusal, the system request waits until the user taps OK in the explanation
                // dialog. Cancel closes it without any request being made.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                	// Copied to a final local because the anonymous listener can only capture
                	// final or effectively final variables, and requestCode is reassigned in the
                	// switch.
                	final int code = requestCode;
                	showPermissionDialogWithListener(dialogMessage, new DialogInterface.OnClickListener() {
        	            
                    	@Override
        	            public void onClick(DialogInterface dialog, int which) {
        	                dialog.dismiss();
        	                ActivityCompat.requestPermissions(BaseActivity.this,
        	                        new String[] { permission },
        	                        code);
        	            }
        	        });
                } else {
                    // With no rationale to show, the system prompt is requested directly.
                    ActivityCompat.requestPermissions(this,
                            new String[] { permission },
                            requestCode);
                }
            } else {
            	granted = true;
            }
        } else {
        	// Pre marshmallow
        	granted = true;
        } 
        
        return granted;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Routes on the code given to requestPermissions; codes not listed here, including -1,
        // fall through and are ignored.
        switch (requestCode) {
        	case PERMISSION_STORAGE_REQUEST_CODE:
        		onStoragePermissionResult(grantResults);
        		break;
        		
        		
        	case PERMISSION_CAMERA_REQUEST_CODE:
        		onCameraPermissionResult(grantResults);
        			break;
        		
        		
        	case PERMISSION_LOCATION_REQUEST_CODE:
        		onLocationPermissionResult(grantResults);
        		break;
        }
    }
    
    protected void onStoragePermissionResult(int[] grantResults) {
    	// PackageManager.PERMISSION_GRANTED is 0, so any other value in grantResults means a
    	// denial. The dialog then opens with finish set to true, so its OK button closes this
    	// activity.
    	if (!IntArrayUtil.isAllZero(grantResults)) {
    		showPermissionDialog(getString(R.string.dialog_permission_message_storage), true);
    	}
    }
    
    /**
     * Receives the raw grant results for the camera code; the base class ignores them.
     */
    protected void onCameraPermissionResult(int[] grantResults) {
    	// Implement if needed
    }
    
    /**
     * Receives the raw grant results for the location code; the base class ignores them.
     */
    protected void onLocationPermissionResult(int[] grantResults) {
    	// Implement if needed
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Reports this activity as started to the session tracker; onStop reports the matching
        // stop.
        SessionTracker.getInstance().onActivityStart(this);
        // Set before the permission request and the rest of the start work, so progress dialogs
        // requested from here on can show.
        started = true;
        
        // Runs on every start, so a missing storage permission is requested again each time the
        // screen comes back. Subclasses set storagePermissionNeeded to false to skip it.
        if (storagePermissionNeeded) {
        	requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
              
        // The screen name comes from getActivityName, which falls back to the local class name
        // when none was set.
        AnalyticsTracker.getInstance().trackScreen(BaseActivity.this, getActivityName());
    }

    @Override
    protected void onStop() {
        // Pending Crouton notices for this activity are cleared so none appear once it is no
        // longer visible.
        Crouton.clearCroutonsForActivity(this);
        SessionTracker.getInstance().onActivityStop(this);
        super.onStop();
        // Cleared after super.onStop; from here on showProgressDialog does nothing until the next
        // onStart.
        started = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each dialog is closed only if it exists and is still showing. This is also what closes
        // the progress dialog that finishConstat leaves open when it calls finish().
        if (cguDialog != null && cguDialog.isShowing()) {
            cguDialog.cancel();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
        	permissionDialog.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the session's driver mode is 4, the demo menu is inflated instead of the general
        // one.
        if (ReportSession.getInstance().getDriverMode() == 4) {
            getMenuInflater().inflate(R.menu.demo_menu, menu);
        }
        else {
            getMenuInflater().inflate(R.menu.general_menu, menu);
        }
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Each case handles its item, then execution still reaches super.onOptionsItemSelected,
        // whose result is returned whatever the case did.
        switch (item.getItemId()) {

            // Home button: same as back

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_cgu:
                // Started for a result so onActivityResult can abandon the report when the legal
                // mentions screen comes back cancelled.
                startActivityForResult(
                    LegalMentionActivityWithListener.newIntent(BaseActivity.this,
                        false, false), CGU_REQUEST_CODE);
                break;
            case R.id.action_finish:
                confirmFinish();
                break;
            case R.id.action_note:
                // Tries the market: URI first. When no app can handle it,
                // ActivityNotFoundException sends the user to the web store page for the same
                // package id.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
                }
                catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id="
                                + appPackageName)));
                }
                break;
            case R.id.action_finish_demo_mode:
                // Cancel only closes the dialog. OK resets the session and opens home with a demo
                // intent, so the endConstat and annulConstat extras are left out.
                AlertDialogBuilder builder = new AlertDialogBuilder(BaseActivity.this);
                builder.setTitle(getResources().getString(R.string.action_finish_demo_mode_dialog_title))
                    .setTitleColor(ContextCompat.getColor(BaseActivity.this, R.color.font_grey_label))
                    .setDividerColor(ContextCompat.getColor(BaseActivity.this, R.color.first_view_separator_dialog))
                    .setMessage(R.string.action_finish_demo_mode_dialog_message)
                    .setNegativeButton(R.string.action_finish_demo_mode_dialog_cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton(R.string.action_finish_demo_mode_dialog_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // resetState runs before createIntent, so the hasCallInsurance
                                // extra is read from the session after the reset.
                                ReportSession.getInstance().resetState();
                                startActivity(createIntent(true, true));
                            }
                        });
                builder.show();
                break;
            default:
                // Unknown ids are only logged; the item still goes on to
                // super.onOptionsItemSelected.
                AppLog.debug("Error menu item : " + item.getItemId());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ask for confirmation before finishing
     */
    protected void confirmFinish() {
        // Nothing is abandoned until the positive button is pressed; the negative button only
        // closes the dialog.
        AlertDialogBuilder builder = new AlertDialogBuilder(BaseActivity.this);
        builder.setTitle(getString(R.string.action_finish_dialog_title))
            .setTitleColor(ContextCompat.getColor(BaseActivity.this, R.color.font_grey_label))
            .setDividerColor(ContextCompat.getColor(BaseActivity.this, R.color.first_view_separator_dialog))
            .setMessage(R.string.action_finish_dialog_message)
            .setNegativeButton(R.string.action_finish_dialog_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
            .setPositiveButton(R.string.action_finish_dialog_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finishConstat();
                        // Logged after finishConstat has already started home and called finish().
                        // finish() only schedules destruction, so this call still runs.
                        AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage),
                            getString(R.string.google_analytics_action_abandon));
                    }
                });
        builder.show();
    }

    /**
     * Cancel the constat and send the final report
     */
    protected synchronized void finishConstat() {
        // Shows the bar and a blocking dialog first. The dialog is skipped when the activity is
        // already stopped.
        showProgressBar();
        showProgressDialog(getString(R.string.info_cancel_constat_dialog_title),
            getString(R.string.action_finish_dialog_cancel_message));
        // Stored before anything else so the same intent is started below whether or not a report
        // exists. createIntent(false, true) becomes createHomeIntent(false, true, true), so both
        // endConstat and annulConstat are true.
        pendingIntent = createIntent(false, true);

        // Only a session with a report identifier sends the finalize report and notifies subclasses.
        if (ReportSession.getInstance().getReportIdentifier() != null) {            
            // The finalize report is sent with true and null as arguments; its outcome is not
            // checked here, and home is started right after.
            ReportSyncManager.getInstance().sendFinalizeReport(true, null);
            // Posts code 1 to callbackHandler, which only marks it handled.
            callbackHandler.sendEmptyMessage(1);
            // The subclass hook runs after the finalize send and before the home activity is
            // started.
            onConstatCancelled();
        }
        // Home is started at once, as the send is not observed; onDestroy closes the progress dialog.
        startActivity(pendingIntent);
        // finish() follows startActivity, so this activity leaves the back stack once home is
        // launched.
        finish();
    }

    /**
     * Always sets endConstat to true and passes annulConstat through. Example: createIntent(false,
     * false) gives endConstat true and annulConstat false.
     */
    protected Intent createIntent(boolean isDemo, boolean annulConstat) {
        return createHomeIntent(isDemo, true, annulConstat);
    }

    protected Intent createHomeIntent(boolean isDemo, boolean endConstat, boolean annulConstat) {
        Intent intent = new Intent(BaseActivity.this, ActivityHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Demo intents carry neither endConstat nor annulConstat, so the home screen finds them
        // absent rather than false.
        if (!isDemo) {
            intent.putExtra("endConstat", endConstat);
            intent.putExtra("annulConstat", annulConstat);
        }
        // Added for every intent. It reflects the session's isSaved value at the moment the intent
        // is built, not when home reads it.
        intent.putExtra("hasCallInsurance",
            ReportSession.getInstance().isSaved());
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CGU_REQUEST_CODE is used only by the menu's legal mentions item. Coming back with
        // RESULT_CANCELED abandons the report, but only when a report identifier exists.
        if (requestCode == CGU_REQUEST_CODE && resultCode == RESULT_CANCELED) {
            // finish the report if there is a user
            if (ReportSession.getInstance().getReportIdentifier() != null) {
                finishConstat();
            }

        }

    }

    /**
     * Create a loading dialog to display something is running
     *
     * @param title dialog title
     * @param message dialog message
     */
    protected void showProgressDialog(String title, String message) {
        // When the activity is not started, the call is dropped and any existing progress dialog
        // is left untouched.
        if (started) {
	        if (progressDialog != null) {
	            // Only one progress dialog is kept. The old one is dismissed before the field is
	            // replaced; otherwise it would stay on screen with no reference left to close it.
	            progressDialog.dismiss();
	        }
	        progressDialog = new StyledProgressDialog(this);
	        // Not cancelable, so back does not close it. It stays until code dismisses it, as case
	        // 1 of messageHandler, a later showProgressDialog call or onDestroy do.
	        progressDialog.setCancelable(false);
	
	        progressDialog.setTitle(title);
	        progressDialog.setMessage(message);
	
	        progressDialog.show();
        }
    }

    /**
     * Display the progress bar
     */
    public void showProgressBar() {
        // The view is looked up on each call, since a subclass layout may or may not contain
        // progress_bar. Without it, only the flag changes.
        progressBar = ((ProgressBar) findViewById(R.id.progress_bar));
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Follows the request even when the layout has no bar, so the flag reports intent rather
        // than what is on screen.
        progressVisible = true;

    }

    /**
     * Hide the progress bar
     */
    public void hideProgressBar() {
        // Same lookup as showProgressBar; a layout without progress_bar only gets the flag
        // cleared.
        progressBar = ((ProgressBar) findViewById(R.id.progress_bar));
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        progressVisible = false;
    }

    /**
     * Enable the possibility to always display menu on screen (for phone where
     * menu is not available or side the screen from hard button by default)
     */
    public void disablePermanentMenuKey() {
        // Sets the private sHasPermanentMenuKey field of this context's ViewConfiguration to false
        // through reflection, so the device is reported as having no hardware menu key.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
            // Any failure, such as the field not existing on a platform version, is only printed,
            // and the configuration stays as it was.
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When back is not allowed, the press is ignored completely. That includes the home item
        // in the menu, which routes here.
        if (backAllowed) {
            super.onBackPressed();
            if (isTransitionEnabled()){
            	// The reverse slide is set after super.onBackPressed, so it replaces the default
            	// exit animation of the finishing activity.
            	overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);
            }
        }
    }

    /**
     * Tells if the slide transitions are used when opening and leaving the activity
     *
     * @return <code>true</code> if transitions are enabled, else
     *         <code>false</code>
     */
    public boolean isTransitionEnabled() {
        // A subclass returning false drops the slide animations in both onCreate and
        // onBackPressed.
        return true;
    }

    /**
     * Gets the name of the activity (used for Google Analytics)
     *
     * @return The activity name
     */
    protected String getActivityName() {
        // Falls back to getLocalClassName when setActivityName has not been called or was given
        // null.
        return null != activityName ? activityName : this.getLocalClassName();
    }

    /**
     * Set the name of the activity (used for Google Analytics)
     *
     * @param name The activity name
     */
    protected void setActivityName(String name) {
        this.activityName = name;
    }

    /**
     * A special type of progress dialog that we can style.
     *
     */
    public static final class StyledProgressDialog extends ProgressDialog {

        /**
         * Private, so instances can be created only within BaseActivity, through
         * showProgressDialog.
         */
        private StyledProgressDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Called first so the dialog's views exist before the lookups below.
            super.onCreate(savedInstanceState);

            Resources res = this.getContext().getResources();
            // The platform's alertTitle id is looked up by name at run time. If no view is found,
            // the title keeps its default colour.
            int titleViewId = res.getIdentifier("alertTitle", "id", "android");
            View titleView = this.findViewById(titleViewId);
            if (titleView != null) {
                ((TextView) titleView)
                    .setTextColor(res.getColor(R.color.font_grey_label));
            }

            // Same name-based lookup for the platform divider; when it is missing, the divider is
            // simply left as it is.
            int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
            View titleDivider = this.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(res.getColor(R.color.first_view_separator_dialog));
            }
        }

    }

    /**
     * Create the cgu dialog to display it
     *
     * @param fromConstat  is the activity called from the constat
     * @param forResult to start the activity with the startActivityForResult
     */
    protected void showCguDialog(final boolean fromConstat, final boolean forResult) {

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        // On ActivityHome the neutral button is labelled cancel and only closes the dialog. On
        // other screens it carries the home label and leaves the current screen.
        final boolean isHome = this instanceof ActivityHome;
        int neutralLabel = R.string.home_dialog_cgu_home;
        if (isHome) {
            neutralLabel = R.string.home_dialog_cgu_cancel;
        }

        // Not cancelable, so back cannot dismiss it; the user must choose OK or the neutral
        // button.
        builder.setTitle(getString(R.string.home_dialog_cgu_title))
            .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
            .setDividerColor(ContextCompat.getColor(BaseActivity.this, R.color.first_view_separator_dialog))
            .setCancelable(false)
            .setMessage(R.string.home_dialog_cgu_message)
            .setPositiveButton(R.string.home_dialog_cgu_OK, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = LegalMentionActivityWithListener.newIntent(
                        BaseActivity.this, isHome, fromConstat);

                    if (forResult) {
                        // Request code 1845 is not CGU_REQUEST_CODE, so the cancel handling in
                        // this class's onActivityResult does not act on this result.
                        BaseActivity.this.startActivityForResult(intent, 1845);
                    }
                    else {
                        startActivity(intent);
                    }
                    dialog.dismiss();
                }
            })
            .setNeutralButton(neutralLabel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // From a constat, the neutral button abandons the report through
                        // finishConstat. Otherwise it opens home with annulConstat true when the
                        // session is saved and false when it is not. On ActivityHome only the
                        // dismiss below runs.
                        if (!isHome) {
                            if (fromConstat) {
                                finishConstat();
                            }
                            else if (ReportSession.getInstance().isSaved()) {
                                startActivity(createIntent(false, true));
                            }
                            else {
                                startActivity(createIntent(false, false));
                            }
                        }

                        dialog.dismiss();
                    }
                });

        try {
            // Kept so onDestroy can cancel it. If the window is gone, show() throws
            // BadTokenException, which is logged, and the field keeps its earlier value.
            cguDialog = builder.show();
        }
        catch (WindowManager.BadTokenException exc) {
            AppLog.debugWithTag("BaseActivityWithListener", " is not valid; is your activity running");
            exc.printStackTrace();
        }
    }

    /**
     * With finish true, OK closes the whole activity, as after a storage denial. With false, OK
     * only dismisses the dialog. It is not cancelable, so OK is the only way out.
     */
    protected void showPermissionDialog(String message, final boolean finish) {

        AlertDialogBuilder builder = new AlertDialogBuilder(this);

        builder.setTitle(getString(R.string.dialog_permission_title))
            .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
            .setDividerColor(ContextCompat.getColor(BaseActivity.this, R.color.first_view_separator_dialog))
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_permission_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                	if (finish) {
                		BaseActivity.this.finish();
                	}
                	else {
	                	// Closes the dialog held in permissionDialog, which is the one shown most
	                	// recently by either permission dialog method.
	                	if (permissionDialog != null) {
	                		permissionDialog.dismiss();
	                	}
                	}
                }
            });

        try {
            // Stored so onDestroy can cancel it if it is still showing.
            permissionDialog = builder.show();
        }
        catch (WindowManager.BadTokenException exc) {
            AppLog.debugWithTag("BaseActivityWithListener", " is not valid; is your activity running");
            exc.printStackTrace();
        } 
    }
    
    /**
     * Rationale dialog: OK runs the caller's listener, which dismisses it and requests the
     * permission. Cancel only dismisses it, so no request is made, and requestPermission has
     * already returned false.
     */
    private void showPermissionDialogWithListener(String message, DialogInterface.OnClickListener listener) {

        AlertDialogBuilder builder = new AlertDialogBuilder(this);

        builder.setTitle(getString(R.string.dialog_permission_title))
            .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
            .setDividerColor(ContextCompat.getColor(BaseActivity.this, R.color.first_view_separator_dialog))
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_permission_ok, listener)
            .setNegativeButton(R.string.dialog_permission_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	dialog.dismiss();
                }
            });

        try {
            // Shares the permissionDialog field with showPermissionDialog, so whichever opened
            // last is the one onDestroy can cancel.
            permissionDialog = builder.show();
        }
        catch (WindowManager.BadTokenException exc) {
            AppLog.debugWithTag("BaseActivityWithListener", " is not valid; is your activity running");
            exc.printStackTrace();
        } 
	}
    
    
    /**
     * Empty hook that finishConstat calls only when a report identifier exists, after the finalize
     * send and before home is started.
     */
    protected void onConstatCancelled() {
    }
}
