/*
 * Base activity for the report screens. It ties the lifecycle to the session and analytics
 * trackers, asks for runtime permissions and sends their results to overridable hooks, builds the
 * options menu, and shows the styled dialogs for finishing, cancelling, legal terms and
 * permissions. Cancelling goes through cancelConstat, which stores a home intent in pendingIntent
 * and may start finalization through ReportSyncManager with this activity as sync-end listener; it
 * ends in onComplete, which clears the session data folder, launches pendingIntent and finishes.
 * allowBack is read from the launching intent in onCreate, gates onBackPressed and is reported to
 * subclasses on every resume.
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
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;

import java.lang.reflect.Field;
import java.util.Timer;

import android.support.v4.app.ActivityCompat;
import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.Callbacks;
import android.support.v4.content.ContextCompat;
import unnamed.DisplayPresets;
import unnamed.IntArrayUtil;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.SessionTracker;

/**
 * Classe abstraite d'activité avec listener pour les callbacks de réseau.
 */
public abstract class BaseActivityWithListener extends Activity implements
        Callbacks.CompletionListener
{
    /**
     * Indique si la permission d'écriture sur le stockage doit être demandée au démarrage.
     */
    protected boolean checkStoragePermission = true;
    /**
     * Looked up again by id on every show or hide call, so it follows whatever content view is
     * current; it is null when the layout has no progress_bar view.
     */
    private ProgressBar progressBar;
    /**
     * Mirrors the last showProgressBar or hideProgressBar call, and is updated even when no
     * progress bar view was found.
     */
    protected boolean progressVisible = false;
    @SuppressWarnings("unused")
    private Timer timer = null;
    /**
     * Launched by onComplete. cancelConstat sets it before starting either completion path, so in
     * that flow it is never stale when onComplete runs.
     */
    private Intent pendingIntent;
    /**
     * While null, getAnalyticsName falls back to the local class name.
     */
    protected String analyticsName = null;

    /**
     * When false, onBackPressed and the action bar home item do nothing; onCreate may clear it and
     * onResume reports it through onAllowBackChanged.
     */
    protected boolean allowBack = true;

    /**
     * Holds the last legal terms dialog so onDestroy can cancel it if it is still showing.
     */
    private AlertDialog alertDialog;
    /**
     * Holds whichever permission dialog was shown last, rationale or denial. Only that latest one
     * is cancelled in onDestroy.
     */
    private AlertDialog permissionDialog;

    /**
     * ProgressDialog affiché durant des actions pouvant nécessiter du temps.
     */
    public StyledProgressDialog progressDialog;

    /**
     * Indique si la vue de l'activité est démarrée.
     */
    protected boolean started = false;

    /**
     * Création de l'activité.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The tracker is initialised here, before onStart tracks the screen with it.
        AnalyticsTracker.getInstance().init(this);
        // Subclasses returning false from shouldAnimateTransition skip the slide-in animation here
        // and the slide-out in onBackPressed.
        if (shouldAnimateTransition())
        {
            overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Pas de retour arrière si l'on vient d'une modification
        if (getIntent().getExtras() != null && !(this instanceof HomeWitnessActivityWithListener))
        {
            // Any launching intent with extras resets allowBack: it becomes false only when
            // COME_FROM_MODIFICATION is true, and it is true when the extra is absent.
            // HomeWitnessActivityWithListener always keeps the default true.
            allowBack = !getIntent().getBooleanExtra("COME_FROM_MODIFICATION", false);
        }
    }

    /**
     * Appelé lorsque l'activity est resumé. (Ex: orientation change)
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Called on every resume, not only on change, so a subclass can rebuild its
        // back-navigation UI after the activity is recreated.
        onAllowBackChanged(allowBack);
    }

    /**
     * L'état a changé, la possibilité de revenir n'est plus la même.
     */
    public void onAllowBackChanged(boolean allow)
    {
    }

    /**
     * Ask the permission to Android 6.0 first, if not possible, do an old school start.
     *
     * @param permission Permission need
     * @return Response to permission
     */
    public boolean requestPermission(final String permission)
    {
        // Stays false unless the permission is already held. A rationale dialog or a system
        // request only starts here, and the user's answer arrives later through
        // onRequestPermissionsResult.
        boolean response = false;
        final int code;
        String message = "";
        // Each supported permission gets the request code that onRequestPermissionsResult
        // dispatches on, plus a rationale text. Any other permission gets code -1 and an empty
        // message, so its result reaches no hook.
        switch (permission)
        {
            case Manifest.permission.CAMERA:
                code = BaseActivity.PERMISSION_CAMERA_REQUEST_CODE;
                message = getString(R.string.dialog_permission_need_camera);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                code = BaseActivity.PERMISSION_STORAGE_REQUEST_CODE;
                message = getString(R.string.dialog_permission_need_storage);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                code = BaseActivity.PERMISSION_LOCATION_REQUEST_CODE;
                message = getString(R.string.dialog_permission_need_location);
                break;
            default:
                code = -1;
        }
        // Below API 23 permissions are granted at install, so the method returns true at once. On
        // Android 5, for example, a CAMERA request returns true without any dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
        {
            response = true;
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
        {
            // After an earlier denial, the rationale dialog comes first and the system request is
            // made only from its OK button. Its cancel button drops the request, so no result
            // callback follows.
            showPermissionRationale(message, new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialogInterface, int which)
                {
                    dialogInterface.dismiss();
                    ActivityCompat.requestPermissions(BaseActivityWithListener.this, new String[] { permission }, code);
                }
            });
        }
        else
            ActivityCompat.requestPermissions(this, new String[] { permission }, code);
        return response;
    }

    /**
     * Implementation for results of Android 6.0.
     *
     * @param requestCode  The request code of permission.
     * @param permissions  The permissions request.
     * @param grantResults The results corresponding to permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Dispatches on the request codes that requestPermission assigns; any other code is
        // ignored.
        switch (requestCode)
        {
            case BaseActivity.PERMISSION_CAMERA_REQUEST_CODE:
                onCameraPermissionResult(grantResults);
                break;
            case BaseActivity.PERMISSION_STORAGE_REQUEST_CODE:
                onStoragePermissionResult(grantResults);
                break;
            case BaseActivity.PERMISSION_LOCATION_REQUEST_CODE:
                onLocationPermissionResult(grantResults);
                break;
            default:
        }
    }

    protected void onCameraPermissionResult(int[] grantResults)
    {
    }

    protected void onStoragePermissionResult(int[] grantResults)
    {
        // PERMISSION_GRANTED is 0, so an all-zero array means every requested permission was
        // granted. A single denial (-1) shows the denial dialog.
        if (!IntArrayUtil.isAllZero(grantResults))
        {
            // Passing true makes the dialog's OK button finish this activity.
            showPermissionDialog(getString(R.string.dialog_permission_message_storage), true);
        }
    }

    protected void onLocationPermissionResult(int[] grantResults)
    {
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Lets the session tracker see this activity start; the matching stop is reported in
        // onStop.
        SessionTracker.getInstance().onActivityStart(this);
        // showProgressDialog checks this flag, so it only creates dialogs between onStart and
        // onStop.
        started = true;
        // Runs on every start. If storage was refused, the rationale or the system request comes
        // back each time the activity returns to the foreground.
        if (checkStoragePermission)
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen is tracked on each start under getAnalyticsName, so a name set later through
        // setAnalyticsName applies from the next start.
        AnalyticsTracker.getInstance().trackScreen(this, getAnalyticsName());
    }

    @Override
    protected void onStop()
    {
        // Removes the crouton banners queued for this activity so none appear after it stops.
        Crouton.clearCroutonsForActivity(this);
        SessionTracker.getInstance().onActivityStop(this);
        super.onStop();
        // Cleared after super.onStop, and from then on showProgressDialog calls are ignored.
        started = false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cancels a dialog still on screen at destruction; only the last legal terms and last
        // permission dialogs are tracked.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.cancel();

        if (permissionDialog != null && permissionDialog.isShowing())
            permissionDialog.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // 4 : mode démo
        if (ReportSession.getInstance().getDriverMode() == 4)
        {
            // The demo-mode value gets demo_menu, and every other mode gets general_menu.
            getMenuInflater().inflate(R.menu.demo_menu, menu);
        }
        else
        {
            getMenuInflater().inflate(R.menu.general_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handled items still fall through to super.onOptionsItemSelected, and its result is
        // returned.
        switch (item.getItemId())
        {
            // The action bar home item behaves like back, so allowBack blocks it too.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_finish:
                showFinishDialog();
                break;
            case R.id.action_note:
            {
                final String appPackageName = getPackageName();
                try
                {
                    // Tries the store app through the market scheme first; if no app handles it,
                    // the store's web page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                }
                catch (android.content.ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            }
            case R.id.action_finish_demo_mode:
            {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.action_finish_demo_mode_dialog_title))
                      .setTitleColor(ContextCompat.getColor(BaseActivityWithListener.this, R.color.font_grey_label))
                      .setDividerColor(ContextCompat.getColor(BaseActivityWithListener.this, R.color.first_view_separator_dialog))
                      .setMessage(R.string.action_finish_demo_mode_dialog_message)
                      .setNegativeButton(R.string.action_finish_demo_mode_dialog_cancel, new DialogInterface.OnClickListener()
                      {
                          public void onClick(DialogInterface dialog, int id)
                          {
                              dialog.cancel();
                          }
                      })
                      .setPositiveButton(R.string.action_finish_demo_mode_dialog_ok, new DialogInterface.OnClickListener()
                      {
                          public void onClick(DialogInterface dialog, int id)
                          {
                              dialog.cancel();
                              // Confirming resets the session, then opens home with isDemo true,
                              // so the intent carries only hasCallInsurance.
                              ReportSession.getInstance().resetState();
                              startActivity(createHomeIntent(true, true));
                          }
                      });
                alertDialogBuilder.show();
                break;

            }
            case R.id.action_cgu:
                // onActivityResult checks request code 1856. A cancelled result while a report
                // identifier exists triggers cancelConstat.
                startActivityForResult(LegalMentionActivityWithListener.newIntent(BaseActivityWithListener.this, false, false), 1856);
                break;
            default:
                // Unknown item ids are only logged.
                AppLog.debug("Error menu item : " + item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Crée et affiche la boite de dialogue lorsque l'utilisateur termine un constat/passage.
     */
    protected void showFinishDialog()
    {
        // Confirming runs cancelConstat and then logs an abandon event under the screen name.
        // finish() only schedules closing, so the logging still runs after cancelConstat.
        // Cancelling just closes the dialog.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(getString(R.string.action_finish_dialog_title))
              .setTitleColor(ContextCompat.getColor(BaseActivityWithListener.this, R.color.font_grey_label))
              .setDividerColor(ContextCompat.getColor(BaseActivityWithListener.this, R.color.first_view_separator_dialog))
              .setMessage(R.string.action_finish_dialog_message)
              .setNegativeButton(R.string.action_finish_dialog_cancel, new DialogInterface.OnClickListener()
              {
                  public void onClick(DialogInterface dialog, int id)
                  {
                      dialog.cancel();
                  }
              })
              .setPositiveButton(R.string.action_finish_dialog_ok, new DialogInterface.OnClickListener()
              {
                  public void onClick(DialogInterface dialog, int id)
                  {
                      dialog.cancel();
                      cancelConstat();
                      AnalyticsTracker.getInstance().logEvent(
                            getString(R.string.google_analytics_category_usage),
                            getString(R.string.google_analytics_action_abandon),
                            getAnalyticsName());
                  }
              });
        alertDialogBuilder.show();
    }

    /**
     * Affichage du dialog demandant d'annuler le constat
     */
    public void showCancelDialog()
    {
        // Only a confirm button is set; it closes the dialog and runs cancelConstat.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(getString(R.string.info_cancel_constat_dialog_title))
              .setTitleColor(ContextCompat.getColor(BaseActivityWithListener.this, R.color.font_grey_label))
              .setDividerColor(ContextCompat.getColor(BaseActivityWithListener.this, R.color.first_view_separator_dialog))
              .setMessage(R.string.info_cancel_constat_dialog_message)
              .setPositiveButton(R.string.info_cancel_constat_dialog_ok, new DialogInterface.OnClickListener()
              {
                  public void onClick(DialogInterface dialog, int id)
                  {
                      dialog.cancel();
                      cancelConstat();
                  }
              });
        alertDialogBuilder.show();
    }

    /**
     * Annule le constat : envoie la finalisation au serveur si un utilisateur est
     * défini, puis retourne à l'écran d'accueil.
     */
    protected synchronized void cancelConstat()
    {
        // Synchronized on this instance together with onComplete. The progress bar and a blocking
        // progress dialog stay up until onComplete or a completion callback dismisses the dialog.
        showProgressBar();
        showProgressDialog(getString(R.string.info_cancel_constat_dialog_title), getString(R.string.action_finish_dialog_cancel_message));
        // Set before both branches because both end in onComplete, which launches it. The home
        // intent carries endConstat=true and annulConstat=true.
        pendingIntent = createHomeIntent(false, true);
        // With a report identifier, finalization is sent and this activity becomes the sync-end
        // listener; connectionCallback completes on any answer. Without an identifier, onComplete
        // runs at once.
        if (ReportSession.getInstance().getReportIdentifier() != null)
        {
            ReportSyncManager.getInstance().setSyncEndListener(this);
            ReportSyncManager.getInstance().sendFinalizeReport(true, connectionCallback);
            callbackHandler.sendEmptyMessage(1);
            // Runs as soon as the send has been launched, not when the server answers.
            onSyncFinished();
        }
        else
            onComplete();
    }

    /**
     * Appelé après le lancement de l'envoi de la finalisation.
     */
    protected void onSyncFinished()
    {
    }

    /**
     * Callback permettant de recevoir la réponse du webservice ou une erreur.
     */
    private Callbacks.ResultListener connectionCallback = new Callbacks.ResultListener()
    {
        // Accept, reject and cancel all end the same way, so the user leaves the screen even when
        // finalization is refused.
        @Override public void onAccept()
        {
            dismissAndComplete();
        }

        @Override public void onReject()
        {
            dismissAndComplete();
        }

        @Override public void onCancel()
        {
            dismissAndComplete();
        }

        private void dismissAndComplete()
        {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            onComplete();
        }
    };

    /**
     * Crée un intent de retour à l'accueil.
     *
     * @param isDemo sortie du mode démo, sans extras de fin de constat
     * @param annulConstat le constat est annulé
     * @return l'intent
     */
    protected Intent createHomeIntent(boolean isDemo, boolean annulConstat)
    {
        // The two-argument form always passes endConstat true.
        return createHomeIntent(isDemo, true, annulConstat);
    }

    /**
     * Crée un intent de retour à l'accueil.
     *
     * @param isDemo sortie du mode démo, sans extras de fin de constat
     * @return l'intent
     */
    protected Intent createHomeIntent(boolean isDemo, boolean endConstat, boolean annulConstat)
    {
        // Traced: cancelConstat's createHomeIntent(false, true) gives endConstat=true,
        // annulConstat=true and hasCallInsurance. The demo exit's createHomeIntent(true, true)
        // gives hasCallInsurance alone.
        Intent intent = new Intent(this, ActivityHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With isDemo true, the endConstat and annulConstat extras are left out entirely
        // rather than set to false. hasCallInsurance is always added.
        if (!isDemo)
        {
            intent.putExtra("endConstat", endConstat);
            intent.putExtra("annulConstat", annulConstat);
        }
        // hasCallInsurance carries whether the session reports itself as saved, and it is read at
        // the moment the intent is built.
        intent.putExtra("hasCallInsurance", ReportSession.getInstance().isSaved());
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //L'utilisateur ne valide pas les cgu et le constat est démarré : on annule le constat.
        if (requestCode == 1856 && resultCode == RESULT_CANCELED)
        {
            // Only a cancelled result for the menu's legal screen (1856) is handled here, and only
            // once a report exists. Results for 1845 from showCguDialog are left to subclasses.
            if (ReportSession.getInstance().getReportIdentifier() != null)
                cancelConstat();
        }
    }

    /**
     * Ends the activity with a result.
     *
     * @param resultCode result code
     * @param result     the intent to the pending activity.
     */
    public void finishWithResult(int resultCode, Intent result)
    {
        // Inside an activity group the caller gets the parent's result, so the result is set on
        // the parent.
        if (getParent() == null)
        {
            setResult(resultCode, result);
        }
        else
        {
            getParent().setResult(resultCode, result);
        }
        this.finish();
    }

    /**
     * Custom progress dialog more fancy.
     */
    public static final class StyledProgressDialog extends ProgressDialog
    {
        /**
         * Private, so instances come only from showProgressDialog.
         */
        private StyledProgressDialog(Context context)
        {
            super(context);
        }

        @Override protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            Resources res = getContext().getResources();

            // alertTitle
            final int alertTitleId = res.getIdentifier("alertTitle", "id", "android");
            View alertTitle = findViewById(alertTitleId);
            if (alertTitle != null)
            {
                ((TextView) alertTitle).setTextColor(res.getColor(R.color.font_grey_label));
            }

            // titleDivider
            final int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
            View titleDivider = findViewById(titleDividerId);
            if (titleDivider != null)
            {
                titleDivider.setBackgroundColor(res.getColor(R.color.first_view_separator_dialog));
            }
        }
    }

    /**
     * Affiche une boite de dialogue de progression.
     *
     * @param title  le titre de la boite.
     * @param text   le message de la boite.
     */
    public void showProgressDialog(String title, String text)
    {
        // A no-op while the activity is stopped. Otherwise any previous dialog is dismissed first,
        // so at most one is referenced and shown.
        if (started)
        {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = new StyledProgressDialog(this);
            // Back cannot dismiss it; it closes through onComplete, dismissAndComplete, message 1
            // or a later replacement.
            progressDialog.setCancelable(false);
            progressDialog.setTitle(title);
            progressDialog.setMessage(text);
            progressDialog.show();
        }
    }

    /**
     * Fin de la transmission. Cache le ProgressDialog, lance l'intent en attente et ferme l'activité.
     */
    @Override public synchronized void onComplete()
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Unregisters first, so later sync ends no longer call back into this finishing activity.
        ReportSyncManager.getInstance().setSyncEndListener(null);
        // The session data folder is cleared before navigating home.
        ReportSession.getInstance().clearDataFolder();
        try
        {
            // A launch failure is only logged, and the activity finishes either way.
            startActivity(pendingIntent);
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            AppLog.error("Error : ActivityNotFound : " + anfe.getMessage());
        }
        finish();
    }

    /**
     * Handler utilisé pour les messages de retour du réseau.
     */
    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Début de la synchronisation
                case 3:
                    showProgressDialog(
                        getString(R.string.dialog_progressdialog_synchronize_info_title),
                        getString(R.string.dialog_progressdialog_synchronize_info_message));
                    break;
                // Message de progression
                case 2:
                    // The text comes from the message key of the data bundle. A missing key shows
                    // nothing and leaves any current dialog as it is.
                    String message = msg.getData().getString("message");
                    if (message != null)
                        showProgressDialog(
                            getString(R.string.dialog_progressdialog_synchronize_other_driver_title),
                            message);
                    break;
                // Réseau indisponible
                case 1:
                    // Hides both progress indicators before the alert, since the progress dialog
                    // cannot be dismissed by the user.
                    hideProgressBar();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    AlertDialogBuilder alertDialogBuilder =
                        new AlertDialogBuilder(BaseActivityWithListener.this);
                    alertDialogBuilder.setTitle(getString(R.string.dialog_network_unavailable_title))
                        .setTitleColor(ContextCompat.getColor(BaseActivityWithListener.this, R.color.font_grey_label))
                        .setDividerColor(ContextCompat.getColor(BaseActivityWithListener.this, R.color.first_view_separator_dialog))
                        .setMessage(R.string.dialog_network_unavailable_message)
                        .setPositiveButton(R.string.dialog_network_unavailable_ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });
                    alertDialogBuilder.show();
                    break;
                // Codes 0, 5 and 4 each show a red crouton with their own text; any other code
                // only hides the progress bar.
                case 0:
                    hideProgressBar();
                    Crouton.showText(BaseActivityWithListener.this, R.string.application_need_network, DisplayPresets.redOptions);
                    break;
                case 5:
                    hideProgressBar();
                    Crouton.showText(BaseActivityWithListener.this, R.string.application_need_middleware, DisplayPresets.redOptions);
                    break;
                case 4:
                    hideProgressBar();
                    Crouton.showText(BaseActivityWithListener.this, R.string.application_need_better_network, DisplayPresets.redOptions);
                    break;
                default:
                    hideProgressBar();
                    break;
            }
        }
    };

    /**
     * Handler de rappel : traite uniquement les messages 0 et 1.
     */
    protected final Handler callbackHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Returning true marks 0 and 1 as consumed. Other codes fall through to
            // Handler.handleMessage, which does nothing by default.
            return msg.what == 0 ||
                   msg.what == 1;
        }
    });

    /**
     * Affiche le ProgressBar dans la vue courante
     */
    public void showProgressBar()
    {
        //On relance le ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The missing-view case is skipped, but progressVisible is still updated.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        progressVisible = true;
    }

    /**
     * Cache le Progressbar
     */
    public void hideProgressBar()
    {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        progressVisible = false;
    }

    /**
     * Disable PermanentMenuKey on devices with the menu button
     */
    public void disablePermanentMenuKey()
    {
        try
        {
            ViewConfiguration config = ViewConfiguration.get(this);
            // The private static flag is changed through reflection, so the view configuration
            // reports no permanent menu key. Any failure, such as a missing field or denied
            // access, is caught and printed.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Revient en arrière uniquement si allowBack est vrai.
     */
    @Override
    public void onBackPressed()
    {
        // When allowBack is false the press is swallowed entirely, with no finish and no
        // animation.
        if (allowBack)
        {
            super.onBackPressed();
            if (shouldAnimateTransition())
            {
                // Uses the reverse slide of the one in onCreate.
                overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);

            }
        }
    }

    /**
     * Si un AnalyticsName a été définie avec setAnalyticsName()
     * Il est retourné, sinon AnalyticsName = Nom de la classe
     */
    public String getAnalyticsName()
    {
        if (analyticsName != null) {
            return analyticsName;
        } else {
            // getLocalClassName gives the class name relative to the application package.
            return this.getLocalClassName();
        }
    }

    /**
     * permet de définir un nom qui sera assigné à la vue pour Google Analytics
     *
     * @param name Nom de la classe actuelle
     */
    protected void setAnalyticsName(String name)
    {
        analyticsName = name;
    }

    /**
     * Détermine si la transition entre pages doit contenir une animation
     *
     * @return boolean
     */
    public boolean shouldAnimateTransition()
    {
        // The default is true. Overriding it disables both the enter animation and the back
        // animation.
        return true;
    }

    /**
     * Affiche la boite de dialogue des mention légales.
     *
     * @param inviteDriver true si les mentions sont présentées au second conducteur, sinon false.
     */
    protected void showCguDialog(final boolean inviteDriver)
    {
        // Defaults to starting the legal screen for a result.
        showCguDialog(inviteDriver, true);
    }

    /**
     * Affiche la boite de dialogue des mention légales.
     *
     * @param inviteDriver   true si les mentions sont présentées au second conducteur, sinon false.
     * @param startForResult La modalité de déclenchement
     */
    protected void showCguDialog(final boolean inviteDriver, final boolean startForResult)
    {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(getString(R.string.home_dialog_cgu_title))
                .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
                .setDividerColor(ContextCompat.getColor(this, R.color.first_view_separator_dialog))
                .setCancelable(false)
                .setMessage(R.string.home_dialog_cgu_message)
                .setPositiveButton(R.string.home_dialog_cgu_OK, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent intent = LegalMentionActivityWithListener.newIntent(BaseActivityWithListener.this, true, inviteDriver);
                        // Started for a result, the legal screen reports back under request code
                        // 1845; otherwise no result returns.
                        if (startForResult)
                            startActivityForResult(intent, 1845);
                        else
                            startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.home_dialog_cgu_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        try
        {
            // show() throws BadTokenException when the activity's window is no longer valid. The
            // error is logged and alertDialog keeps its previous value.
            alertDialog = alertDialogBuilder.show();
        }
        catch (WindowManager.BadTokenException e)
        {
            AppLog.debugWithTag("BaseActivityWithListener", " is not valid; is your activity running");
            e.printStackTrace();
        }
    }

    /**
     * Show a permission dialog.
     *
     * @param finishActivity Must finish activity
     */
    protected void showPermissionDialog(String message, final boolean finishActivity)
    {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(getString(R.string.dialog_permission_title))
            .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
            .setDividerColor(ContextCompat.getColor(this, R.color.first_view_separator_dialog))
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_permission_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // When finishActivity is true, the whole activity closes rather than just the
                    // dialog.
                    if (finishActivity)
                        finish();
                    else if (permissionDialog != null)
                        permissionDialog.dismiss();
                }
            });
        try
        {
            // Kept so onDestroy can cancel it, and it replaces any rationale dialog reference.
            permissionDialog = alertDialogBuilder.show();
        }
        catch (WindowManager.BadTokenException e)
        {
            AppLog.debugWithTag("BaseActivityWithListener", " is not valid; is your activity running");
            e.printStackTrace();
        }
    }

    /**
     * @param message  le message de la boite.
     * @param listener the listener when ok clicked.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener)
    {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(getString(R.string.dialog_permission_title))
            .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
            .setDividerColor(ContextCompat.getColor(this, R.color.first_view_separator_dialog))
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_permission_ok, listener)
            .setNegativeButton(R.string.dialog_permission_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });
        try
        {
            // Shares the permissionDialog field with showPermissionDialog, so whichever was shown
            // last is the one onDestroy cancels.
            permissionDialog = alertDialogBuilder.show();
        }
        catch (WindowManager.BadTokenException e)
        {
            AppLog.debugWithTag("BaseActivityWithListener", " is not valid; is your activity running");
            e.printStackTrace();
        }
    }
}
