/*
 * Runs the accident-report step in which the user photographs a paper sketch with a camera app;
 * the photo is then moved into the report folder and shown, and Next is enabled only while a
 * sketch picture is present. A capture goes from onClick through the permission check and
 * launchCamera to onActivityResult. That method renames the temporary capture, removes any earlier
 * sketch file and updates the form data shared through ReportSession. confirmDelete reverses this.
 * Names of deleted pictures that were already uploaded collect in deletedPictures, which survives
 * instance-state saves and is emptied when moving on to the additional-pictures step.
 */
package com.landevia.econstat.activity.accident;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.landevia.econstat.R;
import com.landevia.econstat.provider.MyFileContentProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AccidentForm;
import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.CameraApps;
import unnamed.DisplayPresets;
import unnamed.ImageUtils;
import unnamed.IntArrayUtil;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class AccidentTakeSketchPictureActivityWithListener extends AbstractAccidentActivityWithListener implements View.OnClickListener {


    /**
     * sketchPictureView holds the sketch preview and takeSketchView the capture prompt; exactly
     * one of them is made visible after a load, a capture or a delete.
     */
    private View sketchPictureView = null;
    private View takeSketchView = null;
    /**
     * Form data read from the session in onCreate; capture and delete change its sketch path and
     * sketch count in place.
     */
    private AccidentForm sketchData = null;
    private Button nextButton;

    /**
     * Names of replaced or deleted sketch pictures that the sync manager reports as uploaded;
     * saved under "listDelete" and emptied in goToAdditionalPictures.
     */
    private ArrayList<String> deletedPictures = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen setup runs only when goHomeIfNotStarted returns false; otherwise the views stay
        // null and no listeners are attached.
        if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {
            setAnalyticsName(getString(R.string.google_analytics_screen_name_take_skecth));

            setContentView(R.layout.activity_accident_take_sketch_picture);
            initTitle();
            initSubtitle();
            initNavigationLevel();

            nextButton = (Button) findViewById(R.id.bt_bottom_navigation_next);
            Button previousButton = (Button) findViewById(R.id.bt_bottom_navigation_previous);
            // Next starts disabled and is enabled only when a sketch path already exists below, or
            // after a successful capture.
            nextButton.setEnabled(false);


            // Root view
            sketchPictureView = findViewById(R.id.rl_accident_sketch_picture);
            takeSketchView = findViewById(R.id.rl_accident_take_sketch_picture);
            Button takeSketchPicture = (Button) findViewById(R.id.bt_accident_take_sketch_picture);
            sketchData = ReportSession.getInstance().getFormData();

            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
            takeSketchPicture.setOnClickListener(this);

            // Without a camera feature the capture button is hidden, so only an already stored
            // sketch can be shown.
            if (!CameraApps.hasCameraFeature(this)) {
                takeSketchPicture.setVisibility(View.GONE);
            }

            // A stored sketch path is shown at once, using the same request code as a capture so
            // its delete button follows the same path in confirmDelete.
            if (sketchData.getSketchPath() != null) {
                this.showPicture(sketchData.getSketchPath(), sketchPictureView, 1005);
                nextButton.setEnabled(true);
            }
            disablePermanentMenuKey();

        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the deletion list goes into the bundle; the sketch path itself lives in the
        // session's form data.
        outState.putStringArrayList("listDelete", deletedPictures);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the list with the one saved under the same key, so pending deletions survive
        // recreation of the activity.
        deletedPictures = savedInstanceState.getStringArrayList("listDelete");
    }

    @Override
    protected void initTitle() {
        actionBar.setTitle(getResources().getString(R.string.action_bar_name_4_level));
    }

    @Override
    protected void initSubtitle() {
        navigationBar.setTitleStepNavigation(getResources().getString(R.string.take_sketch_picture_title));
    }

    @Override
    protected void initNavigationLevel() {
        navigationBar.setLevelNavigation(4);
    }


    /**
     * Decodes the image at files dir + session folder path + strPicturePath and swaps the prompt
     * for the preview only if decoding succeeds; the delete listener is attached either way and
     * passes requestCode on to confirmDelete.
     */
    private void showPicture(String strPicturePath, View currentPictureView, final int requestCode) {

        final String folderPath = ReportSession.getInstance().getFolderPath();
        final File currentImageFile = new File(getFilesDir().getAbsolutePath() + folderPath + strPicturePath);
        final ImageView iv = (ImageView) currentPictureView.findViewById(R.id.iv_item_vehicle_picture);
        final View bt = currentPictureView.findViewById(R.id.rl_item_vehicle_picture_delete);

        Bitmap bitmap = ImageUtils.loadBitmap(currentImageFile.getAbsolutePath(), false);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);

            sketchPictureView.setVisibility(View.VISIBLE);
            takeSketchView.setVisibility(View.GONE);
        }

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(requestCode);
            }
        });
    }

    /**
     * Empties the deletion list, clears the editor flag and asks the sync manager to send the
     * sketch before opening the additional-pictures screen.
     */
    private void goToAdditionalPictures() {
        deletedPictures.clear();
        ReportSession.getInstance().getFormData().setSketchFromEditor(false);

        ReportSyncManager.getInstance().sendSketchPicture();

        startActivity(new Intent(this, AccidentAdditionalPicturesActivityWithListener.class));
    }


    /**
     * Reset data when new sketch take
     */
    private void resetSketchState() {

        // Marks the session as having unsaved changes and drops street names when form data
        // exists; called only after an old sketch file was deleted during a new capture.
        ReportSession.getInstance().setPendingSave(true);

        if (ReportSession.getInstance().getFormData() != null) {
            ReportSession.getInstance().getFormData().setStreetNames(null);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_accident_take_sketch_picture:
                // The camera opens here only when permission is already held; otherwise it opens
                // from onCameraPermissionResult.
                boolean canGo = requestPermission(Manifest.permission.CAMERA);
                if (canGo) {
                    launchCamera(1005);
                }
                break;
            case R.id.bt_bottom_navigation_next:
                goToAdditionalPictures();
                break;
            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCameraPermissionResult(int[] grantResults) {
        super.onCameraPermissionResult(grantResults);
        // Android reports a granted permission as PackageManager.PERMISSION_GRANTED, which is 0,
        // so all-zero results let the camera open; otherwise a dialog explains the refusal.
        if (IntArrayUtil.isAllZero(grantResults)) {
            launchCamera(1005);
        } else {
            showPermissionDialog(getString(R.string.dialog_permission_message_camera), false);
        }
    }


    /**
     * Logs an analytics usage event for the sketch photo, then starts image capture with the given
     * request code.
     */
    private void launchCamera(int requestCode) {
        AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage), getString(R.string.google_analytics_action_photo), getString(R.string.google_analytics_label_photo_croquis));


        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the photo to this content URI instead of
        // returning it in the result intent; onActivityResult then reads newImage.jpg from the
        // files directory.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, MyFileContentProvider.CONTENT_URI);

        String googleCameraPackage = CameraApps.findGoogleCameraPackage(this);
        String cameraPackage = CameraApps.findCameraPackage(this);
        // A Google camera package is preferred; otherwise a found camera package is used only if
        // it has an activity for it; with neither, the intent stays open to any app that handles
        // image capture.
        if (googleCameraPackage != null) {
            intent.setPackage(googleCameraPackage);
        }
        else if (cameraPackage != null && CameraApps.hasActivityFor(this,cameraPackage)) {
            intent.setPackage(cameraPackage);
        }

        startActivityForResult(intent, requestCode);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result or request code, including a cancelled capture, shows an error and
        // disables Next.
        if ((resultCode == Activity.RESULT_OK)
                && (requestCode == 1005)) {
            final File currentImageFileTMP = new File(getFilesDir(),
                    "newImage.jpg");

            // If the camera left no file, the error is shown and Next is disabled without touching
            // the form.
            if (currentImageFileTMP.exists()) {

                // The count is raised before naming, so each capture gets a new number even if a
                // later step fails: count 1 becomes 2, and the picture is named _croq_C_2.jpg.
                sketchData.setSketchCount(sketchData.getSketchCount() + 1);

                final String folderPath = ReportSession.getInstance().getFolderPath();
                final File folder = new File(getFilesDir().getAbsolutePath() + folderPath);
                // A missing report folder is created; a failed mkdir is only logged, and the
                // rename below then fails.
                if (!folder.exists())
                {
                    boolean wasSuccessful = folder.mkdir();
                    if (!wasSuccessful) {
                        AppLog.error("Error creating dir");
                    }
                }
                final String strPicturePrefix = "_croq_" + "C" + "_";
                final String strPictureSuffix = ".jpg";
                final String currentPictureName = strPicturePrefix + sketchData.getSketchCount() + strPictureSuffix;
                // The stored file name is the report identifier followed by the picture name
                final String strCurrentPicturePath = ReportSession.getInstance().getReportIdentifier() + currentPictureName;
                final File currentImageFilePath = new File(getFilesDir().getAbsolutePath() + folderPath + strCurrentPicturePath);

                // File.renameTo returns false instead of throwing, so a failure is shown as an
                // error and the form stays unchanged.
                boolean result = currentImageFileTMP.renameTo(currentImageFilePath);

                if (!result) {
                    Crouton.showText(this, R.string.take_sketch_picture_error_file, DisplayPresets.redOptions);
                } else {

                    try {
                        // After the move, an empty file is created again under the temporary name;
                        // the outcome and any IOException are only logged.
                        if (currentImageFileTMP.createNewFile()) {
                            AppLog.debug("file create");
                        } else {
                            AppLog.debug("file not create");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // If the moved file cannot be decoded, an error is shown and the form keeps
                    // its previous sketch path.
                    Bitmap sketchBitmap = ImageUtils.loadBitmap(currentImageFilePath.getAbsolutePath(), true);
                    if (sketchBitmap == null) {
                        Crouton.showText(this, R.string.vehicle_apparent_damage_picture_error_file_save, DisplayPresets.redOptions);
                    } else {
                        ImageUtils.saveBitmap(currentImageFilePath, sketchBitmap);


                        // The previous sketch is removed only after the new one decoded; the form,
                        // the deletion list, the sync manager and the session state change only if
                        // File.delete succeeds.
                        if (sketchData.getSketchPath() != null) {
                            final File oldSketchPicturePath = new File(getFilesDir().getAbsolutePath() + folderPath + sketchData.getSketchPath());
                            if (oldSketchPicturePath.exists()) {
                                boolean wasSuccessful = oldSketchPicturePath.delete();
                                if (!wasSuccessful) {
                                    AppLog.error("Error deleting file");
                                } else {
                                    addDeletedPicture(sketchData.getSketchPath());
                                    sketchData.setSketchPath(null);
                                    ReportSyncManager.getInstance().deleteFile(oldSketchPicturePath);
                                    resetSketchState();
                                }
                            }
                        }


                        // The form stores the picture name without the report identifier prefix used in the
                        // file name.
                        sketchData.setSketchPath(currentPictureName);
                        sketchData.setSketchFromEditor(false);

                        sketchPictureView.setVisibility(View.VISIBLE);
                        takeSketchView.setVisibility(View.GONE);

                        final ImageView iv = (ImageView) sketchPictureView.findViewById(R.id.iv_item_vehicle_picture);
                        final View bt = sketchPictureView.findViewById(R.id.rl_item_vehicle_picture_delete);
                        iv.setImageBitmap(sketchBitmap);
                        sketchPictureView.setVisibility(View.VISIBLE);
                        takeSketchView.setVisibility(View.GONE);

                        bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener captures this call's requestCode, which the check
                                // above fixed to 1005.
                                confirmDelete(requestCode);
                            }
                        });

                        nextButton.setEnabled(true);
                    }
                }
            } else {
                Crouton.showText(this, R.string.take_sketch_picture_picture_error, DisplayPresets.redOptions);
                nextButton.setEnabled(false);
            }
        } else {
            Crouton.showText(this, R.string.take_sketch_picture_picture_error, DisplayPresets.redOptions);
            nextButton.setEnabled(false);
        }
    }


    private void addDeletedPicture(String pictureName) {
        // Only pictures the sync manager already uploaded are recorded; a name that was never
        // uploaded is dropped.
        if (ReportSyncManager.getInstance().isPictureUploaded(pictureName)) {
            deletedPictures.add(pictureName);
        }
    }

    /**
     * Shows a confirmation dialog in which cancel only closes it. On confirm with request code
     * 1005, the uploaded name is recorded, the form's sketch path is cleared and the prompt is
     * shown again; the file is deleted afterwards, and a failure is only logged. Next is disabled
     * after every confirm.
     */
    private void confirmDelete(final int requestCode) {

        final AlertDialogBuilder builder = new AlertDialogBuilder(AccidentTakeSketchPictureActivityWithListener.this);

        builder.setTitle(getResources().getString(R.string.take_sketch_picture_dialog_title))
                .setTitleColor(getResources().getColor(R.color.font_grey_label))
                .setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
                .setMessage(R.string.take_sketch_picture_dialog_message)
                .setNegativeButton(R.string.take_sketch_picture_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.take_sketch_picture_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // --------------------------------------
                // 1: Efface l'image photo de son dossier
                // --------------------------------------

                final String folderPath = ReportSession.getInstance().getFolderPath();

                File currentImageFile = null;
                if (requestCode == 1005) {
                    // Keep reference of his deleted picture if uploaded
                    addDeletedPicture(sketchData.getSketchPath());
                    // The file path is built before the form's path is cleared on the next line;
                    // in the other order the path would end in "null".
                    currentImageFile = new File(getFilesDir().getAbsolutePath() + folderPath + sketchData.getSketchPath());
                    sketchData.setSketchPath(null);
                    sketchData.setSketchFromEditor(false);

                    final ImageView ivCameraView = (ImageView) sketchPictureView.findViewById(R.id.iv_item_vehicle_picture);
                    // Resets the preview image to the platform camera icon, so the old bitmap is
                    // no longer held by the hidden view.
                    ivCameraView.setImageResource(android.R.drawable.ic_menu_camera);

                    sketchPictureView.setVisibility(View.GONE);
                    takeSketchView.setVisibility(View.VISIBLE);
                }


                if (currentImageFile != null) {
                    // A missing file is logged as not deleted without calling delete.
                    if (currentImageFile.exists() && currentImageFile.delete()) {
                        AppLog.debug("Picture Delete");
                    } else {
                        AppLog.debug("Picture not Delete");
                    }
                }

                nextButton.setEnabled(false);
            }
        });
        builder.show();

    }


}
