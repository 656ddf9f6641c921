/*
 * Serves as the home screen: it sets up the shared singletons, works out how it was launched, then
 * gates startup on a version check before loading the insurer list and one configuration flag from
 * the web service. A launch through the x-callback-url scheme with a saisieConstat query records a
 * pending request for an insurer app. A return whose extras carry endConstat tries to send a
 * success or error URL back to that app. The version answer leads to continueStartup, either
 * directly or through the update dialog, and continueStartup marks the session validated so a
 * later onCreate skips the check. The two buttons need a network check and a loaded insurer list;
 * when the list is empty they call checkVersion and set pendingClick so loadInsurers replays the
 * click once insurers arrive. One retryCount is shared by the version, insurer and configuration
 * calls, and each retries on socket timeout while the count stays below 3.
 */
package com.landevia.econstat.activity.home;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivity;
import com.landevia.econstat.activity.personaldata.PersonalDataListVehiclesActivityWithListener;
import com.landevia.econstat.ws.beans.Assureurs;
import com.landevia.econstat.ws.beans.Configuration;
import com.landevia.econstat.ws.beans.Version;
import com.landevia.econstat.ws.beans.requests.AssureursPost;
import com.landevia.econstat.ws.beans.requests.ConfigurationPost;
import com.landevia.econstat.ws.beans.requests.VersionPost;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.ApiClientProvider;
import unnamed.AppConfig;
import unnamed.AppLog;
import android.support.v4.content.ContextCompat;
import unnamed.DisplayPresets;
import unnamed.ErrorCodeException;
import unnamed.InputValidator;
import unnamed.LocalDataStore;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.SessionTracker;
import unnamed.UrlBuilder;

public class ActivityHome extends BaseActivity implements View.OnClickListener {
    private Button demonstrateButton;
    private Button makeConstatButton;

    /**
     * Set only by a launch URI that carries a saisieConstat request; loadInsurers then calls
     * launchInsurer(true) once the insurer list is stored.
     */
    private boolean constatRequested = false;
    /**
     * Part of that request after its first '?', e.g. 'saisieConstat?a=1&b=2' gives 'a=1&b=2';
     * handed to UrlBuilder.handleRequest by launchInsurer.
     */
    private String callbackQuery;

    /** Contexte de l'activité */
    private Context context;


    /** Dialogue de mise à jour de version */
    private AlertDialog versionDialog;

    /**
     * pendingClick is set when a button was pressed before insurers were loaded; onClick lets such
     * a replayed click through even while the progress bar shows, and pendingDemonstrate tells
     * loadInsurers which button to replay.
     */
    private boolean pendingClick = false;
    private boolean pendingDemonstrate = false;

    /** Booléen indiquant si l'on est arrivé ici depuis une app d'assurance */
    private boolean launchedFromInsurer = false;

    /** Request code */
    private static final int REQUEST_CODE = 1845;

    /** Compteur de tentative d'appels WS */
    private int retryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launcher starts this activity while it is not the task root, it finishes at
        // once so no second home screen is stacked on the running task; the return skips every
        // setup step below.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        // These singletons must be set up before the intent handling below, which reads and resets
        // ReportSession; the session and the sync manager get the application context rather than
        // this activity.
        SessionTracker.getInstance().init(this, getString(R.string.app_name), AppConfig.apiKey);
        ReportSession.getInstance().setAppContext(getApplicationContext());
        ReportSyncManager.getInstance().setContext(getApplicationContext());
        setActivityName(this.getString(R.string.google_analytics_screen_name_accueil));

        setContentView(R.layout.activity_home);
        backAllowed = false;
        context = this;

        demonstrateButton = (Button) findViewById(R.id.bt_home_demonstrate);
        makeConstatButton = (Button) findViewById(R.id.bt_home_make_constat);
        TextView versionText = (TextView) findViewById(R.id.tvVersion);

        // Creates the data folder under the internal files directory on first run; a failed mkdir
        // is only logged and startup carries on.
        final File folderImage = new File(getFilesDir().getAbsolutePath() + "/data");
        if (!folderImage.exists()) {
            if (!folderImage.mkdir()) {
                AppLog.error("error create folder");
            }
        }

        versionText.setVisibility(View.VISIBLE);

        // The version label falls back to the fixed text 'v2.0' when the package info cannot be
        // read.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("v" + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionText.setText("v2.0");
        }

        demonstrateButton.setOnClickListener(this);
        makeConstatButton.setOnClickListener(this);

        //get launch intent
        Intent intent = getIntent();
        if (intent != null) {
            String uriData = getIntent().getDataString();
            // The expected prefix is '<uri_x_source>://x-callback-url/'; for
            // '<scheme>://x-callback-url/saisieConstat?k=v' the request part read below is
            // 'saisieConstat?k=v'.
            String requestURI = getResources().getString(R.string.uri_x_source) + "://x-callback-url/";
            if (uriData != null && uriData.contains(requestURI)) {
                AppLog.debug("URI : " + uriData);

                String applicationRequest = uriData.substring(requestURI.length());

                // Both 'saisieConstat' and a '?' must appear; any other request only shows the
                // bad-request crouton, and the session is reset in both branches so an insurer
                // request starts from an empty session.
                if (applicationRequest.contains("saisieConstat")
                        && applicationRequest.contains("?")) {
                    constatRequested = true;
                    callbackQuery = applicationRequest.substring(applicationRequest.indexOf("?") + 1);
                    launchedFromInsurer = true;
                } else {
                    Crouton.showText(this, R.string.uri_bad_request_error, DisplayPresets.redOptions);
                }

                ReportSession.getInstance().reset();
            } else {
                // Without a callback URI, the extras tell whether this is a return from the report
                // flow; endConstat, annulConstat and hasCallInsurance each default to false when
                // missing.
                Bundle returnBundle = intent.getExtras();
                if (returnBundle != null && !returnBundle.isEmpty()) {
                    boolean endConstat = returnBundle.getBoolean("endConstat", false);
                    boolean annulConstat = returnBundle.getBoolean("annulConstat", false);
                    launchedFromInsurer = returnBundle.getBoolean("hasCallInsurance", false);

                    // Only a finished report that was started from an insurer app answers that
                    // app; every other extras case, and an intent with no extras, resets the
                    // session.
                    if (endConstat && launchedFromInsurer) {
                        // send callback to the other application
                        String responseString;

                        boolean nonSigne;
                        // In mode 3, the side being edited decides: "A", otherwise B. Any other
                        // index reads side A only.
                        if (ReportSession.getInstance().getDriverMode() == 3) {
                            if (ReportSession.getInstance().getOwnSide().equals("A")) {
                                nonSigne = ReportSession.getInstance().getSideA().getSignatureRefused();
                            } else {
                                nonSigne = ReportSession.getInstance().getSideB().getSignatureRefused();
                            }
                        } else {
                            nonSigne = ReportSession.getInstance().getSideA().getSignatureRefused();
                        }

                        // Priority: a refused signature wins over annulConstat, which wins over
                        // success; both error branches also clear the ready flag and log the error
                        // event with the insurer label.
                        try {
                            if (nonSigne) {
                                // Erreur non signé
                                responseString = UrlBuilder.buildErrorUrl(this,
                                        "NONSIGNE",
                                        getResources().getString(R.string.uri_request_error_nonsigne));
                                ReportSession.getInstance().setReady(false);
                                AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage),
                                        getString(R.string.google_analytics_action_retour_assureur_erreur),
                                        ReportSession.getInstance().getCurrent().getInsurer().getLibelle());
                            } else if (annulConstat) {
                                // Erreur ANNUL
                                responseString = UrlBuilder.buildErrorUrl(this,
                                        "ANNUL",
                                        getResources().getString(R.string.uri_request_annul));
                                ReportSession.getInstance().setReady(false);
                                AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage),
                                        getString(R.string.google_analytics_action_retour_assureur_erreur),
                                        ReportSession.getInstance().getCurrent().getInsurer().getLibelle());
                            } else {
                                // Retour normal avec les données
                                responseString = UrlBuilder.buildSuccessUrl(this);
                                AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage),
                                        getString(R.string.google_analytics_action_retour_assureur_succes),
                                        ReportSession.getInstance().getCurrent().getInsurer().getLibelle());
                            }

                            // The response URL is sent only if some activity can handle it; the
                            // clear and new-task flags start the insurer app in a fresh task, then
                            // this screen finishes and the session is reset. If nothing can handle
                            // it, only a log line is written and the screen stays.
                            if (UrlBuilder.canHandleIntent(this, Intent.ACTION_VIEW, Uri.parse(responseString))) {
                                Intent responseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(responseString));
                                responseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                responseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                responseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                startActivity(responseIntent);
                                finish();
                                ReportSession.getInstance().reset();
                            } else {
                                AppLog.errorWithTag("ActivityHome", "Impossible de retourner vers l'application assureur : " + responseString);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Crouton.showText(this,R.string.home_crouton_not_found_insurance_app, DisplayPresets.redOptions);
                        }

                    } else {
                        ReportSession.getInstance().reset();
                    }
                } else {
                    ReportSession.getInstance().reset();
                }
            }
        } else {
            ReportSession.getInstance().reset();
        }

        // Once continueStartup has marked the session validated, the version call is skipped and
        // the insurer and configuration loads start straight away.
        if (!ReportSession.getInstance().isValidated()) {
            checkVersion();
        } else {
            continueStartup();
        }

        // launchedFromInsurer comes either from the callback URI or from the hasCallInsurance
        // extra, so both launch paths count as insurer launches here.
        String valueAnalytics = launchedFromInsurer ? this.getString(R.string.google_analytics_label_type_lancement_depuis_app_assureur) : this.getString(R.string.google_analytics_label_type_lancement_standalone);
        AnalyticsTracker.getInstance().logEvent(
                this.getString(R.string.google_analytics_category_usage),
                this.getString(R.string.google_analytics_action_type_lancement),
                valueAnalytics);

        // Add custom font
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/HVD Fonts - BrandonGrotesque-Regular.otf");
        TextView titleText = (TextView) findViewById(R.id.tv_home_title);
        titleText.setTypeface(titleFont);

        disablePermanentMenuKey();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the update dialog if it is still showing as the activity goes away;
        // versionDialog is only set by showUpdateDialog.
        if ((this.versionDialog != null) && this.versionDialog.isShowing()) {
            this.versionDialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // While the progress bar is showing, clicks are ignored, except a click replayed by
        // loadInsurers with pendingClick set.
        if (ActivityHome.this.progressVisible && !ActivityHome.this.pendingClick) {
            return;
        }
        switch (v.getId()) {
        case R.id.bt_home_demonstrate:
            ActivityHome.this.showProgressBar();
            // Each button first checks connectivity; on failure message 0 is posted to
            // messageHandler and nothing else changes.
            ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
                @Override
                public void onSuccess() {
                    // With no insurers loaded yet, the click is parked: checkVersion restarts the
                    // startup chain, and the two flags let loadInsurers replay this button once
                    // the list arrives.
                    if (ReportSession.getInstance().getInsurers() == null || ReportSession.getInstance().getInsurers().isEmpty()) {
                        ActivityHome.this.checkVersion();
                        ActivityHome.this.pendingClick = true;
                        ActivityHome.this.pendingDemonstrate = true;
                    } else {
                        // --- If there is a report in progress, place in "A"
                        if (ReportSession.getInstance().isSaved()) {
                            ReportSession.getInstance().copyCurrentToSideA();
                        }

                        // --- Session settings - demo
                        ReportSession.getInstance().setDemoMode(true);
                        ReportSession.getInstance().touchLastUpdate();
                        // Driver mode 4 is the value set for the demo flow; the insurance step
                        // later starts the witness screen with the same value as its mode extra.
                        ReportSession.getInstance().setDriverMode(4);

                        final Intent demonstrationIntent = new Intent(ActivityHome.this, DiscoverHomeInstruction.class);
                        ActivityHome.this.startActivity(demonstrationIntent);
                        // Both flags are cleared before the screen change so a later press is not
                        // treated as a replayed click.
                        ActivityHome.this.pendingClick = false;
                        ActivityHome.this.pendingDemonstrate = false;
                        ActivityHome.this.messageHandler.sendEmptyMessage(-1);
                    }
                }

                @Override
                public void onFailure() {
                    ActivityHome.this.messageHandler.sendEmptyMessage(0);
                }
            });
            break;

        case R.id.bt_home_make_constat:
            ActivityHome.this.showProgressBar();
            ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {
                @Override
                public void onSuccess() {
                    // Same parking as the demonstrate button, but pendingDemonstrate stays false
                    // so the replay picks this button.
                    if (ReportSession.getInstance().getInsurers() == null || ReportSession.getInstance().getInsurers().isEmpty()) {
                        ActivityHome.this.checkVersion();
                        ActivityHome.this.pendingClick = true;
                        ActivityHome.this.pendingDemonstrate = false;
                    } else {
                        // Session settings
                        ReportSession.getInstance().setDemoMode(false);
                        // Demo mode is turned off and driver mode reset to 0 before the
                        // prerequisite screen starts the real report.
                        ReportSession.getInstance().setDriverMode(0);

                        final Intent reportIntent = new Intent(ActivityHome.this, PrerequisiteInstructionActivityWithListener.class);
                        ActivityHome.this.startActivity(reportIntent);
                        ActivityHome.this.pendingClick = false;
                        ActivityHome.this.pendingDemonstrate = false;
                        ActivityHome.this.messageHandler.sendEmptyMessage(-1);
                    }
                }

                @Override
                public void onFailure() {
                    ActivityHome.this.messageHandler.sendEmptyMessage(0);
                }
            });
            break;
        default :
            // Nothing to do
            AppLog.debugWithTag("ActivityHome", "home : view on click not found");
            break;
        }
    }

    /**
     * Checks up to date version
     */
    private void checkVersion() {
        try {
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String baseVersion = pInfo.versionName;

            // Only the part before the first '_' is sent, e.g. '2.3.1_debug' gives '2.3.1'; a name
            // without '_' is used whole, and InputValidator keeps that same value.
            if (pInfo.versionName.contains("_")) {
                baseVersion = pInfo.versionName.substring(0, pInfo.versionName.indexOf("_"));
            }
            // Every later request carries this version.
            InputValidator.setAppVersion(baseVersion);

            final VersionPost versionPost = new VersionPost(baseVersion, ApiClientProvider.getPlatform());
            final Call<Version> call = ApiClientProvider.getApi().getVersion(versionPost);

            call.enqueue(new Callback<Version>() {
                @Override
                public void onResponse(Call<Version> call, Response<Version> response) {
                    // A null body, which Retrofit gives for a non-2xx HTTP answer, goes to
                    // onVersionError; a body status of 400 counts as up to date so startup
                    // continues; any other out-of-date answer goes to handleVersionResult.
                    AppLog.debug("getVersion ok");

                    // RAZ
                    ActivityHome.this.retryCount = 0;

                    // Lecture de la version
                    final Version versionBean = response.body();

                    // Si la version est null
                    if (versionBean == null) {
                        ActivityHome.this.onVersionError();
                    } else if (versionBean.getStatus() == 400) {
                        ActivityHome.this.onVersionUpToDate();
                    } else if (versionBean.isUpToDate()) {
                        ActivityHome.this.onVersionUpToDate();
                    } else {
                        ActivityHome.this.handleVersionResult(versionBean.isUpdateMandatory(),
                                versionBean.getLastVersion(),
                                versionBean.getUrlMarket());
                    }
                }

                @Override
                public void onFailure(Call<Version> call, Throwable t) {
                    // A timeout reruns the whole checkVersion while retryCount stays below 3:
                    // starting from 0, the first two timeouts retry and the third goes to
                    // onVersionError, as does any other error at once.
                    AppLog.debug("getVersion KO: " + t.getMessage());

                    // Si timeout = SocketTimeoutException
                    if (t instanceof SocketTimeoutException) {
                        // Incrément du compteur
                        ActivityHome.this.retryCount ++;
                        // Redeclenchement de l'appel WS
                        if (ActivityHome.this.retryCount < 3) {
                            ActivityHome.this.checkVersion();
                        } else {
                            ActivityHome.this.onVersionError();
                        }
                    } else {
                        // Autre Exception
                        ActivityHome.this.onVersionError();
                    }

                }
            });
        } catch (PackageManager.NameNotFoundException exception) {
            // If the package info cannot be read, no request is made, so neither continueStartup
            // nor the error message runs.
            AppLog.error("PackageManager.NameNotFoundException :" + exception.getMessage());
        }
    }

    /**
     * Version dialog popup
     * @param mandatory
     * @param lastVersion
     * @param marketUrl
     */
    private void showUpdateDialog(final boolean mandatory,
                                  final String lastVersion,
                                  final String marketUrl) {
        // Create the AlertDialog
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        // The dialog cannot be cancelled, so one of its buttons must be pressed; a mandatory
        // update offers only the positive button.
        builder.setTitle(this.getString(R.string.home_dialog_new_version_title))
            .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
            .setDividerColor(ContextCompat.getColor(this, R.color.first_view_separator_dialog))
            .setCancelable(false)
            .setPositiveButton(R.string.home_dialog_new_version_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                   if (ActivityHome.this.launchedFromInsurer) {
                       ActivityHome.this.launchInsurer(false);

                       // send callback to the other application
                       final String callback = UrlBuilder.buildErrorUrl(ActivityHome.this.context,
                               "UP_VERS",
                               marketUrl);

                       if (UrlBuilder.canHandleIntent(ActivityHome.this,Intent.ACTION_VIEW, Uri.parse(callback))) {
                           Intent responseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(callback));

                           // Add the intent flags
                           responseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           responseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                           responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                           // Add the launcher flag
                           responseIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                           ActivityHome.this.startActivity(responseIntent);

                           ReportSession.getInstance().reset();
                       } else {
                           AppLog.errorWithTag("ActivityHome", "Impossible de retourner vers l'application assureur : " + callback);
                       }
                   } else {
                       // Récupération du nom du paquet
                       final String appPackageName = ActivityHome.this.context.getPackageName();
                       try {
                           ActivityHome.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                       } catch (ActivityNotFoundException ignored) {
                           ActivityHome.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                       }
                   }
                   // Whichever branch ran, the positive button finishes this screen.
                   ActivityHome.this.finish();
                }
            });

        // Permet la mise à jour forcée
        if (mandatory) {
            builder.setMessage(R.string.home_dialog_new_version_message_mandatory);
        } else {
            builder.setMessage(R.string.home_dialog_new_version_message)
                .setNegativeButton(R.string.home_dialog_new_version_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The negative button skips the update for this start only; the dialog
                        // appears again on the next version check.
                        dialog.cancel();
                        ActivityHome.this.continueStartup();
                    }
                })
                .setNeutralButton(R.string.home_dialog_new_version_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Stockage du 'ignore'
                        LocalDataStore.getInstance(ActivityHome.this.context).setLastVersionSaved(lastVersion);
                        dialog.cancel();

                        ActivityHome.this.continueStartup();
                    }
                });
        }

        // Nota - soit 'Annulé' sans mise à jour, soit 'PlayStore'
        this.versionDialog = builder.show();
    }


    /**
     * Init the process without version controlling....
     */
    private void continueStartup() {
        // Marks the session validated, then enqueues the insurer and configuration calls; both run
        // asynchronously and share retryCount.
        ReportSession.getInstance().setValidated(true);
        loadInsurers();
        loadConfiguration();
        // The stored terms version is updated before the dialog is shown, so the dialog comes once
        // per terms version; when started is false the version is stored without the dialog being
        // shown.
        final String seeCgu = LocalDataStore.getInstance(this).getSeeCgu();
        if (seeCgu == null || !seeCgu.equals(LegalMentionActivityWithListener.termsVersion)) {
            LocalDataStore.getInstance(this).setSeeCgu(LegalMentionActivityWithListener.termsVersion);
            if (started) {
                showCguDialog(false, false);
            }
        }
    }

    /**
     * Chargement des assureurs
     */
    private void loadInsurers() {
        // Construction du request
        final AssureursPost assureursPost = new AssureursPost();
        // Success stores the list in ReportSession, then runs whatever was waiting on insurers:
        // the pending insurer request from the launch URI and any parked button click.
        final Call<Assureurs> call = ApiClientProvider.getApi().getInsurers(assureursPost);

        call.enqueue(new Callback<Assureurs>() {
            @Override
            public void onResponse(Call<Assureurs> call, Response<Assureurs> response) {

                // An error status comes without a parsed body: shown as the other failures are.
                if (response.body() == null) {
                    ActivityHome.this.messageHandler.sendEmptyMessage(5);
                    return;
                }
                final List insurers = response.body().getData();
                // Enregistrement des assureurs
                ReportSession.getInstance().setInsurers(insurers);

                AppLog.debug("Nb assureurs: " + insurers.size());
                // RAZ
                ActivityHome.this.retryCount = 0;

                // A saisieConstat launch is served only here, after the insurer list is in place.
                if (ActivityHome.this.constatRequested) {
                    ActivityHome.this.launchInsurer(true);
                }

                // Replays the parked button through onClick, which lets it past the progress check
                // because pendingClick is still true.
                if (ActivityHome.this.pendingClick) {
                    if (ActivityHome.this.pendingDemonstrate) {
                        ActivityHome.this.onClick(demonstrateButton);
                    } else {
                        ActivityHome.this.onClick(makeConstatButton);
                    }
                }
            }

            @Override
            public void onFailure(Call<Assureurs> call, Throwable t) {
                // Same timeout retry rule as checkVersion, but on giving up retryCount is reset to
                // 0 and message 4 is posted after timeouts, or message 5 after any other error.
                AppLog.debug("getAssureurs KO: " + t.getMessage());

                // Si timeout = SocketTimeoutException
                if (t instanceof SocketTimeoutException) {
                    // Incrément du compteur
                    ActivityHome.this.retryCount ++;
                    // Redeclenchement de l'appel WS
                    if (ActivityHome.this.retryCount < 3) {
                        ActivityHome.this.loadInsurers();
                    } else {
                        // Affichage du message d'erreur
                        ActivityHome.this.retryCount = 0;
                        ActivityHome.this.messageHandler.sendEmptyMessage(4);
                    }
                } else {
                    // Autre Exception
                    // Affichage du message d'erreur
                    ActivityHome.this.retryCount = 0;
                    ActivityHome.this.messageHandler.sendEmptyMessage(5);

                }
            }
        });
    }

    /**
     * Chargement de la configuration, QR CODE
     */
    private void loadConfiguration() {
        AppLog.debug("Appel getConfiguration");

        // Construction du request
        final ConfigurationPost configurationPost = new ConfigurationPost( "isQRCodeEnabled");
        // Asks for the single isQRCodeEnabled parameter.
        final Call<Configuration> call = ApiClientProvider.getApi().getConfiguration(configurationPost);

        call.enqueue(new Callback<Configuration>() {
            @Override
            public void onResponse(Call<Configuration> call, Response<Configuration> response) {

                AppLog.debug("getConfiguration ok");

                // Reading the configuration
                final Configuration configuration = response.body();

                // Configuration is ok
                if (configuration != null && configuration.getStatus() == 200) {
                    // Checks the 'isQRCodeEnabled' parameter...
                    if (configuration.getData() != null) {
                        // Edit mode is on only when the data, trimmed, is exactly 'true': ' true '
                        // enables it, 'TRUE' does not. A null body or a status other than 200
                        // leaves edit mode as it was.
                        ReportSession.getInstance().setEditMode(configuration.getData().trim().equals("true"));
                    } else {
                        // Data == null
                        AppLog.error("Erreur r\u00e9cup\u00e9ration configuration");
                    }
                }
            }

            @Override
            public void onFailure(Call<Configuration> call, Throwable t) {
                // This call and loadInsurers run together on the one retryCount, so timeouts in
                // either use up retries of the other; giving up posts message 4 or 5 as in
                // loadInsurers.
                AppLog.debug("getConfiguration KO: " + t.getMessage());

                // Si timeout = SocketTimeoutException
                if (t instanceof SocketTimeoutException) {
                    // Incrément du compteur
                    ActivityHome.this.retryCount ++;

                    // Redeclenchement de l'appel WS
                    if (ActivityHome.this.retryCount < 3) {
                        ActivityHome.this.loadConfiguration();
                    } else {
                        // Affichage du message d'erreur
                        ActivityHome.this.retryCount = 0;
                        ActivityHome.this.messageHandler.sendEmptyMessage(4);
                    }
                } else {
                    // Autre Exception
                    // Affichage du message d'erreur
                    ActivityHome.this.retryCount = 0;
                    ActivityHome.this.messageHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * Launch insurer with the given status code and message
     * @param constatOK : ok or ko ?
     */
    private void launchInsurer(final boolean constatOK) {
        try {
            // An ErrorCodeException from handleRequest sends its code back to the calling app
            // with a generic message. This activity then finishes, whether or not that app could
            // be started.
            final boolean isOk = UrlBuilder.handleRequest(callbackQuery, constatOK);
            // Only the successful path records the saved state and logs the launch with the
            // insurer label; with false the result of handleRequest is not used.
            if (constatOK) {
                ReportSession.getInstance().setSaved(isOk);
                AnalyticsTracker.getInstance().logEvent(
                        this.getString(R.string.google_analytics_category_usage),
                        this.getString(R.string.google_analytics_action_lancement_assureur),
                        ReportSession.getInstance().getCurrent().getInsurer().getLibelle());
            }
        } catch (ErrorCodeException exc) {
            // Send error back
            String callback  = UrlBuilder.buildErrorUrl(this,
                    exc.getErrorCode(),
                    getResources().getString(R.string.uri_request_error));

            // Creates the Intent
            Intent responseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(callback));

            // Add the intent flags
            responseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            responseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Add the launcher flag
            responseIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            try {
                // Starting the target application
                startActivity(responseIntent);
            } catch (ActivityNotFoundException ex) {
                AppLog.error("Error : ActivityNotFound : " + ex.getMessage());
            }

            exc.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean isTransitionEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu_new, menu);

        // The personal data item is hidden when the app was launched from an insurer app.
        if (launchedFromInsurer) {
            menu.findItem(R.id.action_home_my_info).setVisible(false);
        } else {
            menu.findItem(R.id.action_home_my_info).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // We do not want the user to access external menu items
        if (ActivityHome.this.progressVisible) {
            return true;
        }

        // Menu item handling
        switch (item.getItemId()) {
            case R.id.action_home_legal_info:
                startActivity(LegalMentionActivityWithListener.newIntent(this, true, false));
                break;
            // Personal data opens only after the current terms version has been accepted;
            // getCguVersion holds the accepted version, a different value from the seen version
            // that continueStartup checks.
            case R.id.action_home_my_info:
                // On lit le terme enregistré
                String termsStored = LocalDataStore.getInstance(this).getCguVersion();

                // Si l'utilisateur n'a pas accepté les CGU
                if (termsStored == null
                        || !termsStored.equals(LegalMentionActivityWithListener.termsVersion)) {
                    showCguDialog(false, true);
                } else {
                    // On lance sur la liste des véhicules
                    startActivity(PersonalDataListVehiclesActivityWithListener.createIntent(this));
                }
                break;
            case R.id.action_home_note:
                // On évalue l'application
                // Récupération du nom du paquet
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException ignored) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            default:
                AppLog.debug("Error menu item : " + item.getItemId());
                break;
        }

        // The base class result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CODE with RESULT_OK opens the vehicle list; any other result is left to the
        // base class.
        if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_OK)) {
            this.startActivity(PersonalDataListVehiclesActivityWithListener.createIntent(this));
        }
    }

    /**
     * @param mandatory
     *            boolean Mise à jour forcée ou non
     * @param lastVersion
     *            Version du WS
     * @param marketUrl
     *            URL du market
     */
    public void handleVersionResult(final boolean mandatory,
                                    final String lastVersion,
                                    final String marketUrl) {

        // Récupération de la version enregistrée
        final String lastVersionStored = LocalDataStore.getInstance(this.context).getLastVersionSaved();

        // Si la mise à jour n'est pas forcée et si la version enregistrée est égale
        // à celle du WS, on poursuit le démarrage
        if (!mandatory && ((lastVersionStored != null) && lastVersionStored.equals(lastVersion))) {
            // E.g. stored '2.4' and answer '2.4' with mandatory false continue without a dialog; a
            // mandatory update always shows the dialog, whatever version was ignored.
            this.continueStartup();
        } else {
            // On affiche le message de
            // mise à jour 'forcée' ou 'facultative'
            this.showUpdateDialog(mandatory, lastVersion, marketUrl);
        }
    }

    /**
     * Suite à un retour du WS : la version est à jour
     */
    public void onVersionUpToDate() {
        this.continueStartup();
    }

    /**
     * Suite à une erreur WS. On affiche la popup.
     */
    public void onVersionError() {
        // Message 5 is the same one loadInsurers and loadConfiguration post on non-timeout
        // failures.
        this.messageHandler.sendEmptyMessage(5);
    }
}
