/*
 * Runs the accident step where the user can attach up to two extra pictures, from the camera or
 * the gallery, and set the form's signed flag from a checkbox before moving on. Each picture is
 * moved into the report folder under a counted name, and that name is kept on the shared accident
 * form. Deleting or replacing a picture that was already uploaded puts its name in
 * picturesToDelete. Pressing next checks the network, then sends the accident block, the queued
 * deletions and any picture not yet attached. It then either opens the observation screen directly
 * or, in driver mode 3, leaves that to synchronizationListener.
 */
package com.landevia.econstat.activity.accident;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.observation.InformationObservationActivityWithListener;
import com.landevia.econstat.provider.MyFileContentProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.Callbacks;
import unnamed.CameraApps;
import android.support.v4.content.ContextCompat;
import unnamed.FormStep;
import unnamed.ImageUtils;
import unnamed.IntArrayUtil;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.DisplayPresets;
import unnamed.AppLog;
import unnamed.VehicleInfo;

/**
 * Handles clicks on the next, previous and take-picture buttons. Request codes 1001 and 1002 stand
 * for the first and second picture slot throughout the class.
 */
public class AccidentAdditionalPicturesActivityWithListener extends AbstractAccidentActivityWithListener implements View.OnClickListener {
    /**
     * Starts checked when the form is already signed, and is written back to the form only when
     * next is pressed.
     */
    private CheckBox pictureCheckBox;
    /**
     * Shown while neither slot holds a picture, and hidden as soon as either slot is filled.
     */
    private View zeroPictureView = null;
    private View onePictureView = null;
    private View twoPictureView = null;
    /**
     * Hidden once both picture paths are set, and shown again after any deletion.
     */
    private View takePictureView = null;
    /**
     * Read once in onCreate and used only by initSubtitle; goToNextStep reads the session's mode
     * again.
     */
    private int driverMode;
    /**
     * Names of pictures that were uploaded and then removed or replaced here. The list is sent as
     * remote deletions and cleared on the next successful network check, and it is kept across
     * recreation under "listDelete".
     */
    private ArrayList<String> picturesToDelete = new ArrayList<String>();
    /**
     * Passed to sendEndStep only in driver mode 3. Each callback first closes the progress dialog
     * if it is showing.
     */
    private Callbacks.ProgressListener synchronizationListener = new Callbacks.ProgressListener() {

        @Override
        public void onStart() {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
            // Own side "A" continues with vehicle 1000, and any other side with 2000.
            Intent i = new Intent(AccidentAdditionalPicturesActivityWithListener.this, InformationObservationActivityWithListener.class);
            i.putExtra("vehicle", ReportSession.getInstance().getOwnSide().equals("A") ? 1000 : 2000);
            startActivity(i);
        }

        @Override
        public void onStepError(int code) {
            // Ends like onHttpError, so the user can press next again.
            onHttpError(code);
        }

        @Override
        public void onFinish() {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
            showCancelDialog();
        }

        /**
         * Callback called when an error occurs in the HTTP status code
         *
         * @param code the HTTP status code
         */
        @Override
        public void onHttpError(int code) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
            // The user stays on this screen with a red banner and can press next again.
            AppLog.error("Erreur réseau : " + code);
            Crouton.showText(AccidentAdditionalPicturesActivityWithListener.this, R.string.select_mode_econstat_dialog_waiting_error_ws, DisplayPresets.redOptions);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, onCreate stops here before the layout is set, so none of the
        // view fields below are assigned.
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) return;

        setAnalyticsName(getString(R.string.google_analytics_screen_name_additional_picture));

        setContentView(R.layout.activity_accident_additional_pictures);
        // Must be read before initSubtitle, which branches on it.
        driverMode = ReportSession.getInstance().getDriverMode();

        initNavigationLevel();
        initTitle();
        initSubtitle();

        /*Récupération des RelativeLayout et CheckBox*/
        Button next = (Button) findViewById(R.id.bt_bottom_navigation_next);
        Button previous = (Button) findViewById(R.id.bt_bottom_navigation_previous);
        pictureCheckBox = (CheckBox) findViewById(R.id.cb_additional_pictures_checkBox);
        zeroPictureView = findViewById(R.id.rl_additional_picture_description_number_zero);
        onePictureView = findViewById(R.id.rl_additional_picture_description_number_one);
        twoPictureView = findViewById(R.id.rl_additional_picture_description_number_two);
        takePictureView = findViewById(R.id.rl_additional_picture_description_take_picture);
        Button takePictureButton = (Button) findViewById(R.id.bt_additional_picture_description_take_picture);

        /*Gestion de l'affichage*/
        if (accident.isSigned()) {
            // The box is only ever checked here, never unchecked, so an unsigned form keeps the
            // layout's default state.
            pictureCheckBox.setChecked(true);
        }

        /*Gestion de la caméra si l'appareil n'en a pas*/
        if (!CameraApps.hasCameraFeature(this)) {
            // The source dialog opens only from this button, so without a camera feature the
            // gallery picker can't be reached either.
            takePictureButton.setVisibility(View.GONE);
        }
        /*Listener*/
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);

        /*Gestion de l'affichage des images si elles existent*/
        if (accident.getFirstPicturePath() != null) {
            // Restores slots already stored on the form. The code 1001 or 1002 tells showPicture
            // which slot view to reveal.
            showPicture(accident.getFirstPicturePath(), onePictureView, 1001);
        }
        if (accident.getSecondPicturePath() != null) {
            showPicture(accident.getSecondPicturePath(), twoPictureView, 1002);
        }

        disablePermanentMenuKey();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending remote deletions need saving, because the form itself lives in the
        // session.
        outState.putStringArrayList("listDelete", picturesToDelete);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picturesToDelete = savedInstanceState.getStringArrayList("listDelete");
    }

    /*Initialisation du titre dans le cas d'une entrée directe dans l'activité*/
    @Override
    protected void initTitle() {
        actionBar.setTitle(getResources().getString(R.string.action_bar_name_4_level));
    }

    /*Initialisation du sous-titre dans navigation_bar si arrivée directe dans l'activité
     * Info si c'est un accident mono ou pluri conducteur
	 */
    @Override
    protected void initSubtitle() {
        // Modes 0, 1 and 4 get the mono-driver subtitle. Every other mode, including 3, gets the
        // general one.
        if (driverMode == 1 ||
                driverMode == 0 ||
                driverMode == 4) {
            navigationBar.setTitleStepNavigation(getResources().getString(R.string.accident_additional_pictures_mono_driver_subtitle));
        } else {
            navigationBar.setTitleStepNavigation(getResources().getString(R.string.accident_additional_pictures_subtitle));
        }
    }

    /*Navigation dans l'activité*/
    @Override
    protected void initNavigationLevel() {
        navigationBar.setLevelNavigation(4);
    }

    /*Remplissage des vues avec les images qui ont été choisie*/
    private void showPicture(String namePicture, View view, int requestCode) {
        String folderPath = ReportSession.getInstance().getFolderPath();
        // The path is a plain concatenation of the files directory, the session folder path and
        // the name, so any separators must come from getFolderPath.
        File picture = new File(getFilesDir().getAbsolutePath() + folderPath + namePicture);

        ImageView iv = (ImageView) view.findViewById(R.id.iv_item_vehicle_picture);
        View deleteView = view.findViewById(R.id.rl_item_vehicle_picture_delete);

        /*Affichage de l'image*/
        Bitmap bmap = ImageUtils.loadBitmap(picture.getAbsolutePath(), false);

        // If the bitmap can't be loaded, the slot keeps its layout visibility, but the delete
        // listener below is still attached.
        if (bmap != null) {
            iv.setImageBitmap(bmap);
            // Any code other than 1001 is treated as the second slot.
            if (requestCode == 1001) {
                onePictureView.setVisibility(View.VISIBLE);
                zeroPictureView.setVisibility(View.GONE);
            } else {
                twoPictureView.setVisibility(View.VISIBLE);
                zeroPictureView.setVisibility(View.GONE);
            }
            /*On cache le bouton si les 2 images sont prise*/
            if (accident.getFirstPicturePath() != null && accident.getSecondPicturePath() != null) {
                takePictureView.setVisibility(View.GONE);
            }
        }

		/*Listener de suppression d'image*/
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The slot's request code decides which path the confirmation clears.
                confirmPictureDeletion(requestCode);
            }
        });

    }

    /*Méthode de validation de l'écrant et passage à l'activité suivante*/
    private void goToNextStep() {

        showProgressBar();
        // The signed flag is set before the network check, so it stays on the form even when the
        // check fails.
        accident.setSigned(pictureCheckBox.isChecked());

        ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {

            @Override
            public void onSuccess() {
                // Runs only after a successful connection check. The accident block goes first,
                // then the deletions, then the pictures.
                ReportSyncManager.getInstance().sendAccidentBloc();

                // Every queued name gets a remote delete and the queue is then emptied, so a later
                // success doesn't repeat them.
                for (String pictureName : picturesToDelete) {
                    ReportSyncManager.getInstance().deletePictureByName(pictureName);
                }
                picturesToDelete.clear();

                // Picture 1 is sent only when a path exists and it hasn't been sent yet. The flag
                // is set right after the call, so pressing next again skips it. Picture 2 follows
                // the same rule.
                if (accident.getFirstPicturePath() != null && !accident.isFirstPictureAttached()) {
                    ReportSyncManager.getInstance().sendNatureAccidentPicture(1);
                    accident.setFirstPictureAttached(true);
                }

                if (accident.getSecondPicturePath() != null && !accident.isSecondPictureAttached()) {
                    ReportSyncManager.getInstance().sendNatureAccidentPicture(2);
                    accident.setSecondPictureAttached(true);
                }

                // In mode 3 the next screen is opened by synchronizationListener.onStart once the
                // end step is sent. Message 2 shows the other driver's name while waiting. Any
                // other index goes straight to vehicle 1000.
                if (ReportSession.getInstance().getDriverMode() == 3) {
                    AppLog.debug("End step of accident - SendEndStep " + FormStep.ACCIDENT);
                    ReportSyncManager.getInstance().sendEndStep(FormStep.ACCIDENT, synchronizationListener, true);
                    Bundle bundle = new Bundle();
                    VehicleInfo otherDriver;
                    // The message names the driver on the opposite side. Own side "A" shows side
                    // B's name, and any other side shows side A's.
                    if (ReportSession.getInstance().getOwnSide().equals("A")) {
                        otherDriver = ReportSession.getInstance().getSideB();

                    } else {
                        otherDriver = ReportSession.getInstance().getSideA();
                    }
                    String message = otherDriver.getFirstName() + " " + otherDriver.getLastName();
                    bundle.putString("message", getString(R.string.dialog_progressdialog_synchronize_other_driver_message_sync, message));
                    Message msg = messageHandler.obtainMessage(2);
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);

                } else {
                    Intent i = new Intent(AccidentAdditionalPicturesActivityWithListener.this, InformationObservationActivityWithListener.class);
                    i.putExtra("vehicle", 1000);
                    startActivity(i);
                }

                // Sent after either branch, once the screen switch or the waiting message has been
                // issued.
                messageHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onFailure() {
                // After a failed connection check only message 1 is sent. Nothing is uploaded or
                // deleted, and the pending list is kept.
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /*Listener*/
    @Override
    public void onClick(View v) {
        // Taps are ignored while the progress bar is visible, which keeps next from starting a
        // second send.
        if (progressVisible) return;

        switch (v.getId()) {
            case R.id.bt_bottom_navigation_next:
                goToNextStep();
                break;
            case R.id.bt_additional_picture_description_take_picture:
                // If this returns false, the same slot choice is made in onCameraPermissionResult
                // once the grant results arrive.
                if (requestPermission(Manifest.permission.CAMERA)) {
                    /*Prise de 2 photos si possible*/
                    if (accident.getFirstPicturePath() == null) {
                        showPictureSourceDialog(1001);
                    } else if (accident.getSecondPicturePath() == null) {
                        showPictureSourceDialog(1002);
                    }
                }
                break;
            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCameraPermissionResult(int[] grantResults) {
        super.onCameraPermissionResult(grantResults);
        // Every result must equal 0, the platform's granted value; otherwise a dialog explains why
        // the camera is needed.
        if (IntArrayUtil.isAllZero(grantResults)) {
            /*Prise de 2 photos si possible*/
            if (accident.getFirstPicturePath() == null) {
                showPictureSourceDialog(1001);
            } else if (accident.getSecondPicturePath() == null) {
                showPictureSourceDialog(1002);
            }
        } else {
            showPermissionDialog(getString(R.string.dialog_permission_message_camera), false);
        }
    }

    /**
     * Logs an analytics event each time it opens. The negative button starts the camera and the
     * positive button opens the gallery, both with the same slot code.
     */
    private void showPictureSourceDialog(final int requestCode) {
        // Log event for Google Analytics
        AnalyticsTracker.getInstance().logEvent(this.getString(R.string.google_analytics_category_usage),
                this.getString(R.string.google_analytics_action_photo),
                this.getString(R.string.google_analytics_label_photo_supplementaire));

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(this.getString(R.string.action_take_picture_dialog_title))
                .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
                .setDividerColor(ContextCompat.getColor(this, R.color.first_view_separator_dialog))
                .setNegativeButton(getString(R.string.action_take_picture_dialog_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        launchCamera(requestCode);
                    }
                }).setPositiveButton(getString(R.string.action_take_picture_dialog_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        pickFromGallery(requestCode);
                    }
                });
        builder.show();
    }

    private void launchCamera(int requestCode) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is asked to write to the provider's URI. handlePictureResult then looks for
        // newImage.jpg in the files directory rather than reading returned data.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyFileContentProvider.CONTENT_URI);

        // Try to specify Camera package to use for the intent.
        String googleCameraPackage = CameraApps.findGoogleCameraPackage(this);
        String packageCamera = CameraApps.findCameraPackage(this);
        // A Google camera package is preferred. The other camera package is used only if it has a
        // matching activity, and with neither the system picks the app.
        if (googleCameraPackage != null) {
            captureIntent.setPackage(googleCameraPackage);
        } else if (packageCamera != null && CameraApps.hasActivityFor(this, packageCamera)) {
            captureIntent.setPackage(packageCamera);
        }
        startActivityForResult(captureIntent, requestCode);
    }

    private void pickFromGallery(int requestCode) {
        Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Gallery codes are offset by 10, e.g. 1001 becomes 1011, so onActivityResult can tell the
        // two sources apart.
        startActivityForResult(getImageFromGalleryIntent, requestCode + 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results are read from the shared file, so null is passed as data.
        if (resultCode == RESULT_OK && (requestCode == 1001 || requestCode == 1002)) {
            handlePictureResult(requestCode, null);
        } else if (resultCode == RESULT_OK && (requestCode == 1011 || requestCode == 1012)) {
            // A gallery result without data is dropped with no message. Any result that isn't OK,
            // or has an unknown code, gets the error banner below.
            if (data != null) {
                // Picture chosen from gallery
                handlePictureResult(requestCode - 10, data);
            }
        } else {
            Crouton.showText(this, R.string.accident_additional_pictures_error, DisplayPresets.redOptions);
        }
    }

    private void handlePictureResult(int requestCode, Intent data) {
        // Both sources need newImage.jpg to exist. The camera writes it, and after each successful
        // rename an empty one is created again. A gallery pick made before any such file exists
        // therefore ends in the error at the bottom.
        File picture = new File(getFilesDir(), "newImage.jpg");
        if (picture.exists()) {
            // The picture count goes up before the name is built, e.g. from 2 to 3, giving
            // "_acci_C_3.jpg". It stays incremented even if a later step fails.
            accident.setPictureCount(accident.getPictureCount() + 1);
            String folderName = ReportSession.getInstance().getFolderPath();
            File currentFolder = new File(getFilesDir().getAbsolutePath() + folderName);
            // A failed mkdir is only logged. The rename below then fails and shows its own error.
            if (!currentFolder.exists()) {
                if (!currentFolder.mkdir()) {
                    AppLog.error("Error creating dir");
                }
            }

            String namePicture = "_acci_C_" + accident.getPictureCount() + ".jpg";
            // The file on disk is named with the report identifier followed by namePicture, inside
            // the session folder.
            String fileName = ReportSession.getInstance().getReportIdentifier() + namePicture;
            File renamePicture = new File(getFilesDir().getAbsolutePath() + folderName + fileName);
            if (!picture.renameTo(renamePicture)) {
                Crouton.showText(AccidentAdditionalPicturesActivityWithListener.this, R.string.accident_additional_pictures_error_file, DisplayPresets.redOptions);
                return;
            }
            try {
                // Recreates an empty newImage.jpg so the existence check above passes on the next
                // result. A failure is only printed.
                picture.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = null;
            if (data == null) {
                // The camera path loads the renamed file back. The gallery path ignores the
                // renamed file's content and decodes the picked image instead.
                bitmap = ImageUtils.loadBitmap(renamePicture.getAbsolutePath(), true);
            } else {
                try (InputStream stream = getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(stream);
                    if (bitmap != null) {
                        // Each side is divided by 4 with integer division, e.g. 4000×3000 becomes
                        // 1000×750.
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Returning here leaves the renamed file on disk and the picture count already raised.
            if (bitmap == null) {
                Crouton.showText(AccidentAdditionalPicturesActivityWithListener.this, R.string.vehicle_apparent_damage_picture_error_file_save, DisplayPresets.redOptions);
                return;
            }
            // The bitmap is written over the renamed file, so after a gallery pick the stored file
            // holds the scaled image.
            ImageUtils.saveBitmap(renamePicture, bitmap);

            View view;

            // Replacing a filled slot deletes the old local file, queues the old name for remote
            // deletion if it was uploaded, then stores the new name. The count has moved on, so
            // the names differ, e.g. _acci_C_2.jpg is replaced by _acci_C_3.jpg.
            if (requestCode == 1001) {

                view = onePictureView;
                if (accident.getFirstPicturePath() != null) {
                    File oldPicture = new File(getFilesDir().getAbsolutePath() + folderName + accident.getFirstPicturePath());
                    if (oldPicture.exists()) if (!oldPicture.delete()) {
                        AppLog.error("Error deleting picture");
                    }
                }
                if (accident.getFirstPicturePath() != null) {
                    addToDeleteList(accident.getFirstPicturePath());
                }
                accident.setFirstPicturePath(namePicture);

                //If it is modify a picture already uploaded, reset uploaded state
                ReportSyncManager.getInstance().unmarkPictureUploaded(accident.getFirstPicturePath());

                onePictureView.setVisibility(View.VISIBLE);
                zeroPictureView.setVisibility(View.GONE);

                if (accident.getFirstPicturePath() != null && accident.getSecondPicturePath() != null) {
                    takePictureView.setVisibility(View.GONE);
                }
            } else {
                view = twoPictureView;
                if (accident.getSecondPicturePath() != null) {
                    File oldPicture = new File(getFilesDir().getAbsolutePath() + folderName + accident.getSecondPicturePath());
                    if (oldPicture.exists()) if (!oldPicture.delete()) {
                        AppLog.error("Error deleting picture");
                    }
                }
                if (accident.getSecondPicturePath() != null) {
                    addToDeleteList(accident.getSecondPicturePath());
                }
                accident.setSecondPicturePath(namePicture);

                //If it is modify a picture already uploaded, reset uploaded state
                ReportSyncManager.getInstance().unmarkPictureUploaded(accident.getSecondPicturePath());

                twoPictureView.setVisibility(View.VISIBLE);
                zeroPictureView.setVisibility(View.GONE);

                if (accident.getFirstPicturePath() != null && accident.getSecondPicturePath() != null) {
                    takePictureView.setVisibility(View.GONE);
                }
            }

            ImageView iv = (ImageView) view.findViewById(R.id.iv_item_vehicle_picture);
            View deleteView = view.findViewById(R.id.rl_item_vehicle_picture_delete);

			/*Affichage de l'image*/
            iv.setImageBitmap(bitmap);
            if (requestCode == 1001) {
                onePictureView.setVisibility(View.VISIBLE);
                zeroPictureView.setVisibility(View.GONE);
            } else {
                twoPictureView.setVisibility(View.VISIBLE);
                zeroPictureView.setVisibility(View.GONE);
            }

			/*On cache le bouton si les 2 images sont prise*/
            if (accident.getFirstPicturePath() != null && accident.getSecondPicturePath() != null) {
                takePictureView.setVisibility(View.GONE);
            }

            // The listener is bound to this slot's code, so a later deletion clears the matching
            // path.
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    confirmPictureDeletion(requestCode);
                }
            });
        } else {
            // Reached when newImage.jpg is missing, e.g. a gallery pick before any camera capture.
            Crouton.showText(AccidentAdditionalPicturesActivityWithListener.this, R.string.accident_additional_pictures_error, DisplayPresets.redOptions);
        }
    }

    private void addToDeleteList(String nameToDelete) {
        // Only names already uploaded are queued, since a picture that never reached the server
        // needs no remote deletion.
        if (ReportSyncManager.getInstance().isPictureUploaded(nameToDelete)) picturesToDelete.add(nameToDelete);
    }

    @Override
    public void onBackPressed() {
        // The session's initialized flag is cleared whenever this screen is left by back or by the
        // previous button, which calls this method.
        ReportSession.getInstance().setInitialized(false);
        super.onBackPressed();
    }

    /*************************************************************************
     * Gestion de l'affichage de la dialog de confirmation de suppression
     ************************************************************************/
    private void confirmPictureDeletion(final int requestCode) {
        /*Construction de la dialog*/
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);

		/*Remplissage de la dialog*/
        alertDialogBuilder.setTitle(getResources().getString(R.string.accident_additional_pictures_dialog_title))
                .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
                .setDividerColor(ContextCompat.getColor(this, R.color.first_view_separator_dialog))
                .setMessage(R.string.accident_additional_pictures_dialog_message)
                .setNegativeButton(R.string.accident_additional_pictures_dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.accident_additional_pictures_dialog_validate, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // The file is built from the old name before the form's path is set to
                        // null, because the delete at the end still needs that name.
                        String nameFolder = ReportSession.getInstance().getFolderPath();

                        File picture;
                        if (requestCode == 1001) {
                            addToDeleteList(accident.getFirstPicturePath());
                            picture = new File(getFilesDir().getAbsolutePath() + nameFolder + accident.getFirstPicturePath());
                            accident.setFirstPicturePath(null);
                            ImageView iv = (ImageView) onePictureView.findViewById(R.id.iv_item_vehicle_picture);
                            iv.setImageResource(android.R.drawable.ic_menu_camera);
                            onePictureView.setVisibility(View.GONE);
                            // The empty-state view comes back only when the other slot is hidden
                            // as well.
                            if (twoPictureView.getVisibility() == View.GONE) {
                                zeroPictureView.setVisibility(View.VISIBLE);
                            }
                            // Any deletion frees a slot, so the take-picture area is shown again.
                            takePictureView.setVisibility(View.VISIBLE);
                        } else {
                            addToDeleteList(accident.getSecondPicturePath());
                            picture = new File(getFilesDir().getAbsolutePath() + nameFolder + accident.getSecondPicturePath());
                            accident.setSecondPicturePath(null);
                            ImageView iv = (ImageView) twoPictureView.findViewById(R.id.iv_item_vehicle_picture);
                            iv.setImageResource(android.R.drawable.ic_menu_camera);
                            twoPictureView.setVisibility(View.GONE);
                            if (onePictureView.getVisibility() == View.GONE) {
                                zeroPictureView.setVisibility(View.VISIBLE);
                            }
                            takePictureView.setVisibility(View.VISIBLE);
                        }

                        if (picture.exists()) {
                            // The local file goes last, after the form and views are updated, and
                            // the result of delete is not checked.
                            picture.delete();
                        }
                    }
                });
        alertDialogBuilder.show();
    }

}
