/*
 * Drives a five-step sketch screen. currentStep decides which view takes touch input, which menu
 * onPrepareOptionsMenu inflates, and which title and hint are shown. nextStep moves it forward
 * from the validate menu item and onBackPressed moves it back. The step 0 drawing is kept in
 * ReportSession as JPEG bytes, and the later steps add bitmap widgets to MultiTouchView: vehicles,
 * arrows, panels and numbered street markers. streetNames is shared by the street dialogs, the
 * touch listener and saveSketchImage, with marker number n standing for index n-1. After the final
 * validation, needsRefresh makes onResume put the editor back on step 0.
 */
package com.landevia.econstat.activity.accident.sketch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.accident.AbstractAccidentActivityWithListener;
import com.landevia.econstat.activity.accident.AccidentAdditionalPicturesActivityWithListener;
import com.landevia.econstat.activity.accident.sketch.libs.DrawingView;
import com.landevia.econstat.activity.accident.sketch.libs.MultiTouchView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogBuilder;
import unnamed.AppLog;
import unnamed.CustomDialogBuilder;
import unnamed.DebugLog;
import unnamed.DisplayPresets;
import unnamed.ListDialogBuilder;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.SketchItem;
import unnamed.StreetListItem;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.VehicleDiagramRenderer;
import unnamed.VehicleInfo;

/**
 * Five-step accident sketch editor. Step 0 draws roads freehand on DrawingView; steps 1 to 4 place
 * vehicles, direction arrows, panels and street names on MultiTouchView. Validating step 4 saves
 * the sketch image and opens the additional pictures screen. currentStep is mirrored into the
 * session's sketchStep at every change.
 */
public class SketchEditorActivityWithListener extends AbstractAccidentActivityWithListener implements View.OnClickListener {

	private DrawingView drawingView;
	private MultiTouchView multiTouchView;
	/**
	 * Container whose drawing cache captureSketchBitmap reads, so the saved image is whatever this
	 * layout renders at capture time, not just the freehand drawing.
	 */
	private FrameLayout drawingContainer;
	private Button visualisationButton;
	/**
	 * Ordered street names. The entry at index i is shown by the marker whose text and id are i +
	 * 1. addStreetNameDialog refuses to add a sixth entry.
	 */
	private ArrayList<String> streetNames = new ArrayList<String>();
	/**
	 * JPEG bytes filled by captureSketchBitmap and replaced by a captioned copy in saveSketchImage
	 * when streets are named. While it is null or empty, saveSketchImage writes no file.
	 */
	private byte[] sketchImageBytes;
	/**
	 * Set each time onPrepareOptionsMenu runs. resetMenuIcons and updateStreetName dereference it,
	 * so they rely on the menu having been prepared at least once.
	 */
	private Menu optionsMenu;
	/**
	 * Holds the last vehicle A/B dialog or street-naming prompt that was created. Neither dialog
	 * can be cancelled by back or by an outside touch.
	 */
	private AlertDialog currentDialog;
	private int currentStep = 0; // 0 = way draw, 1 = vehicles, 2 = arrow, 3 =
									// visualisation, 4 = nameway
	private int currentStreetIndex;
	/**
	 * Visible only in steps 1 and 2, as set by updateStepDisplay.
	 */
	private ImageView helpPinchImage;

	/**
	 * Read once in onCreate. Mode 1 or 4 makes most checks here take the one-vehicle branch.
	 */
	private int driverMode;
	/**
	 * True after the combined diagram widget is drawn and false after separate vehicles are drawn.
	 * restoreVehicles uses it to redraw the same kind.
	 */
	private boolean accidentViewShown = true;
	/**
	 * Set only when step 4 is validated. onResume clears it after rebuilding the editor.
	 */
	private boolean needsRefresh = false;
	/**
	 * Written as a side effect of the two vehicle bitmap lookups and passed to MultiTouchView as
	 * the widget's vehicle type. It stays -1 until a lookup finds a side with a contract number.
	 */
	private int vehicleType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If either session check redirects, onCreate returns before setContentView, so every view
		// field stays null. onResume only touches views when needsRefresh is true, and that starts
		// false.
		if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
			return;
		}

		if(ReportSession.getInstance().goHomeIfFinished(this)){
			return;
		}
		
		setAnalyticsName(getString(R.string.google_analytics_screen_name_skecth));

		setContentView(R.layout.activity_sketch_editor);
		setActionBarColor(getResources().getColor(R.color.bg_white));

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		drawingView = (DrawingView) findViewById(R.id.sketch_editor_drawing_view);
		multiTouchView = (MultiTouchView) findViewById(R.id.sketch_editor_multitouchview);
		drawingContainer = (FrameLayout) findViewById(R.id.fl_parent);
		visualisationButton = (Button) findViewById(R.id.sketch_editor_visualisation_button);
		helpPinchImage = (ImageView) findViewById(R.id.imHelpPinchToZoom);
		helpPinchImage.setVisibility(View.GONE);

		visualisationButton.setOnClickListener(this);
		// The drawing cache is built early here. captureSketchBitmap later enables it and reads it
		// from the parent container.
		drawingView.setShowGrid(true);
		drawingView.buildDrawingCache();
		// pour la 1ere etape, on dessine les lignes
		drawingView.setDrawDefautLines(true);

		// On every touch, a name widget id n selects streetNames index n - 1 if that entry exists,
		// which updates the menu title and currentStreetIndex.
		multiTouchView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (multiTouchView.getNameWay() != null && multiTouchView.getIdNameWay() > 0) {
					int streetIndex = multiTouchView.getIdNameWay() - 1;
					if (streetNames.size() > streetIndex) {
						updateStreetName(streetIndex, streetNames.get(streetIndex));
					}
				}
				// Returning false leaves the event unconsumed, so MultiTouchView still performs
				// its own touch handling for the same gesture.
				return false;
			}
		});

		// Driver modes 1 and 4 are treated as single-vehicle throughout this class: one-vehicle
		// titles and messages, no vehicle B and no arrow B.
		driverMode = ReportSession.getInstance().getDriverMode();

		// Both calls run with currentStep 0, so the screen opens on the drawing step with its
		// title, hint and menu.
		initTitle();
		updateStepDisplay();

		ReportSession.getInstance().setActivityContext(this);

		// vehicules
		multiTouchView.setVehicleCodeA(ReportSession.getInstance().getSideA().getVehicleTypeCode());
		// The vehicle and impact codes copied into the view here are a snapshot. onResume compares
		// them with the session to tell whether the vehicles changed on another screen.
		multiTouchView.setImpactCodeA(ReportSession.getInstance().getSideA().getImpactCode());
		multiTouchView.setVehicleCodeB(ReportSession.getInstance().getSideB().getVehicleTypeCode());
		multiTouchView.setImpactCodeB(ReportSession.getInstance().getSideB().getImpactCode());
	}

	@Override
	public void onResume() {
		super.onResume();

		// This branch runs only after step 4 was validated and the user came back, for example
		// from the additional pictures screen.
		if (needsRefresh) {
			currentStep = 0;

			byte[] bytes = ReportSession.getInstance().getSketchDrawingBytes();

			// When the session still holds the step 0 drawing, it is decoded and handed back to
			// DrawingView. Empty or null bytes leave the view as it is.
			if (bytes != null && bytes.length > 0) {
				Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				// BitmapFactory returns an immutable bitmap by default, so a mutable ARGB_8888
				// copy is made before DrawingView receives it.
				bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				drawingView.setTmpBitmap(bmp);
			}

			// The view is put on step 1 while vehicle widgets are checked and replaced, then set
			// to step 0 further down.
			multiTouchView.setCurrentStep(1);
			// When a combined diagram is on the sketch, a change to any of the four codes removes
			// it and stores the new codes. No replacement is drawn here.
			if (multiTouchView.hasWidgetOfType(SketchItem.ItemType.VEHICLE_ACCIDENT)) {
				if (ReportSession.getInstance().getSideA().getVehicleTypeCode() != multiTouchView.getVehicleCodeA()
						|| ReportSession.getInstance().getSideA().getImpactCode() != multiTouchView.getImpactCodeA()
						|| ReportSession.getInstance().getSideB().getVehicleTypeCode() != multiTouchView
								.getVehicleCodeB()
						|| ReportSession.getInstance().getSideB().getImpactCode() != multiTouchView.getImpactCodeB()) {
					multiTouchView.removeWidgetsOfType(SketchItem.ItemType.VEHICLE_ACCIDENT);
					multiTouchView.setVehicleCodeA(ReportSession.getInstance().getSideA().getVehicleTypeCode());
					multiTouchView.setImpactCodeA(ReportSession.getInstance().getSideA().getImpactCode());
					multiTouchView.setVehicleCodeB(ReportSession.getInstance().getSideB().getVehicleTypeCode());
					multiTouchView.setImpactCodeB(ReportSession.getInstance().getSideB().getImpactCode());
				}
			} else {
				// Separate vehicles: if A's type or impact changed, A is redrawn at once with the
				// new bitmap and its new codes are stored.
				if (ReportSession.getInstance().getSideA().getVehicleTypeCode() != multiTouchView.getVehicleCodeA()
						|| ReportSession.getInstance().getSideA().getImpactCode() != multiTouchView.getImpactCodeA()) {
					multiTouchView.removeWidgetsOfType(SketchItem.ItemType.VEHICLE_A);
					drawVehicleA();
					multiTouchView.setVehicleCodeA(ReportSession.getInstance().getSideA().getVehicleTypeCode());
					multiTouchView.setImpactCodeA(ReportSession.getInstance().getSideA().getImpactCode());
				}
				// A mode of 1 or 4 is the single-vehicle case, so vehicle B is not checked.
				if (driverMode != 1 && driverMode != 4) {
					if (ReportSession.getInstance().getSideB().getVehicleTypeCode() != multiTouchView.getVehicleCodeB()
							|| ReportSession.getInstance().getSideB().getImpactCode() != multiTouchView
									.getImpactCodeB()) {
						multiTouchView.removeWidgetsOfType(SketchItem.ItemType.VEHICLE_B);
						drawVehicleB();
						multiTouchView.setVehicleCodeB(ReportSession.getInstance().getSideB().getVehicleTypeCode());
						multiTouchView.setImpactCodeB(ReportSession.getInstance().getSideB().getImpactCode());
					}
				}
			}

			// The step is reset to 0 in the session as well as in currentStep.
			ReportSession.getInstance().setSketchStep(0);

			multiTouchView.setCurrentStep(0);
			multiTouchView.invalidate();
			initTitle();
			updateStepDisplay();
			
			// Hidden again on every return through this branch, as onBackPressed also does.
			visualisationButton.setVisibility(View.GONE);
			needsRefresh = false;
		}

	}

	private void updateStepDisplay() {

		// Clearing the croutons first keeps only one step hint on screen.
		Crouton.clearCroutonsForActivity(this);

		switch (currentStep) {
		case 0:
			// quand on est dans l'étape 0, on passe via le drawingview
			drawingView.setCurrentShape(2);
			drawingView.setCanDraw(true);
			// In step 0 only DrawingView takes input. The widget layer is frozen until step 1.
			multiTouchView.setCanMove(false);
			helpPinchImage.setVisibility(View.GONE);
			Crouton.showText(this, R.string.croquis_way_draw_sketch_dialog_message, DisplayPresets.blackOptions);
			break;
		case 1:
			// quand on est dans l'étape 1, on passe via le multitouchview, et seulement 1 véhicule si ça concerne 1 véhicule
			multiTouchView.setCurrentStep(1);
			multiTouchView.setCanMove(true);
			helpPinchImage.setVisibility(View.VISIBLE);
			if (driverMode != 1 && driverMode != 4) {
				Crouton.showText(this, R.string.croquis_vehicle_draw_sketch_dialog_message, DisplayPresets.blackOptions);
			} else {
				Crouton.showText(this, R.string.croquis_vehicle_draw_sketch_one_vehicle_dialog_message,
						DisplayPresets.blackOptions);
			}
			break;
		case 2:
			multiTouchView.setCurrentStep(2);
			multiTouchView.setCanMove(true);
			helpPinchImage.setVisibility(View.VISIBLE);

			if (driverMode != 1 && driverMode != 4) {
				Crouton.showText(this, R.string.croquis_arrow_draw_sketch_dialog_message, DisplayPresets.blackOptions);
			} else {
				Crouton.showText(this, R.string.croquis_arrow_draw_sketch_one_vehicle_dialog_message,
						DisplayPresets.blackOptions);
			}
			break;
		case 3:
			multiTouchView.setCurrentStep(3);
			multiTouchView.setCanMove(true);
			helpPinchImage.setVisibility(View.GONE);
			Crouton.showText(this, R.string.croquis_panel_visualisation_draw_sketch_message,
					DisplayPresets.blackOptions);
			break;
		case 4:
			multiTouchView.setCurrentStep(4);
			multiTouchView.setCanMove(true);
			// setDisplay(true) is called only here, on entering step 4. nextStep calls
			// setDisplay(false) when leaving step 0, and onBackPressed does so when going back
			// from step 4.
			drawingView.setDisplay(true);
			helpPinchImage.setVisibility(View.GONE);
			Crouton.showText(this, R.string.croquis_name_way_sketch_message, DisplayPresets.blackOptions);
			break;
		default:
			// doit normallement jamais rentrer la
			AppLog.debug("no current step case");
			break;
		}

		// invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which inflates
		// the menu of the new step.
		multiTouchView.deselectAll();
		invalidateOptionsMenu();
	}

	@Override
	public void initTitle() {
		// In steps 1 and 2 the subtitle depends on driverMode, using the one-vehicle wording for
		// modes 1 and 4.
		int stepTitleId = -1;
		switch (currentStep) {
		case 0:
			stepTitleId = R.string.accident_sketch_drawing_step_one_subtitle;
			break;
		case 1:
			stepTitleId = (driverMode != 1 && driverMode != 4) ? R.string.accident_sketch_drawing_step_two_subtitle
					: R.string.accident_sketch_drawing_step_two_subtitle_one_vehicle;
			break;
		case 2:
			stepTitleId = (driverMode != 1 && driverMode != 4) ? R.string.accident_sketch_drawing_step_three_subtitle
					: R.string.accident_sketch_drawing_step_three_subtitle_one_vehicle;
			break;
		case 3:
			stepTitleId = R.string.accident_sketch_drawing_step_four_subtitle;
			break;
		case 4:
			stepTitleId = R.string.accident_sketch_drawing_step_five_subtitle;
			break;
		default:
			// doit normalment jamais rentrer la
			AppLog.debug("no current step case");
			break;
		}
		actionBar.setTitle(getString(R.string.accident_sketch_drawing_global_title));
		actionBar.setSubtitle(getString(stepTitleId));
	}

	/**
	 * Replaces the action bar background with a flat color drawable.
	 */
	protected void setActionBarColor(int color) {
		ColorDrawable mActionBarBackground = new ColorDrawable(color);
		actionBar.setBackgroundDrawable(mActionBarBackground);
	}

	/**
	 * Each case increments currentStep before calling initTitle or updateStepDisplay, so those
	 * calls see the new step.
	 */
	private void nextStep() {
		switch (currentStep) {
		case 0:
			currentStep++;
			// on enregistre l'image du dessin manuscrit en mémoire
			ReportSession.getInstance().setSketchDrawingBytes(getDrawingBitmapBytes());
			drawingView.setCanDraw(false);
			drawingView.setDisplay(false);
			drawingView.invalidate();
			initTitle();
			// Vehicles are added only when none exist yet, so going back to step 0 and forward
			// again keeps the vehicles the user has already placed.
			if (!multiTouchView.hasVehicleWidgets()) {
				// Example: with driverMode 2 and impact codes 3 and 5, the combined diagram is
				// offered. With driverMode 4, or an impact code of -1 on either side, the vehicles
				// are drawn separately.
				boolean accidentVehiclesMode = !(driverMode == 1 || driverMode == 4)
						&& ReportSession.getInstance().getSideA().getImpactCode() != -1
						&& ReportSession.getInstance().getSideB().getImpactCode() != -1;
				// updateStepDisplay is not called in this branch. It is called by the dialog's
				// buttons or by the catch block, so the step 1 hint appears only after a choice is
				// made.
				if (accidentVehiclesMode) {
					try {
						VehicleInfo vehicleA = ReportSession.getInstance().getSideA();
						VehicleInfo vehicleB = ReportSession.getInstance().getSideB();
						Bitmap diagram = VehicleDiagramRenderer.renderDiagram(
								this,
								vehicleA.getVehicleTypeCode(),
								vehicleA.getImpactCode(),
								vehicleB.getVehicleTypeCode(),
								vehicleB.getImpactCode());
						showVehicleABDialog(diagram);
					} catch (Exception e) {
						AppLog.error(e.getMessage());
						e.printStackTrace();
						updateStepDisplay();
						drawVehiclesSeparately();
					}
				} else {
					updateStepDisplay();
					drawVehicleA();
					if (driverMode != 1 && driverMode != 4) {
						VehicleInfo sideB = ReportSession.getInstance().getSideB();
						// Vehicle B is drawn only when side B has a contract number.
						if (sideB != null && sideB.getContractNumber() != null) {
							drawVehicleB();
						}
					}
				}
			} else {
				updateStepDisplay();
			}
			break;
		case 1:
			currentStep++;
			initTitle();
			// Arrows, like vehicles, are only added when none exist yet; arrow B needs a second
			// vehicle with a contract number.
			if (!multiTouchView.hasArrowWidgets()) {
				// updateStepDisplay runs before the arrows are added. addArrow deselects each new
				// arrow.
				boolean singleVehicle = (driverMode == 1 || driverMode == 4);
				updateStepDisplay();
				addArrow(R.drawable.arrow_direction_blue, SketchItem.ItemType.ARROW_A);
				if (!singleVehicle) {
					VehicleInfo sideB = ReportSession.getInstance().getSideB();
					if (sideB != null && sideB.getContractNumber() != null) {
						addArrow(R.drawable.arrow_direction_yellow, SketchItem.ItemType.ARROW_B);
					}
				}
			} else {
				updateStepDisplay();
			}
			break;
		case 2:
			currentStep++;
			initTitle();
			updateStepDisplay();
			break;
		case 3:
			currentStep++;
			updateStepDisplay();
			initTitle();
			// The street naming dialog is offered only while no street is named on the sketch.
			if (!multiTouchView.hasWidgetOfType(SketchItem.ItemType.NAME)) {
				// on affiche une dialog pour nommer les rues
				showNameWayDialog();
			}
			break;
		case 4:
			// Validating step 4 has no screen of its own: the step is stored, street names go
			// to the form data when there are any, and the sketch is saved and sent before the
			// next activity starts.
			currentStep++;
			// currentStep is now 5, which no step-specific branch in this class handles. onResume
			// resets it to 0 when the user returns.
			ReportSession.getInstance().setSketchStep(currentStep);
			multiTouchView.deselectAll();
			multiTouchView.invalidate();
			if (streetNames.size() > 0 && ReportSession.getInstance().getFormData() != null) {
				ReportSession.getInstance().getFormData().setStreetNames(streetNames);
			}
			needsRefresh = true;
			// on enregistre le sketch
			captureSketchBitmap();
			saveSketchImage();
			ReportSession.getInstance().getFormData().setSketchFromEditor(true);

			// The send request is made after saveSketchImage, so the sketch file has already been
			// written by then.
			ReportSyncManager.getInstance().sendSketchPicture();
			// on passe à l'écran suivant
			startActivity(new Intent(this, AccidentAdditionalPicturesActivityWithListener.class));

			break;
		default:
			// doit normallement jamais rentrer la
			AppLog.debug("no current step case");
			break;
		}

		// Every step change is mirrored into the session's sketch step.
		ReportSession.getInstance().setSketchStep(currentStep);
		multiTouchView.deselectAll();
		multiTouchView.invalidate();
	}

	/**
	 * Only the visualisation button is registered with this listener, in onCreate.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == visualisationButton.getId()) {
			showVisualisationDialog();
		}

	}

	@Override
	public void onBackPressed() {
		// The visualisation button is hidden on any back press, whatever the step.
		visualisationButton.setVisibility(View.GONE);
		switch (currentStep) {
		// Back on step 0 never leaves directly. Only the confirm button finishes the activity,
		// after clearing the session drawing and the accident's sketch path and editor flag.
		// super.onBackPressed is never called.
		case 0:
			AlertDialogBuilder adb = new AlertDialogBuilder(SketchEditorActivityWithListener.this);
			adb.setTitle(getResources().getString(R.string.accident_sketch_error_exit_title))
					.setTitleColor(getResources().getColor(R.color.font_grey_label))
					.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
					.setMessage(R.string.accident_sketch_error_exit_msg)
					.setNegativeButton(R.string.croquis_name_way_delete_sketch_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}

							})
					.setPositiveButton(R.string.croquis_name_way_delete_sketch_dialog_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							ReportSession.getInstance().setSketchDrawingBytes(null);
							accident.setSketchPath(null);
							accident.setSketchFromEditor(false);
							
							finish();
						}
					});
			adb.show();
			break;
		case 1:
			// Going back from steps 1 to 4 only lowers currentStep. Widgets already placed stay on
			// MultiTouchView.
			currentStep = 0;
			drawingView.setCanDraw(true);
			break;
		case 2:
			currentStep = 1;
			break;
		case 3:
			currentStep = 2;
			break;
		case 4:
			currentStep = 3;
			drawingView.setDisplay(false);
			break;
		default:
			// doit normalment pas arriver la
			AppLog.debug("no current step case");
			break;
		}

		// This runs right after the step 0 dialog is shown, without waiting for the user's answer,
		// so the session step is written as 0 then.
		ReportSession.getInstance().setSketchStep(currentStep);
		multiTouchView.invalidate();
		initTitle();
		updateStepDisplay();
	}

	private void selectLineShape() {
		drawingView.setCurrentShape(1);
	}

	private void selectCurveShape() {
		drawingView.setCurrentShape(2);
	}

	private void selectCircleShape() {
		drawingView.setCurrentShape(5);
	}

	private void selectEraseShape() {
		// The erase mode is set together with resetPath on DrawingView.
		drawingView.setCurrentShape(-1);
		drawingView.resetPath();
	}

	/**
	 * This is what the confirm button of showEraseDialog calls to wipe DrawingView.
	 */
	private void clearDrawing() {
		drawingView.clear();

	}
	
	/**
	 * Removes the last stroke and confirms it with a short toast.
	 */
	private void undoDrawing() {
		drawingView.undoLastStroke();
		 CharSequence text = getString(R.string.croquis_way_draw_sketch_toast_tool_doback);
		 int duration = Toast.LENGTH_SHORT;

		 Toast toast = Toast.makeText(this, text, duration);
		 toast.show();
	}

	/**
	 * Picks vehicle A's blue bitmap from its type code: 1 gives moto_bleu, 2 camion_bleu, anything
	 * else voiture_bleu. It also sets vehicleType, which drawVehicleA passes on; with no info or
	 * no contract number the default car is returned and vehicleType is left as it was.
	 */
	private Bitmap getBlueVehicleBitmap(VehicleInfo vehicleInfo) {

		Bitmap tempBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.voiture_bleu)).getBitmap();
		if (vehicleInfo == null || vehicleInfo.getContractNumber() == null) {
			return tempBitmap;
		}

		switch (vehicleInfo.getVehicleTypeCode()) {
		case 1:
			tempBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.moto_bleu)).getBitmap();
			vehicleType = 1;
			break;
		case 2:
			tempBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.camion_bleu)).getBitmap();
			vehicleType = 2;
			break;
		default:
			tempBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.voiture_bleu)).getBitmap();
			vehicleType = 0;
			break;
		}

		return tempBitmap;
	}

	/**
	 * Same rules as getBlueVehicleBitmap with the yellow drawables: type code 1 gives moto_jaune,
	 * 2 gives camion_jaune, anything else voiture_jaune. It writes vehicleType the same way.
	 */
	private Bitmap getYellowVehicleBitmap(VehicleInfo vehicleInfo) {
		Bitmap tempBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.voiture_jaune)).getBitmap();
		if (vehicleInfo == null || vehicleInfo.getContractNumber() == null) {
			return tempBitmap;
		}

		switch (vehicleInfo.getVehicleTypeCode()) {
		case 1:
			tempBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.moto_jaune)).getBitmap();
			vehicleType = 1;
			break;
		case 2:
			tempBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.camion_jaune)).getBitmap();
			vehicleType = 2;
			break;
		default:
			tempBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.voiture_jaune)).getBitmap();
			vehicleType = 0;
			break;
		}

		return tempBitmap;
	}

	/**
	 * The bitmap is looked up before the widget is added, so the vehicleType passed along is the
	 * value that lookup just set.
	 */
	void drawVehicleA() {
		accidentViewShown = false;
		Bitmap vehicleBitmap = getBlueVehicleBitmap(ReportSession.getInstance().getSideA());

		multiTouchView.addWidgetWithScale(vehicleBitmap, SketchItem.ItemType.VEHICLE_A, vehicleType, 0, 0);
		multiTouchView.invalidate();
	}

	/**
	 * Unlike drawVehicleA, this uses addWidget with three boolean flags, the same call pattern as
	 * addArrow but with different flag values.
	 */
	void drawVehicleB() {
		accidentViewShown = false;
		Bitmap vehicleBitmap = getYellowVehicleBitmap(ReportSession.getInstance().getSideB());
		multiTouchView.addWidget(vehicleBitmap, SketchItem.ItemType.VEHICLE_B, vehicleType, 0, true, true, false);
		multiTouchView.invalidate();
	}

	/**
	 * vehicleType is not refreshed here, so the combined widget gets whatever the last bitmap
	 * lookup left, or -1 if none ran.
	 */
	void drawVehiclesAccident() {
		accidentViewShown = true;
		VehicleInfo sideA = ReportSession.getInstance().getSideA();
		VehicleInfo sideB = ReportSession.getInstance().getSideB();

		// Both sides are dereferenced without a null check, so the session must hold both
		// VehicleInfo objects.
		Bitmap accidentView = VehicleDiagramRenderer.renderDiagram(this, sideA.getVehicleTypeCode(), sideA.getImpactCode(), sideB.getVehicleTypeCode(), sideB.getImpactCode());
		multiTouchView.addWidgetWithScale(accidentView, SketchItem.ItemType.VEHICLE_ACCIDENT, vehicleType, 0, 0);
		multiTouchView.invalidate();
	}

	/**
	 * Called only from the delete-vehicle dialog's confirm button. It clears every vehicle widget,
	 * then redraws according to the driver mode and impact codes.
	 */
	private void resetVehicleSketch() {

		multiTouchView.removeVehicleWidgets();
		multiTouchView.deselectAll();

		multiTouchView.invalidate();
		// Only modes 2 and 3 count as two vehicles here, unlike the other checks that exclude 1
		// and 4; any other mode draws vehicle A alone. With two vehicles the combined diagram is
		// offered unless a side has impact code -1.
		boolean twoVehicles = (driverMode == 2 || driverMode == 3);
		if (twoVehicles) {
			if (ReportSession.getInstance().getSideA().getImpactCode() == -1
					|| ReportSession.getInstance().getSideB().getImpactCode() == -1) {
				drawVehiclesSeparately();
			} else {
				try {
					VehicleInfo sideA = ReportSession.getInstance().getSideA();
					VehicleInfo sideB = ReportSession.getInstance().getSideB();
					Bitmap accidentView = VehicleDiagramRenderer
							.renderDiagram(this,
									sideA.getVehicleTypeCode(),
									sideA.getImpactCode(),
									sideB.getVehicleTypeCode(),
									sideB.getImpactCode());
					showVehicleABDialog(accidentView);
				} catch (Exception e) {
					e.printStackTrace();
					updateStepDisplay();
					drawVehiclesSeparately();
				}
			}
		} else {
			drawVehicleA();
		}
	}

	/**
	 * Vehicle B is drawn whenever side B has a contract number, whatever the driver mode.
	 */
	private void drawVehiclesSeparately() {
		accidentViewShown = false;
		drawVehicleA();
		VehicleInfo sideB = ReportSession.getInstance().getSideB();
		if (sideB != null && sideB.getContractNumber() != null) {
			drawVehicleB();
		}
	}

	/**
	 * Used by the step 1 "before" action. The current vehicle widgets are dropped and drawn again
	 * in the kind last chosen, combined or separate.
	 */
	private void restoreVehicles() {
		multiTouchView.removeVehicleWidgets();

		if (accidentViewShown) {
			drawVehiclesAccident();
		} else {
			drawVehicleA();
			VehicleInfo sideB = ReportSession.getInstance().getSideB();
			if (sideB != null && sideB.getContractNumber() != null) {
				drawVehicleB();
			}
		}
	}

	/**
	 * The new arrow is deselected right after it is added. The arrows are created with vehicle
	 * type 0.
	 */
	void addArrow(int resourceId, SketchItem.ItemType type) {
		Bitmap tmpArrows = ((BitmapDrawable) getResources().getDrawable(resourceId)).getBitmap();
		multiTouchView.addWidget(tmpArrows, type, 0, 0, true, false, false);
		multiTouchView.deselectAll();
		multiTouchView.invalidate();
	}

	/**
	 * Arrow B is restored whenever side B has a contract number, whatever the driver mode.
	 */
	private void restoreArrows() {
		// All arrows are removed first, so pressing "before" repeatedly never duplicates them.
		multiTouchView.removeArrowWidgets();
		addArrow(R.drawable.arrow_direction_blue, SketchItem.ItemType.ARROW_A);
		VehicleInfo sideB = ReportSession.getInstance().getSideB();
		if (sideB != null && sideB.getContractNumber() != null) {
			addArrow(R.drawable.arrow_direction_yellow, SketchItem.ItemType.ARROW_B);
		}

	}

	/**
	 * The limit of five panels is enforced by the callers in onOptionsItemSelected, not here.
	 */
	void addPanel(int resourceId) {
		Bitmap tmpPanel = ((BitmapDrawable) getResources().getDrawable(resourceId)).getBitmap();
		multiTouchView.deselectAll();
		multiTouchView.addWidget(tmpPanel, SketchItem.ItemType.PANEL, 0, 0, false, false, true);
		multiTouchView.invalidate();
	}

	/**
	 * The text comes from showAddPanelDialog and is attached to the panneau_autre bitmap as a
	 * named widget.
	 */
	void addPanelWithText(int resourceId, String inputText) {
		Bitmap tmpPanel = ((BitmapDrawable) getResources().getDrawable(resourceId)).getBitmap();
		multiTouchView.deselectAll();
		multiTouchView
				.addNamedWidget(tmpPanel, SketchItem.ItemType.PANEL, inputText, 0, 4, 1.0f, 0, false, false, true);
		multiTouchView.invalidate();
	}

	/**
	 * Called only after showDeletePanelDialog confirms. Which panels count as unlocked is left to
	 * MultiTouchView.
	 */
	private void deletePanel() {
		multiTouchView.removeUnlockedWidgetsOfType(SketchItem.ItemType.PANEL);

		multiTouchView.deselectAll();
		multiTouchView.invalidate();
	}

	/**
	 * The 1-based id is both the widget id and its label. Example: the third street gets id 3,
	 * label "3" and currentStreetIndex 2.
	 */
	void addStreetLocation(int id) {
		Bitmap tempPicto = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_street_location_light))
				.getBitmap();

		multiTouchView.deselectAll();
		multiTouchView.addNamedWidget(tempPicto, SketchItem.ItemType.NAME, Integer.toString(id), id, 2, 1.0f, 0, false, false,
				true);

		multiTouchView.invalidate();

		// set current street index value (0-based, while the marker id starts at 1)
		currentStreetIndex = id - 1;
	}

	/**
	 * Removes the street at currentStreetIndex, a 0-based index, and renumbers the markers after
	 * it.
	 */
	void removeStreet() {
		if (currentStreetIndex >= 0 && currentStreetIndex < streetNames.size()) {
			// id start with 1
			ArrayList<SketchItem> names = multiTouchView.getNameWidgets();

			multiTouchView.deselectAll();

			streetNames.remove(currentStreetIndex);

			// on balaye les noms de rues
			for (SketchItem widget : names) {
				// Each name widget's text is parsed as an integer. Markers made by
				// addStreetLocation always carry a numeric label, so this parse holds for them.
				int streetNumber = Integer.valueOf(widget.getText());
				// Labels after the removed street (number currentStreetIndex + 1) are decreased by
				// one, in both layer and text; the ones before it keep their number.
				if (streetNumber > currentStreetIndex + 1) {
					streetNumber--;
					widget.setLayer(streetNumber);
					widget.setText(String.valueOf(streetNumber));
				}
			}

			multiTouchView.invalidate();

		} else {
			AppLog.errorWithTag("SketchEditorActivityWithListener", "id de rue invalide..." + currentStreetIndex);
		}
	}

	/**
	 * sauvegarde l'image du croquis
	 */
	private void saveSketchImage() {
		// The folder path is appended to the app's files directory to build every file path in
		// this method.
		String accidentFolder = ReportSession.getInstance().getFolderPath();

		// With no accident nothing is saved, whatever the debug flag. The flag only decides
		// whether the error is logged.
		if (accident == null) {
			if (DebugLog.ENABLED) {
				return;
			}
			AppLog.error("Accident is null, possible problem...");
			return;
		}

		// Delete old sketch

		if (accident.getSketchPath() != null) {
			// The stored sketch path is only the short file name. It is joined to the files
			// directory and the report folder.
			File oldSketch = new File(getFilesDir().getAbsolutePath() + accidentFolder + accident.getSketchPath());

			if (oldSketch.exists()) {
				// The path is cleared only when the local delete succeeds. The sync manager is
				// asked to delete the file in both cases.
				if (!oldSketch.delete()) {
					AppLog.error("Error deleting file");
				} else {
					accident.setSketchPath(null);
				}
				ReportSyncManager.getInstance().deleteFile(oldSketch);
			}
		}

		// Prepare folder
		File mPhotoFolder = new File(getFilesDir().getAbsolutePath() + accidentFolder);
		if (!mPhotoFolder.exists()) {
			if (!mPhotoFolder.mkdirs()) {
				AppLog.error("Error creating dir");
			}
		}

		// Update photo number
		accident.setSketchCount(accident.getSketchCount() + 1);

		// The photo count grows on every save, even when no bytes end up written, so each save
		// uses a new number: a count of 2 becomes 3 and gives "_croq_C_3.jpg", prefixed on disk
		// with the report identifier.
		String filename = "_croq_C_" + accident.getSketchCount() + ".jpg";

		String fullFilename = ReportSession.getInstance().getReportIdentifier() + filename;

		File photoFile = new File(getFilesDir().getAbsolutePath() + accidentFolder + fullFilename);

		// Prepare messages
		if (sketchImageBytes != null && sketchImageBytes.length > 0) {

			if (streetNames.size() > 0) {
				// on rajoute les nom de rue uniquement si on en a..
				Bitmap sketchbm = BitmapFactory.decodeByteArray(sketchImageBytes, 0, sketchImageBytes.length);
				int width = sketchbm.getWidth();
				int height = sketchbm.getHeight();
				// The captioned bitmap has the sketch's own size, so both margins compute to 0.
				// Example: width 1080 gives 540 - 540.
				Bitmap captionedSketch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(captionedSketch);
				float canvasMarginLeft = (float) width / 2 - (float) sketchbm.getWidth() / 2;
				float canvasMarginTop = (float) height / 2 - (float) sketchbm.getHeight() / 2;
				canvas.drawBitmap(sketchbm, canvasMarginLeft, canvasMarginTop, null);

				// Set caption style
				Paint mTxtPaint = new Paint();
				mTxtPaint.setTextAlign(Paint.Align.LEFT);
				mTxtPaint.setColor(getResources().getColor(R.color.font_grey_dark)); // dark grey
				mTxtPaint.setTextSize(25); // font
				float x = canvasMarginLeft;
				// Integer division: a height of 1005 gives 1005 - 100, so the first caption row
				// sits at y 905.
				float y = captionedSketch.getHeight() - captionedSketch.getHeight() / 10; // 10% du bas de la
																				// photo
				int i = 1;
				int counter = 1;
				// Captions are laid out two per row. Example: with width 1000, height 1000 and
				// three streets, they are drawn at (0,900), (500,900) and (0,930).
				for (String street : streetNames) {
					canvas.drawText("Voie " + (i) + " : " + street, x, y, mTxtPaint);
					i++;
					counter++;
					if (counter > 2) {
						// deux voies au maximum par ligne
						y = y + 30f;
						x = canvasMarginLeft;
						counter = 1;
					} else {
						// on avance le x
						x = x + sketchbm.getWidth() / 2f;
					}
				}

				// The captioned image is re-encoded as JPEG at quality 100 and replaces the
				// captured bytes.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				captionedSketch.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				sketchImageBytes = stream.toByteArray();
			}

			FileOutputStream fos = null;

			try {
				// If opening or writing throws, setSketchPath is skipped and the error only goes
				// to the stack trace.
				fos = new FileOutputStream(photoFile);
				fos.write(sketchImageBytes);
				if (photoFile.exists()) {
					// The accident records only the short name, without the report identifier
					// prefix used for the file on disk.
					accident.setSketchPath(filename);
				}
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
			finally {
				try {
					// The stream is closed in every case, and a close failure is only printed.
					if (null != fos) {
						fos.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Captures the container through its drawing cache, as JPEG at quality 100, into
	 * sketchImageBytes.
	 */
	private void captureSketchBitmap() {
		Bitmap sketchBitmap = null;

		//On capture l'image du dessin manuscrit et des autres vues (rue, véhicule...)
		drawingContainer.setDrawingCacheEnabled(true);
		drawingContainer.invalidate();
		ByteArrayOutputStream photoOut = new ByteArrayOutputStream();
			drawingContainer.buildDrawingCache(true);
			sketchBitmap = drawingContainer.getDrawingCache();
			// getDrawingCache can return null. In that case sketchImageBytes keeps its previous
			// value, which is null if no capture has succeeded yet.
			if (sketchBitmap != null) {
				sketchBitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoOut);
				sketchImageBytes =  photoOut.toByteArray();
			}
		// Turning caching off releases the cache bitmap, so it has to be compressed before this
		// line.
		drawingContainer.setDrawingCacheEnabled(false);
	}
	
	/**
	 * JPEG has no alpha channel, so any transparency in the drawing bitmap is lost in these bytes.
	 */
	private byte[] getDrawingBitmapBytes(){
		ByteArrayOutputStream photoOut = new ByteArrayOutputStream();
		drawingView.getDrawingBitmap().compress(Bitmap.CompressFormat.JPEG, 100, photoOut);
		return photoOut.toByteArray();
	}

	/**
	 * Rebuilt from scratch each time invalidateOptionsMenu runs. The menu is cleared before
	 * inflating, so items never pile up across steps.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		optionsMenu = menu;
		// always empty menu
		menu.clear();

		// select current menu xml
		int menuResId = -1;
		switch (currentStep) {
		case 0:
			menuResId = R.menu.sketch_editor_way_menu;
			break;
		case 1:
			menuResId = R.menu.sketch_editor_vehicles_menu;
			break;
		case 2:
			menuResId = R.menu.sketch_editor_arrow_menu;
			break;
		case 3:
			menuResId = R.menu.sketch_editor_panel_menu;
			break;
		case 4:
			menuResId = R.menu.sketch_editor_name_way_menu;
			break;
		default:
			// doit normalment pas arriver la
			AppLog.debug("no current step case");
			break;
		}

		// fill always
		if (menuResId >= 0) {
			getMenuInflater().inflate(menuResId, menu);

			// After a rebuild in step 0, only the icon of DrawingView's current shape is switched
			// to its "on" version. The others keep their XML icons.
			if (currentStep == 0) {
				if (drawingView != null) {
					for (int i = 0; i < menu.size(); i++) {
						MenuItem item = menu.getItem(i);
						if (item.getItemId() == R.id.action_draw_circle
								&& drawingView.getCurrentShape() == 5) {
							item.setIcon(R.drawable.icn_circle_on);
						} else if (item.getItemId() == R.id.action_draw_smoothline
								&& drawingView.getCurrentShape() == 2) {
							item.setIcon(R.drawable.icn_curve_on);
						} else if (item.getItemId() == R.id.action_draw_line
								&& drawingView.getCurrentShape() == 1) {
							item.setIcon(R.drawable.icn_line_on);
						} else if (item.getItemId() == R.id.action_erase
								&& drawingView.getCurrentShape() == -1) {
							item.setIcon(R.drawable.icn_erase_on);
						}
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every action is dispatched on the item id. Actions that only make sense in some steps
		// check currentStep themselves.
		switch (item.getItemId()) {
		// STEP 0
		case R.id.action_draw_line:
			// The drawing tool icons are all reset before the chosen one is lit, so only one
			// appears selected.
			resetMenuIcons();
			item.setIcon(R.drawable.icn_line_on);
			selectLineShape();
			break;
		case R.id.action_draw_smoothline:
			resetMenuIcons();
			item.setIcon(R.drawable.icn_curve_on);
			selectCurveShape();
			break;
		case R.id.action_draw_circle:
			resetMenuIcons();
			item.setIcon(R.drawable.icn_circle_on);
			selectCircleShape();
			break;
		case R.id.action_erase:
			resetMenuIcons();
			item.setIcon(R.drawable.icn_erase_on);
			selectEraseShape();
			break;
		case R.id.action_reset:
			// Reset has a meaning in steps 0, 1, 3 and 4. In step 2 it does nothing.
			if (currentStep == 0) {
				showEraseDialog();
			} else if (currentStep == 3) {
				showDeletePanelDialog();
			} else if (currentStep == 4) {
				showDeleteNameWayDialog();
			} else if (currentStep == 1) {
				showDeleteVehicleDialog();
			}

			break;
		case R.id.action_before:
			if (currentStep == 0) {
				undoDrawing();
			} else if (currentStep == 1) {
				restoreVehicles();
			} else if (currentStep == 2) {
				restoreArrows();
			}
			// This returns directly without calling super, unlike the other branches.
			return true;
		case R.id.action_validate:
			nextStep();
			break;

		// STEP 3
		case R.id.action_add_panel_stop:
			// Panels are added only while fewer than five exist, so these buttons stop at five.
			if (multiTouchView.getNumberPanel() < 5) {
				addPanel(R.drawable.stop);
			}
			break;
		case R.id.action_add_panel_ceder:
			if (multiTouchView.getNumberPanel() < 5) {
				addPanel(R.drawable.cedez_passage);
			}
			break;
		case R.id.action_add_panel_feu:
			if (multiTouchView.getNumberPanel() < 5) {
				addPanel(R.drawable.tri_colore);
			}
			break;
		case R.id.action_add_panel_interdit:
			if (multiTouchView.getNumberPanel() < 5) {
				addPanel(R.drawable.sens_interdit);
			}
			break;
		case R.id.action_add_panel_autre:
			if (multiTouchView.getNumberPanel() < 5) {
				showAddPanelDialog();
			}
			break;

		// STEP 4
		case R.id.action_name_way:
			// Edits the street at currentStreetIndex. showEditStreetDialog logs and returns when
			// that index is out of range.
			showEditStreetDialog();
			break;
		case R.id.action_add:
			if (currentStep == 4) {
				addStreetNameDialog();
			}
			break;

		// GLOBAL
		case R.id.action_no_action_step:
			// Re-runs the step setup, which shows the current step's hint again.
			updateStepDisplay();
			break;
		default:
			AppLog.debug("no MenuItem item case");
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loops over the menu from the last prepare and sets each drawing tool back to its "off" icon.
	 * Other items are left alone.
	 */
	private void resetMenuIcons() {
		for (int i = 0; i < optionsMenu.size(); i++) {
			MenuItem item = optionsMenu.getItem(i);
			switch (item.getItemId()) {
			case R.id.action_draw_line:
				item.setIcon(R.drawable.ic_straight_line_light);
				break;
			case R.id.action_draw_smoothline:
				item.setIcon(R.drawable.ic_curve_line_light);
				break;
			case R.id.action_draw_circle:
				item.setIcon(R.drawable.ic_cercle_line_light);
				break;
			case R.id.action_erase:
				item.setIcon(R.drawable.ic_erase_line_light);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Item 0 of whichever menu was last prepared is shown and retitled with the street name. A
	 * negative index or a null name does nothing.
	 */
	void updateStreetName(int index, String name) {
		if (index >= 0 && name != null) {
			optionsMenu.getItem(0).setVisible(true);
			optionsMenu.getItem(0).setTitle(name);

			// set the current street index to the given index if its value is bigger
			// than 0
			if (index > 0) {
				currentStreetIndex = index;
			} else {
				currentStreetIndex = 0;
			}
		}
	}

	/**
	 * Affiche la dialog "voulez vous effacer le schéma manuscrit"
	 */
	private void showEraseDialog() {
		// Confirming clears both the session copy and the view, so onResume will not restore the
		// drawing. The dialog cannot be cancelled by back.
		AlertDialogBuilder adb = new AlertDialogBuilder(SketchEditorActivityWithListener.this);
		adb.setEditable(false);
		adb.setTitle(getString(R.string.croquis_way_draw_sketch_dialog_title))
				.setTitleColor(getResources().getColor(R.color.font_grey_label))
				.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
				.setMessage(R.string.croquis_way_draw_sketch_dialog_erase_message)
				.setNegativeButton(R.string.croquis_way_draw_sketch_dialog_erase_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

							}

						})
				.setPositiveButton(R.string.croquis_way_draw_sketch_dialog_erase_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						ReportSession.getInstance().setSketchDrawingBytes(null);
						clearDrawing();
					}
				});
		adb.setCancelable(false);
		adb.show();
	}

	/**
	 * The combined diagram is shown as the dialog icon. The negative button draws the vehicles
	 * separately and the positive button places the diagram itself. Each button also shows the
	 * step hint.
	 */
	private void showVehicleABDialog(Bitmap accidentView) {
		CustomDialogBuilder adb = new CustomDialogBuilder(this);
		adb.setTitleText(getString(R.string.croquis_vehicle_A_B_draw_sketch_dialog_title))
				.setTitleColor(getResources().getColor(R.color.font_grey_label))
				.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
				.showIconMessage(accidentView, R.string.croquis_vehicle_A_B_draw_sketch_dialog_message)
				.setNegativeButton(R.string.croquis_vehicle_A_B_draw_sketch_dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								updateStepDisplay();
								drawVehicleA();
								VehicleInfo sideB = ReportSession.getInstance().getSideB();
								if (sideB != null && sideB.getContractNumber() != null) {
									drawVehicleB();
								}
							}

						})
				.setPositiveButton(R.string.croquis_vehicle_A_B_draw_sketch_dialog_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						updateStepDisplay();
						drawVehiclesAccident();
					}
				});
		currentDialog = adb.create();
		currentDialog.setCancelable(false);
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.show();
	}

	/**
	 * Affiche la dialog pour demander si on supprime le panneau
	 */
	private void showDeletePanelDialog() {
		// With a selected widget whose sketched flag is set, the dialog asks for confirmation.
		// Otherwise it only explains that nothing is selected.
		AlertDialogBuilder adb = new AlertDialogBuilder(SketchEditorActivityWithListener.this);
		SketchItem selected = multiTouchView.getCurrentPinchWidget();
		if (selected != null && selected.getSketched()) {
			adb.setEditable(false);
			adb.setTitle(getString(R.string.croquis_way_draw_sketch_dialog_title))
					.setTitleColor(getResources().getColor(R.color.font_grey_label))
					.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
					.setMessage(R.string.croquis_panel_delete_visualisation_draw_sketch_dialog_message)
					.setNegativeButton(R.string.croquis_panel_delete_visualisation_draw_sketch_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}

							})
					.setPositiveButton(R.string.croquis_panel_delete_visualisation_draw_sketch_dialog_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							deletePanel();
						}
					});
			adb.setCancelable(false);
			adb.show();
		} else {
			adb.setEditable(false);
			adb.setTitle(getString(R.string.croquis_way_draw_sketch_dialog_title))
					.setTitleColor(getResources().getColor(R.color.font_grey_label))
					.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
					.setMessage(R.string.croquis_panel_delete_not_selected_visualisation_draw_sketch_dialog_message)
					.setPositiveButton(R.string.croquis_panel_delete_not_selected_visualisation_draw_sketch_dialog_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}

							});
			adb.setCancelable(false);
			adb.show();
		}
	}

	/**
	 * On confirm, the vehicles are reset before the dialog closes.
	 */
	private void showDeleteVehicleDialog() {
		AlertDialogBuilder adb = new AlertDialogBuilder(SketchEditorActivityWithListener.this);
		adb.setEditable(false);
		adb.setTitle(getString(R.string.croquis_way_draw_sketch_dialog_title))
				.setTitleColor(getResources().getColor(R.color.font_grey_label))
				.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
				.setMessage(R.string.croquis_vehicle_delete_dialog_message)
				.setNegativeButton(R.string.croquis_vehicle_A_B_draw_sketch_dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}

						})
				.setPositiveButton(R.string.croquis_vehicle_A_B_draw_sketch_dialog_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						resetVehicleSketch();
						dialog.cancel();
					}
				});
		adb.setCancelable(false);
		adb.show();

	}

	/**
	 * The five-panel limit is checked before this opens, not when the text is confirmed.
	 */
	private void showAddPanelDialog() {

		final AlertDialogBuilder adb = new AlertDialogBuilder(SketchEditorActivityWithListener.this);
		adb.setEditable(true);
		adb.setTitle(getString(R.string.croquis_panel_visualisation_draw_sketch_other_title))
				.setTitleColor(getResources().getColor(R.color.font_grey_label))
				.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
				.addEditText()
				.setEditTextValue(getResources().getString(R.string.croquis_panel_visualisation_draw_sketch_other_edt_text))
				.setNegativeButton(R.string.croquis_panel_visualisation_draw_sketch_other_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}

						})
				.setPositiveButton(R.string.croquis_panel_visualisation_draw_sketch_other_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// The text is read when confirm is pressed, so the panel gets whatever the
						// field holds at that moment.
						String inputText = adb.getEditText().getEditableText().toString();
						addPanelWithText(R.drawable.panneau_autre, inputText);

					}
				});

		adb.setButtonEnabled(AlertDialogBuilder.POSITIVE_BUTTON, false);

		AlertDialog alert = adb.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * Affiche la dialog pour demander si on supprime la rue...
	 */
	private void showDeleteNameWayDialog() {
		// The delete only acts on currentStreetIndex, the street last selected by touch or just
		// added. The selected widget only decides which of the two dialogs is shown.
		AlertDialogBuilder adb = new AlertDialogBuilder(SketchEditorActivityWithListener.this);

		SketchItem selected = multiTouchView.getCurrentPinchWidget();
		if (selected != null && selected.getSketched()) {
			adb.setEditable(false);
			adb.setTitle(getString(R.string.croquis_way_draw_sketch_dialog_title))
					.setTitleColor(getResources().getColor(R.color.font_grey_label))
					.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
					.setMessage(R.string.croquis_name_way_delete_sketch_dialog_message)
					.setNegativeButton(R.string.croquis_name_way_delete_sketch_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}

							})
					.setPositiveButton(R.string.croquis_name_way_delete_sketch_dialog_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							optionsMenu.getItem(0).setVisible(false);
							removeStreet();
						}
					});

		} else {
			adb.setEditable(false);
			adb.setTitle(getString(R.string.croquis_way_draw_sketch_dialog_title))
					.setTitleColor(getResources().getColor(R.color.font_grey_label))
					.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
					.setMessage(R.string.croquis_name_way_delete_not_selected_sketch_dialog_message)
					.setPositiveButton(R.string.croquis_name_way_delete_not_selected_sketch_dialog_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}

							});
		}

		adb.setCancelable(false);
		adb.show();
	}

	/**
	 * Affiche la dialog pour nommer les rues...
	 */
	private void showNameWayDialog() {
		// Shown when step 4 starts with no street marker. Confirming opens the first street-name
		// dialog.
		final AlertDialogBuilder adb = new AlertDialogBuilder(SketchEditorActivityWithListener.this);
		adb.setEditable(true);
		 adb.setTitle(getString(R.string.croquis_name_way_sketch_dialog_title))
				.setTitleColor(getResources().getColor(R.color.font_grey_label))
				.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
				.setMessage(R.string.croquis_name_way_sketch_dialog_message)
				.setNegativeButton(R.string.croquis_name_way_sketch_dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						})
				.setPositiveButton(R.string.croquis_name_way_sketch_dialog_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// dialogue pour ajouter une rue..
						addStreetNameDialog();

					}
				});

		currentDialog = adb.create();
		currentDialog.setCancelable(false);
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.show();

	}

	private void addStreetNameDialog() {
		// The number is computed when the dialog opens and reused at confirm time. Example: with
		// four names it is 5 and still allowed, but with five names a red crouton is shown
		// instead.
		final int number = streetNames.size() + 1;
		if (streetNames.size() < 5) {
			final AlertDialogBuilder adb = new AlertDialogBuilder(SketchEditorActivityWithListener.this);
			adb.setEditable(true);
			adb.setTitle(getString(R.string.croquis_name_way_add_sketch_dialog_title, number))
					.setTitleColor(getResources().getColor(R.color.font_grey_label))
					.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
					.addEditText()
					.setEditTextValue(getString(R.string.croquis_name_way_add_sketch_dialog_message, number))
					.setNegativeButton(R.string.croquis_name_way_add_sketch_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}

							})
					.setPositiveButton(R.string.croquis_name_way_add_sketch_dialog_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

							// The new name is appended, gets marker number n, and becomes the
							// selected street at index n - 1.
							String inputText = adb.getEditText().getEditableText().toString();
							// update the list...
							streetNames.add(inputText);

							addStreetLocation(number);
							// force update name way
							updateStreetName(number - 1, inputText);

						}
					});

			adb.setButtonEnabled(AlertDialogBuilder.POSITIVE_BUTTON, false);

			AlertDialog alert = adb.create();
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		} else {
			Crouton.showText(this, R.string.croquis_name_way_no_add_sketch_dialog_message, DisplayPresets.redOptions);
		}
	}

	private void showEditStreetDialog() {
		// Out-of-range indexes, including the case where no street exists, only log and show
		// nothing.
		if (currentStreetIndex < 0 || currentStreetIndex >= streetNames.size()) {
			AppLog.errorWithTag("SketchEditorActivityWithListener",
					"Erreur affichage dialog edition rue " + currentStreetIndex);
			return;
		}
		final String oldStreetName = streetNames.get(currentStreetIndex);
		final int index = currentStreetIndex + 1;
		final AlertDialogBuilder adb = new AlertDialogBuilder(SketchEditorActivityWithListener.this);
		adb.setEditable(true);
		adb.setTitle(getString(R.string.croquis_name_way_update_sketch_dialog_title, index))
				.setTitleColor(getResources().getColor(R.color.font_grey_label))
				.addEditText()
				.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
				.setNegativeButton(R.string.croquis_name_way_update_sketch_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(R.string.croquis_name_way_update_sketch_dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The entry is found again by its old name. indexOf returns the first
						// match, so with duplicate names the first one is renamed.
						int streetIndex = streetNames.indexOf(oldStreetName);
						if (streetIndex != -1) {
							String newName = adb.getEditText().getEditableText().toString();
							streetNames.set(streetIndex, newName);
							updateStreetName(streetIndex, newName);
						}
					}
				});

		adb.setEditTextValue(oldStreetName);
		adb.setButtonEnabled(AlertDialogBuilder.POSITIVE_BUTTON, false);
		AlertDialog alert = adb.create();
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * Lists every street as "i + 1" with its name. The list items have no click action, and only
	 * the button closes the dialog.
	 */
	private void showVisualisationDialog() {
		String displayString = "";
		List<StreetListItem> visualisationStreetNames = new ArrayList<StreetListItem>();
		for (int i = 0; i < streetNames.size(); i++) {
			displayString = getString(R.string.sketch_editor_visualisation_name_street_dialog_message, i + 1, streetNames.get(i));
			visualisationStreetNames.add(new StreetListItem(i + 1, displayString));
		}

		ArrayAdapter<StreetListItem> adapter = new ArrayAdapter<StreetListItem>(this,
				android.R.layout.simple_list_item_1, visualisationStreetNames);
		ListDialogBuilder builder = new ListDialogBuilder(this);
		builder.setTitle(getString(R.string.sketch_editor_visualisation_name_street_dialog_title))
				.setTitleColor(getResources().getColor(R.color.font_grey_label))
				.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
				.setPositiveButton(R.string.sketch_editor_visualisation_name_street_dialog_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

							}

						});
		builder.setListAdapter(adapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// no action for now
			}
		});

		builder.show();
	}

	/**
	 * Left empty: initTitle sets the subtitle for each step.
	 */
	@Override
	public void initSubtitle() {
	}

	@Override
	public void initNavigationLevel() {
	}
}
