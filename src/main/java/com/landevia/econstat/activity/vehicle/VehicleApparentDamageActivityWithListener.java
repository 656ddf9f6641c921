/*
 * Handles the apparent-damage step for one vehicle side: restores its comment and up to two impact
 * photos, lets the user add photos by camera or gallery and delete them, and on Next stores the
 * comment and hands impact data and unattached photos to ReportSyncManager before opening the
 * completion screen. Request codes 1001 and 1002 name the first and second photo slot; the gallery
 * adds 10, and onActivityResult folds 1011 and 1012 back. Photo files sit under the files dir plus
 * the session folder path. Replaced or deleted photos that were already uploaded collect in
 * vehicle.getPhotos(), which saveAndNext drains.
 */
package com.landevia.econstat.activity.vehicle;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.provider.MyFileContentProvider;
import com.landevia.econstat.widget.VerticalScrollview;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AnalyticsTracker;
import unnamed.AlertDialogBuilder;
import unnamed.CameraApps;
import android.support.v4.content.ContextCompat;
import unnamed.ImageUtils;
import unnamed.IntArrayUtil;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.DisplayPresets;
import unnamed.AppLog;

public class VehicleApparentDamageActivityWithListener extends AbstractVehicleActivityWithListener  implements OnClickListener {
	
	/**
	 * Empty-state description, visible only while neither photo slot is shown.
	 */
	private View descriptionZeroView = null;
	private View descriptionOneView = null;
	private View descriptionTwoView = null;
	/**
	 * Row holding the take-picture button; hidden whenever both photo paths are set and shown
	 * again after a delete.
	 */
	private View descriptionTakePictureView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Same guard as the parent; vehicle is read only when it returns false.
		if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {
			// Goes through the overridden setContentView, which sets navigation level 2, and must
			// precede updateBubble because that looks up views in this layout.
			setContentView(R.layout.activity_vehicle_apparent_damage);
			
			updateBubble(getString(R.string.vehicle_apparent_damage_message));
			
			Button btNext = (Button)findViewById(R.id.bt_bottom_navigation_next);
			Button btBack = (Button)findViewById(R.id.bt_bottom_navigation_previous);
			descriptionZeroView = findViewById(R.id.rl_vehicle_apparent_damage_description_number_zero);
			descriptionOneView = findViewById(R.id.rl_vehicle_apparent_damage_description_number_one);
			descriptionTwoView = findViewById(R.id.rl_vehicle_apparent_damage_description_number_two);
			descriptionTakePictureView = findViewById(R.id.rl_vehicle_apparent_damage_description_take_picture);
			
			VerticalScrollview sv = (VerticalScrollview)findViewById(R.id.sv_vehicle_apparent_damage);
			TextView tvDescription = (TextView)findViewById(R.id.tv_vehicle_apparent_damage_description);
			EditText etDescription = (EditText)findViewById(R.id.et_vehicle_apparent_damage_description);
			Button btTakePicture = (Button)findViewById(R.id.bt_vehicle_apparent_damage_description_take_picture);
			
			btNext.setOnClickListener(this);
			btBack.setOnClickListener(this);
			btTakePicture.setOnClickListener(this);
			
			// Any code other than 2000 is treated as side A for the label and the analytics name.
			if (vehicleCode == 2000) {
				tvDescription.setText(getResources().getString(R.string.vehicle_apparent_damage_description, "B"));
				setAnalyticsName(getString(R.string.google_analytics_screen_name_apparent_damage_vehicle_b));
			} else {
				tvDescription.setText(getResources().getString(R.string.vehicle_apparent_damage_description, "A"));
				setAnalyticsName(getString(R.string.google_analytics_screen_name_apparent_damage_vehicle_a));
			}
			
			// Restaurer les donnees du vehicule
			// Champ texte
			if (vehicle.getComment() != null && !vehicle.getComment().isEmpty()) {
				etDescription.setText(vehicle.getComment());
			}
			// Photo 1
			if (vehicle.getVehiclePhotoPath() != null) {
				// Passing the slot code 1001 or 1002 makes showPicture wire the delete button to
				// the right slot.
				showPicture(vehicle.getVehiclePhotoPath(), descriptionOneView, 1001);
			}
			// Photo 2
			if (vehicle.getSecondPhotoPath() != null) {
				showPicture(vehicle.getSecondPhotoPath(), descriptionTwoView, 1002);
			}
			
			// Without a camera feature the button is hidden, so neither the camera nor the gallery
			// picker can be reached from this screen.
			if (!CameraApps.hasCameraFeature(this)) {
				btTakePicture.setVisibility(View.GONE);
			}
			
			// Touching the scroll view hides the keyboard and drops focus; returning false lets
			// the scroll view still handle the touch.
			sv.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(getCurrentFocus() != null) {
						InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
						inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
						getCurrentFocus().clearFocus();
					}

					return false;
				}
			});
			
			disablePermanentMenuKey();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Loads a stored photo into its slot view; requestCode 1001 means the first slot and anything
	 * else the second. If the bitmap cannot be loaded the visibilities stay as they are, but the
	 * delete button is still wired.
	 */
	private void showPicture(String path, View descriptionView, int requestCode) {
		// display picture
		String folderPath = ReportSession.getInstance().getFolderPath();
		File photoFile = new File(getFilesDir().getAbsolutePath() + folderPath + path);
		ImageView photo = ((ImageView)descriptionView.findViewById(R.id.iv_item_vehicle_picture));
		View vDelete = (descriptionView.findViewById(R.id.rl_item_vehicle_picture_delete));
		Bitmap statePhoto = ImageUtils.loadBitmap(photoFile.getAbsolutePath(), false);
		
		 // photo preview
		 if (statePhoto != null) {
			 photo.setImageBitmap(statePhoto);
			 // update description visibility
			 if (requestCode == 1001) {
				 descriptionOneView.setVisibility(View.VISIBLE);
				 descriptionZeroView.setVisibility(View.GONE);
			 } else {
				 descriptionTwoView.setVisibility(View.VISIBLE);
				 descriptionZeroView.setVisibility(View.GONE);
			 }
			 if (vehicle.getVehiclePhotoPath() != null && vehicle.getSecondPhotoPath() != null) {
				 descriptionTakePictureView.setVisibility(View.GONE);
			 }
		 }
		 
		 // delete button
		 vDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDeletePicture(requestCode);
			}
		});
	}
	
	/**
	 * Runs in this order: drain the deletion queue, store the comment, send the impact block, send
	 * each photo not yet attached, then start the next screen.
	 */
	private void saveAndNext() {
		// Vider la liste des photos
		for (String photo : vehicle.getPhotos()) {
			ReportSyncManager.getInstance().deletePictureForVehicle(vehicleCode, photo);
		}
		// Emptied after each queued path has been passed to deletePictureForVehicle, so a later
		// Next does not repeat them.
		vehicle.getPhotos().clear();
		
		// Sauver le champ texte
		EditText etDescription = (EditText)findViewById(R.id.et_vehicle_apparent_damage_description);
		vehicle.setComment(etDescription.getText().toString());		
		
		// Envoyer les data du choc du vehicule
		ReportSyncManager.getInstance().sendImpactBloc(vehicleCode);
		
		// Envoyer les pictures du choc du vehicule s'il y en a une qui est pas encore attachee
		if (vehicle.getVehiclePhotoPath() != null && !vehicle.isVehiclePhotoAttached()) {
			// A slot is sent only when it has a path and its attached flag is still false; the
			// flag is then set so a later Next skips it. The second argument 1 or 2 selects the
			// slot.
			ReportSyncManager.getInstance().sendImpactPicture(vehicleCode, 1);
			vehicle.setVehiclePhotoAttached(true);
		}
		if (vehicle.getSecondPhotoPath() != null && !vehicle.isSecondPhotoAttached()) {
			ReportSyncManager.getInstance().sendImpactPicture(vehicleCode, 2);
			vehicle.setSecondPhotoAttached(true);
		}
		
		// Next activity
		Intent nextActivity = new Intent(this, VehicleInfoCompletedActivityWithListener.class);
		// Forwards the same side code so the next screen binds the same vehicle.
		nextActivity.putExtra("vehicle", vehicleCode);
		startActivity(nextActivity);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bottom_navigation_next:
			saveAndNext();
			break;
		case R.id.bt_bottom_navigation_previous:
			onBackPressed();
			break;
		case R.id.bt_vehicle_apparent_damage_description_take_picture:
			// When requestPermission returns false nothing opens here; onCameraPermissionResult
			// below repeats the same slot choice.
			if (requestPermission(Manifest.permission.CAMERA)) {
				// Fills the first empty slot; with both slots set, the tap does nothing.
				if (vehicle.getVehiclePhotoPath() == null) {
					showPictureSourceDialog(1001);
				} else if (vehicle.getSecondPhotoPath() == null) {
					showPictureSourceDialog(1002);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Callback for the Permission Request
	 */
	@Override
	public void onCameraPermissionResult(int[] grantResults) {
		super.onCameraPermissionResult(grantResults);
		
		// Android reports a granted permission as 0, so an all-zero array means every requested
		// permission was granted.
		if (IntArrayUtil.isAllZero(grantResults)) {
			// All Permissions Granted
			if (vehicle.getVehiclePhotoPath() == null) {
				showPictureSourceDialog(1001);
			} else if (vehicle.getSecondPhotoPath() == null) {
				showPictureSourceDialog(1002);
			} 
		} else {
			showPermissionDialog(getString(R.string.dialog_permission_message_camera), false);
		}
	}
	
	/**
	 * Logs an analytics event each time it opens. The negative button launches the camera and the
	 * positive one the gallery, both with the same slot code.
	 */
	private void showPictureSourceDialog(final int requestCode) {
		AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage), 
				getString(R.string.google_analytics_action_photo), 
				getString(R.string.google_analytics_label_photo_degats_apparents));
		
		AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
		
		// Titre
		alertDialog
	    .setTitle(getString(R.string.action_take_picture_dialog_title))
	    .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
	    .setDividerColor(ContextCompat.getColor(this, R.color.first_view_separator_dialog));

		alertDialog
	    .setNegativeButton(getString(R.string.action_take_picture_dialog_cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	dialog.cancel();
	        	launchCamera(requestCode);
	        }
	    })
	    .setPositiveButton(getString(R.string.action_take_picture_dialog_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	dialog.cancel();
	        	launchGallery(requestCode);
	        	
	        }
	    });
		alertDialog.show();
	}
	
	private void launchCamera(int requestCode) {
		// Camera
		Intent photoCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to the provider URI rather than returning data, and
		// handlePictureResult then looks for newImage.jpg in the files dir instead of reading the
		// result intent.
		photoCamera.putExtra(MediaStore.EXTRA_OUTPUT, MyFileContentProvider.CONTENT_URI);
		
		String packageName = CameraApps.findGoogleCameraPackage(this);
		String cameraPackageName = CameraApps.findCameraPackage(this);
		// Prefers the package from findGoogleCameraPackage; otherwise pins the other camera
		// package only if it has a matching activity; with neither, the system resolves the
		// intent.
		if (packageName != null) {
			photoCamera.setPackage(packageName);
		} else if (cameraPackageName != null && CameraApps.hasActivityFor(this, cameraPackageName)) {
			photoCamera.setPackage(cameraPackageName);
		}
		
		startActivityForResult(photoCamera, requestCode);
	}
	
	private void launchGallery(int requestCode) {
		// Gallery
		Intent photoGallery = new Intent(Intent.ACTION_PICK,
		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Offset by 10 so onActivityResult can tell gallery results from camera ones; slot 1002
		// becomes 1012.
		startActivityForResult(photoGallery, requestCode + 10);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Camera results carry no data, so null is passed; gallery results need data for the
		// picked URI and are shifted back by 10, for example 1011 to slot 1001. A non-OK result or
		// unknown code shows the error, while an OK gallery result without data is dropped with no
		// message.
		if (resultCode == RESULT_OK && (requestCode == 1001 || requestCode == 1002)) {
			handlePictureResult(requestCode, null);
		} else if (resultCode == RESULT_OK && (requestCode == 1011 || requestCode == 1012)){
			if (data != null) {
				handlePictureResult(requestCode-10, data);
			}
		} else {
			Crouton.showText(this, R.string.vehicle_apparent_damage_picture_error, DisplayPresets.redOptions);
		}
	}
	
	/**
	 * Moves newImage.jpg to a named file in the session folder, fills it with the camera or
	 * gallery image, then points the slot at it, removing and possibly queueing the photo it
	 * replaces.
	 */
	private void handlePictureResult(int requestCode, Intent data) {
		// process new picture taken (rename it and delete previous one if necessary)
		File newImageFile = new File(getFilesDir(), "newImage.jpg");
		
		if (newImageFile.exists()) {
			// Incremented before the name is built, so each picture gets a fresh number even when
			// it replaces an earlier one; the count rises even if a later step fails.
			vehicle.setImpactPhotoCount(vehicle.getImpactPhotoCount()+1);
			
			// dir
			String folderPath = ReportSession.getInstance().getFolderPath();
			File dir = new File(getFilesDir().getAbsolutePath() + folderPath);
			if(!dir.exists() && !dir.mkdir()){
				AppLog.error("Error creating dir");
			} 
			
			// Example: with the count at 3 the name is _choc_, the side, _3 and .jpg; only this
			// short name is stored on the vehicle below.
			String newImageName = "_choc_" + vehicle.getSide() + "_" + vehicle.getImpactPhotoCount() + ".jpg";
			// Add the report identifier
			String usernamePicture = ReportSession.getInstance().getReportIdentifier() + newImageName;
			
			File photoFile = new File(getFilesDir().getAbsolutePath() + folderPath + usernamePicture);
			// For camera shots this moves the captured file into place; for gallery picks it moves
			// the placeholder, and the picked image is written to the same path by saveBitmap
			// below.
			if (!newImageFile.renameTo(photoFile)) {
				Crouton.showText(VehicleApparentDamageActivityWithListener.this, R.string.vehicle_apparent_damage_picture_error_file, DisplayPresets.redOptions);
				return;
			}
			// recreate newImage.jpg for next picture
			try {
				// Recreated empty so the next call still finds newImage.jpg; without it a later
				// gallery pick would fail the exists check.
				newImageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Bitmap loadedImage = null;
			if (data == null) {
				// The camera path loads from the renamed file; the gallery path decodes the picked
				// URI and scales it to a quarter per side, so 4000x3000 becomes 1000x750.
				loadedImage = ImageUtils.loadBitmap(photoFile.getAbsolutePath(), true);
			} else {
				try (InputStream galleryStream = getContentResolver().openInputStream(data.getData())) {
					loadedImage = BitmapFactory.decodeStream(galleryStream);
					if (loadedImage != null) {
						loadedImage = Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth()/4, loadedImage.getHeight()/4, true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Returning here leaves the slot's previous path and views untouched.
			if (loadedImage == null) {
				Crouton.showText(this, R.string.vehicle_apparent_damage_picture_error_file_save, DisplayPresets.redOptions);
				return;
			}
			
			ImageUtils.saveBitmap(photoFile, loadedImage);
			
			View descView;
			
			
			if (requestCode == 1001) { // First photo	
				descView = descriptionOneView;
				
				// Removes the local file of the replaced photo; queueForDeletion then records its
				// name for deletePictureForVehicle on the next Next, only if it was uploaded.
				if (vehicle.getVehiclePhotoPath() != null) {
					// delete previous picture
					File previousPhotoFile = new File(getFilesDir().getAbsolutePath() + folderPath + vehicle.getVehiclePhotoPath());
									
					if (previousPhotoFile.exists()) {
						if(!previousPhotoFile.delete()) {
							AppLog.error("Error deleting file");
						}
					}						
				}
				
				// Queue the previous picture for deletion if already uploaded
				if (vehicle.getVehiclePhotoPath() != null) {
					queueForDeletion(vehicle.getVehiclePhotoPath());
				}
				
				vehicle.setVehiclePhotoPath(newImageName);
				// Clears any uploaded mark on the new name, so queueForDeletion treats it as not
				// uploaded if it is replaced before the next upload.
				ReportSyncManager.getInstance().unmarkPictureUploaded(vehicle.getVehiclePhotoPath());
				// update description visibility
				descriptionOneView.setVisibility(View.VISIBLE);
				descriptionZeroView.setVisibility(View.GONE);
				if (vehicle.getVehiclePhotoPath() != null && vehicle.getSecondPhotoPath() != null) {
					descriptionTakePictureView.setVisibility(View.GONE);
				}
			} else { // Second photo
				// Same steps as the first slot, applied to the second photo path and view.
				descView = descriptionTwoView;
				
				if (vehicle.getSecondPhotoPath() != null) {
					// delete previous picture
					File previousPhotoFile = new File(getFilesDir().getAbsolutePath() + folderPath + vehicle.getSecondPhotoPath());
									
					if (previousPhotoFile.exists()) {
						if(!previousPhotoFile.delete()) {
							AppLog.error("Error deleting file");
						}
					}						
				}
				
				// Queue the previous picture for deletion if already uploaded
				if (vehicle.getSecondPhotoPath() != null) {
					queueForDeletion(vehicle.getSecondPhotoPath());
				}
				
				vehicle.setSecondPhotoPath(newImageName);
				ReportSyncManager.getInstance().unmarkPictureUploaded(vehicle.getSecondPhotoPath());
				// update description visibility
				descriptionTwoView.setVisibility(View.VISIBLE);
				descriptionZeroView.setVisibility(View.GONE);
				if (vehicle.getVehiclePhotoPath() != null && vehicle.getSecondPhotoPath() != null) {
					descriptionTakePictureView.setVisibility(View.GONE);
				}
			}
			
			// preview
			ImageView photo = ((ImageView)descView.findViewById(R.id.iv_item_vehicle_picture));
			View vDelete = (descView.findViewById(R.id.rl_item_vehicle_picture_delete));
			// Shows the bitmap already in memory instead of reloading the saved file.
			photo.setImageBitmap(loadedImage);
			
			// delete button					 
			vDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDeletePicture(requestCode);
				}
			});
				
		} else {
			// Reached when newImage.jpg is missing.
			Crouton.showText(VehicleApparentDamageActivityWithListener.this, R.string.vehicle_apparent_damage_picture_error, DisplayPresets.redOptions);
			return;
		}
	}
	
	/**
	 * Only paths that isPictureUploaded reports as uploaded are queued; a photo never uploaded
	 * just has its local file removed.
	 */
	private void queueForDeletion(String picturePath) {
		if (ReportSyncManager.getInstance().isPictureUploaded(picturePath)) {
			vehicle.getPhotos().add(picturePath);
		}
	}
	
	/**
	 * Stores the comment after the parent's back handling, so onCreate restores the text the next
	 * time this side's screen opens.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		
		// Save Text
		EditText etDescription = (EditText)findViewById(R.id.et_vehicle_apparent_damage_description);
		vehicle.setComment(etDescription.getText().toString());		
	}
	
	/**
	 * On confirm, queues the slot's photo if uploaded, clears its path, resets the preview to the
	 * stock camera icon, hides the slot and shows the take-picture row again; the empty
	 * description comes back only when the other slot is hidden too.
	 */
	private void confirmDeletePicture(final int requestCode) {
		AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);

		alertDialog
         .setTitle(getResources().getString(R.string.vehicle_apparent_damage_picture_dialog_title))
         .setTitleColor(getResources().getColor(R.color.font_grey_label))
         .setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
         .setMessage(R.string.vehicle_apparent_damage_picture_dialog_message)
         .setNegativeButton(R.string.vehicle_apparent_damage_picture_dialog_cancel,
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                     }
                 })
         .setPositiveButton(R.string.vehicle_apparent_damage_picture_dialog_ok,
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                         
                         File photoFile;
                         String folderPath = ReportSession.getInstance().getFolderPath();
                         if (requestCode == 1001) { // First photo	
             				 queueForDeletion(vehicle.getVehiclePhotoPath());
             				 // Built before the path is set to null, so the file name is still
             				 // known for the delete at the end.
             				 photoFile = new File(getFilesDir().getAbsolutePath() + folderPath + vehicle.getVehiclePhotoPath());
             				 // delete data
             				 vehicle.setVehiclePhotoPath(null);	
             				 // modify soloview
             				 ImageView photo = ((ImageView)descriptionOneView.findViewById(R.id.iv_item_vehicle_picture));
             				 photo.setImageResource(android.R.drawable.ic_menu_camera);
             				 descriptionOneView.setVisibility(View.GONE);
             				 // Show the empty description if no picture is left
             				 if (descriptionTwoView.getVisibility() == View.GONE) {
             					 descriptionZeroView.setVisibility(View.VISIBLE);
             				 }
             				 descriptionTakePictureView.setVisibility(View.VISIBLE);
                         } else { // Second photo
                        	queueForDeletion(vehicle.getSecondPhotoPath());																
                         	photoFile = new File(getFilesDir().getAbsolutePath() + folderPath + vehicle.getSecondPhotoPath());
                         	// delete data																	
            				vehicle.setSecondPhotoPath(null);
            				// modify soloview
            				 ImageView photo = ((ImageView)descriptionTwoView.findViewById(R.id.iv_item_vehicle_picture));
            				 photo.setImageResource(android.R.drawable.ic_menu_camera);
            				 descriptionTwoView.setVisibility(View.GONE);
            				 // Show the empty description if no picture is left
            				 if (descriptionOneView.getVisibility() == View.GONE) {
            					 descriptionZeroView.setVisibility(View.VISIBLE);
            				 }
            				 descriptionTakePictureView.setVisibility(View.VISIBLE);
                         }
                         
                         // delete picture
         				 if (photoFile.exists()) {
							photoFile.delete();
         				 }
                     }
                 });
		
        alertDialog.show();
	}
}
