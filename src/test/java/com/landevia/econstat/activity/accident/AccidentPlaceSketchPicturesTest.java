/*
 * Walks the accident part of a report screen by screen under Robolectric: date and hour, address
 * and map, sketch choice, sketch editor, sketch photo, extra pictures, and the two-phone end step.
 * Each test starts a report through ReportStart.start with a mode, builds one screen, and drives
 * it with clicks or delivered results. Outcomes are read from the next started intent, from
 * ReportSession's form, or from the blocs on the backend through ReportStart.bloc. The helpers at
 * the top share one pattern: idle the main looper so posted work runs, then act on the latest
 * dialog or the started intent.
 */
package com.landevia.econstat.activity.accident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.android.gms.maps.model.LatLng;
import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.ReportStart;
import com.landevia.econstat.activity.accident.sketch.SketchEditorActivityWithListener;
import com.landevia.econstat.activity.accident.sketch.libs.DrawingView;
import com.landevia.econstat.activity.accident.sketch.libs.MultiTouchView;
import com.landevia.econstat.activity.observation.InformationObservationActivityWithListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccidentForm;
import unnamed.CustomDialogBuilder;
import unnamed.Placements;
import unnamed.SketchItem;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;

@RunWith(RobolectricTestRunner.class)
public class AccidentPlaceSketchPicturesTest {

    /**
     * Waits until the screen has started an activity, then consumes that intent with
     * getNextStartedActivity and checks its class. A later call therefore sees only activities
     * started after this one.
     */
    private static Intent next(Activity screen, Class<?> expected) throws Exception {
        assertTrue(AppStart.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search of a view tree for the first EditText, used to find the text field of a
     * custom dialog; it returns null when the tree has none.
     */
    private static EditText entry(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = entry(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The editor's menu for its current step, as the action bar prepares it. */
    private static Menu menu(SketchEditorActivityWithListener editor) {
        shadowOf(Looper.getMainLooper()).idle();
        // The PopupMenu is only a way to get an empty Menu instance; the editor fills it as its
        // action bar would.
        Menu menu = new PopupMenu(editor, editor.findViewById(R.id.fl_parent)).getMenu();
        editor.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Types the name, if any, into the latest dialog and confirms it. */
    private static void answer(String name) {
        // Idling first runs any posted show of the dialog before the latest one is fetched and
        // required to be showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (name != null) entry(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second idle runs the work the positive click posts, so the caller sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J19: the report's start is the default moment; a later one is refused and the default shown again. */
    @Test
    public void dateAndHourNoLaterThanTheReportsStartGoOnToThePlace() throws Exception {
        // The report's start is read from the session's last update right after ReportStart.start,
        // and the default date shown must end with that day in the default locale's format.
        ReportStart.start(1);
        long start = ReportSession.getInstance().getLastUpdate().getTime();
        AccidentDateHourActivityWithListener date = Robolectric.buildActivity(AccidentDateHourActivityWithListener.class).setup().get();
        String shown = ((EditText) date.findViewById(R.id.et_accident_date_hour_date)).getText().toString();
        assertTrue(shown, shown.endsWith(new java.text.SimpleDateFormat("dd MMMM yyyy").format(new java.util.Date(start))));

        // Moving the report's start back by 1 ms makes the shown default, which is still the old
        // start, later than the start, so next must refuse it.
        ReportSession.getInstance().getLastUpdate().setTime(start - 1);
        date.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertNull(shadowOf(date).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // After the refusal the looper is idled and no date may have been stored in the form.
        assertNull(ReportSession.getInstance().getFormData().getDate());

        // The screen has shown the default again, now equal to start - 1, so the same click goes
        // on and stores exactly start - 1 ms.
        date.findViewById(R.id.bt_bottom_navigation_next).performClick();
        next(date, AccidentAddressActivityWithListener.class);
        assertEquals(start - 1, ReportSession.getInstance().getFormData().getDate().getTime());
    }

    @Test
    public void addressIsTypedOrTakenFromAMapTapAndStored() throws Exception {
        Application app = ReportStart.start(1);
        // The GPS provider is enabled first so that the localisation button opens the map screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AccidentAddressActivityWithListener address = Robolectric.buildActivity(AccidentAddressActivityWithListener.class).setup().get();
        type(address, R.id.et_accident_address_address, "3 rue des Lilas");
        type(address, R.id.et_accident_address_town, "Lyon");
        type(address, R.id.et_accident_address_zipcode, "69003");

        address.findViewById(R.id.bt_accident_localisation).performClick();
        Intent toMap = shadowOf(address).getNextStartedActivity();
        // Only the typed town is passed to the map; the address and zip code stay on this screen.
        assertEquals("Lyon", toMap.getStringExtra("town"));
        // The map screen without the typed query: its geocoding is the geocoding job's.
        AccidentLocationActivityWithListener map = Robolectric.buildActivity(AccidentLocationActivityWithListener.class,
                new Intent(app, AccidentLocationActivityWithListener.class)).setup().get();
        View mapView = map.getFragmentManager().findFragmentById(R.id.map_accident_date_location).getView();
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP 64 px right of the map's centre acts as a tap; the map's result must then
        // carry a longitude of 22.5 within 0.001.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mapView.getWidth() / 2f + 64, mapView.getHeight() / 2f, 0));
        Thread.sleep(300); // the tap's reverse geocoding runs in the background
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertTrue(AppStart.await(map::isFinishing));
        LatLng tapped = shadowOf(map).getResultIntent().getParcelableExtra("location");
        assertEquals(22.5, tapped.longitude, 0.001);

        // The map's answer is delivered by hand with an address and a zip code but no town, so
        // place and zip code are replaced while the typed city Lyon stays.
        Intent answer = new Intent().putExtra("address", "12 avenue Foch").putExtra("zipcode", "75016");
        shadowOf(address).receiveResult(toMap, Activity.RESULT_OK, answer);
        address.findViewById(R.id.bt_bottom_navigation_next).performClick();
        next(address, AccidentSelectSketchTypeActivityWithListener.class);
        AccidentForm form = ReportSession.getInstance().getFormData();
        assertEquals("12 avenue Foch", form.getPlace());
        assertEquals("Lyon", form.getCity());
        assertEquals("75016", form.getZipCode());
    }

    @Test
    public void aZipCodeOtherThanFiveDigitsIsRefused() throws Exception {
        ReportStart.start(1);
        AccidentAddressActivityWithListener address = Robolectric.buildActivity(AccidentAddressActivityWithListener.class).setup().get();
        // Four digits, 6903, is one short of five.
        type(address, R.id.et_accident_address_zipcode, "6903");
        address.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // The result of this await is ignored; the assertion below checks the error again either
        // way.
        AppStart.await(() -> ((EditText) address.findViewById(R.id.et_accident_address_zipcode)).getError() != null);
        assertNotNull(((EditText) address.findViewById(R.id.et_accident_address_zipcode)).getError());
        // The zip code is neither stored nor used to go on.
        assertNull(ReportSession.getInstance().getFormData().getZipCode());
        assertNull(shadowOf(address).getNextStartedActivity());
    }

    @Test
    public void noSketchIsSentAsSuchAndDrawOpensTheEditor() throws Exception {
        ReportStart.start(1);
        AccidentSelectSketchTypeActivityWithListener choice = Robolectric.buildActivity(AccidentSelectSketchTypeActivityWithListener.class).setup().get();
        // The take-picture option is hidden here; no camera feature is declared in this test,
        // unlike the photo test below.
        assertEquals(View.GONE, choice.findViewById(R.id.rl_select_sketch_take_picture_option).getVisibility());
        choice.findViewById(R.id.rl_select_sketch_draw_option).performClick();
        next(choice, SketchEditorActivityWithListener.class);
        // After the draw option has started the editor, the no-sketch option is clicked on the
        // same screen; the wait then checks that the CROQUIS bloc reaches the backend with
        // typeCroquis PAS_DE_CROQUIS.
        choice.findViewById(R.id.rl_select_sketch_no_validate).performClick();
        next(choice, AccidentAdditionalPicturesActivityWithListener.class);
        assertTrue(AppStart.await(() -> ReportStart.bloc("CROQUIS", null) != null));
        assertEquals("PAS_DE_CROQUIS", ReportStart.bloc("CROQUIS", null).path("typeCroquis").asText());
    }

    /**
     * Native graphics give real pixels, so the saved JPEG can be decoded back into a bitmap below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorPlacesTheVehicleAndArrowAndSavesTheSketchAsAnImage() throws Exception {
        Application app = ReportStart.start(1);
        SketchEditorActivityWithListener editor = Robolectric.buildActivity(SketchEditorActivityWithListener.class).setup().get();
        // Five validates step the editor through all its steps; the last one saves the sketch and
        // goes to the extra pictures.
        for (int step = 0; step < 5; step++)
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_validate));

        next(editor, AccidentAdditionalPicturesActivityWithListener.class);
        AccidentForm form = ReportSession.getInstance().getFormData();
        // The sketch lives under the app's files dir plus the session's folder path, and its name
        // is the report identifier followed by _croq_C_1.jpg.
        File sketch = new File(app.getFilesDir() + ReportSession.getInstance().getFolderPath() + form.getSketchPath());
        assertEquals(ReportSession.getInstance().getReportIdentifier() + "_croq_C_1.jpg", sketch.getName());
        byte[] jpeg = Files.readAllBytes(sketch.toPath());
        // The file must decode as an image at least one pixel wide, not just exist.
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() > 0);
        assertTrue(AppStart.await(() -> ReportStart.bloc("CROQUIS", null) != null));
        assertEquals("EDITEUR", ReportStart.bloc("CROQUIS", null).path("typeCroquis").asText());
    }

    @Test
    public void theChosenToolStaysWhenTheMenuIsPreparedAgain() throws Exception {
        ReportStart.start(1);
        SketchEditorActivityWithListener editor = Robolectric.buildActivity(SketchEditorActivityWithListener.class).setup().get();
        Menu menu = menu(editor);
        // Choosing the line tool and then preparing the same menu again must leave the drawing
        // view's current shape at 1.
        editor.onOptionsItemSelected(menu.findItem(R.id.action_draw_line));
        editor.onPrepareOptionsMenu(menu);
        assertEquals(1, ((DrawingView) editor.findViewById(R.id.sketch_editor_drawing_view)).getCurrentShape());
    }

    /** J23: streets named in the last step keep numbers 1, 2... when one is deleted, and the last one named can be renamed. */
    @Test
    public void streetsNamedInTheLastStepCanBeRenamedAndDeleted() throws Exception {
        ReportStart.start(1);
        SketchEditorActivityWithListener editor = Robolectric.buildActivity(SketchEditorActivityWithListener.class).setup().get();
        // Four validates reach the last step, where streets are named.
        for (int step = 0; step < 4; step++)
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_validate));
        Menu menu = menu(editor);
        // Two dialogs are answered in turn on reaching that step: the first is confirmed as it is,
        // and the second is given the first street's name.
        answer(null);
        answer("Rue des Lilas");
        // Renaming the street also renames the menu's first item, which is checked right after.
        editor.onOptionsItemSelected(menu.findItem(R.id.action_name_way));
        answer("Rue des Roses");
        assertEquals("Rue des Roses", menu.getItem(0).getTitle().toString());
        // Two more streets are added, so three are named, and the last one added is the selected
        // one.
        for (String street : new String[] {"Avenue Foch", "Quai Perrache"}) {
            editor.onOptionsItemSelected(menu.findItem(R.id.action_add));
            answer(street);
        }

        // The street just named is the selected one: delete it.
        editor.onOptionsItemSelected(menu.findItem(R.id.action_reset));
        // After the delete is confirmed, two name markers are left, and they are numbered 1 and 2
        // with no gap.
        answer(null);
        List<String> numbers = new ArrayList<>();
        for (SketchItem marker : ((MultiTouchView) editor.findViewById(R.id.sketch_editor_multitouchview)).getNameWidgets())
            numbers.add(marker.getText());
        assertEquals(List.of("1", "2"), numbers);
    }

    @Test
    public void photoOfAPaperSketchIsKeptAndSent() throws Exception {
        Application app = ReportStart.start(1);
        // The camera feature makes the screen offer the shot.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        // An installed camera app, which the shot is asked of.
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Shot");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        // An implicit intent resolves only to activities whose filter includes the DEFAULT
        // category, so the capture filter needs both the action and that category.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        AccidentTakeSketchPictureActivityWithListener photo = Robolectric.buildActivity(AccidentTakeSketchPictureActivityWithListener.class).setup().get();
        // Next stays disabled until a shot has been taken.
        assertFalse(photo.findViewById(R.id.bt_bottom_navigation_next).isEnabled());
        ReportStart.cameraShot(app);
        photo.findViewById(R.id.bt_accident_take_sketch_picture).performClick();
        // The capture intent is sent explicitly to the registered camera package; it is answered
        // RESULT_OK with no data, after ReportStart.cameraShot has prepared the picture.
        Intent shot = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(camera.getPackageName(), shot.getPackage());
        shadowOf(photo).receiveResult(shot, Activity.RESULT_OK, null);

        // Once the result arrives next is enabled, the sketch file exists under the report folder,
        // and the CROQUIS bloc has typeCroquis PHOTO.
        assertTrue(photo.findViewById(R.id.bt_bottom_navigation_next).isEnabled());
        photo.findViewById(R.id.bt_bottom_navigation_next).performClick();
        next(photo, AccidentAdditionalPicturesActivityWithListener.class);
        AccidentForm form = ReportSession.getInstance().getFormData();
        assertTrue(new File(app.getFilesDir() + ReportSession.getInstance().getFolderPath() + form.getSketchPath()).exists());
        assertTrue(AppStart.await(() -> ReportStart.bloc("CROQUIS", null) != null));
        assertEquals("PHOTO", ReportStart.bloc("CROQUIS", null).path("typeCroquis").asText());
    }

    @Test
    public void extraPictureAndOtherDamageGoWithTheAccidentBloc() throws Exception {
        Application app = ReportStart.start(1);
        AccidentForm form = ReportSession.getInstance().getFormData();
        // The place is set on the form before the screen is built, and it must come back in the
        // ACCIDENT bloc's address.
        form.setPlace("3 rue des Lilas");
        AccidentAdditionalPicturesActivityWithListener pictures = Robolectric.buildActivity(AccidentAdditionalPicturesActivityWithListener.class).setup().get();
        // The first picture, from the gallery on a new install.
        pictures.onActivityResult(1011, Activity.RESULT_OK, new Intent().setData(ReportStart.galleryPicture(app)));
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.rl_additional_picture_description_number_one).getVisibility());
        CheckBox otherDamage = pictures.findViewById(R.id.cb_additional_pictures_checkBox);
        // The checkbox's text is the French string for damage to things other than A and B;
        // clicking it ticks it, which sets degatsMaterielsAutres in the ACCIDENT bloc.
        assertTrue(otherDamage.getText().toString().contains("autres que A et B"));
        otherDamage.performClick();

        pictures.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // In mode 1 the observation screen gets 1000 as its vehicle extra.
        assertEquals(1000, next(pictures, InformationObservationActivityWithListener.class).getIntExtra("vehicle", 0));
        assertTrue(form.isFirstPictureAttached());
        assertTrue(AppStart.await(() -> ReportStart.bloc("ACCIDENT", null) != null));
        assertTrue(ReportStart.bloc("ACCIDENT", null).path("degatsMaterielsAutres").asBoolean());
        assertEquals("3 rue des Lilas", ReportStart.bloc("ACCIDENT", null).path("adresse").path("ligneAdresse").asText());
    }

    @Test
    public void replacingAnUploadedPictureDeletesItOnTheBackend() throws Exception {
        Application app = ReportStart.start(1);
        // A 4G connection: pictures go at once rather than at the end.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        AccidentAdditionalPicturesActivityWithListener first = Robolectric.buildActivity(AccidentAdditionalPicturesActivityWithListener.class).setup().get();
        ReportStart.cameraShot(app);
        // The camera result is delivered under request code 1001 with no data, once cameraShot has
        // prepared the picture; its path is kept to follow its upload.
        first.onActivityResult(1001, Activity.RESULT_OK, null);
        String old = ReportSession.getInstance().getFormData().getFirstPicturePath();
        first.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // The first picture must be marked uploaded before the second screen replaces it.
        assertTrue(AppStart.await(() -> ReportSyncManager.getInstance().isPictureUploaded(old)));

        AccidentAdditionalPicturesActivityWithListener again = Robolectric.buildActivity(AccidentAdditionalPicturesActivityWithListener.class).setup().get();
        ReportStart.cameraShot(app);
        // A second screen takes a new first picture, so the old one is replaced; then the old path
        // must be unmarked and the new one marked uploaded.
        again.onActivityResult(1001, Activity.RESULT_OK, null);
        again.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // Unmarked once the backend answers that it removed the picture.
        assertTrue(AppStart.await(() -> !ReportSyncManager.getInstance().isPictureUploaded(old)));
        assertTrue(AppStart.await(() -> ReportSyncManager.getInstance().isPictureUploaded(ReportSession.getInstance().getFormData().getFirstPicturePath())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withBothImpactPointsTheEditorOffersTheReadyMadeDiagram() throws Exception {
        ReportStart.start(2);
        // Both sides get an impact code before the editor is built, so that its first validate
        // offers the ready-made diagram in a dialog.
        ReportSession.getInstance().getSideA().setImpactCode(1);
        ReportSession.getInstance().getSideB().setImpactCode(7);
        SketchEditorActivityWithListener editor = Robolectric.buildActivity(SketchEditorActivityWithListener.class).setup().get();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_validate));
        // Accepting the dialog places one VEHICLE_ACCIDENT item in place of a separate vehicle A.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.bt_validate).performClick();
        MultiTouchView items = editor.findViewById(R.id.sketch_editor_multitouchview);
        assertTrue(items.hasWidgetOfType(SketchItem.ItemType.VEHICLE_ACCIDENT));
        assertFalse(items.hasWidgetOfType(SketchItem.ItemType.VEHICLE_A));
    }

    /** An item placed before its first draw, then dragged while framed, is drawn around its point and at its height. */
    @Test
    public void sketchItemIsDrawnWhereAndAsTallAsItIsPlaced() {
        Context context = RuntimeEnvironment.getApplication();
        // A 60x30 bitmap stands for the vehicle, and it is centred before the item's first draw.
        Bitmap car = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        SketchItem item = new SketchItem(context, car);
        item.setSketched(true);
        item.centerBitmap(context.getResources(), car, 0);
        // The 10x10 canvas only serves to run draw; the hit tests below use the item's own
        // coordinates.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        item.draw(canvas);

        // The 80x40 frame is centred on the point the item is dragged to.
        Placements.Placement to = new Placements.Placement();
        // After placing at (150, 200), the 80x40 frame spans x 110 to 190, so 112 and 188 are both
        // inside.
        to.apply(150, 200, true, 1, true, 1, 2, true, 0);
        assertTrue(item.placeFrom(to, 1, 2, false));
        item.draw(canvas);
        assertTrue(item.containsPoint(188, 200) && item.containsPoint(112, 200));
        // Placed with scale 1 across and 2 down, it is drawn 80 high.
        assertTrue(item.placeFrom(to, 2, 2, false));
        item.draw(canvas);
        assertTrue(item.containsPoint(150, 238) && item.containsPoint(150, 162));
    }

    /** The editor's dialog: a button given no listener closes the dialog. */
    @Test
    public void dialogButtonWithoutListenerClosesTheDialog() {
        // A bare Activity is enough to host the dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // One pass per button, each with a fresh builder and dialog, so each button is checked to
        // close the dialog on its own.
        for (int button : new int[] {R.id.bt_validate, R.id.bt_cancel}) {
            CustomDialogBuilder builder = new CustomDialogBuilder(screen);
            builder.setPositiveButton("OK", null);
            builder.setNegativeButton("Annuler", null);
            AlertDialog dialog = builder.show();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void onTwoPhonesTheAccidentStepWaitsForTheOtherThenGoesToItsOwnSide() throws Exception {
        // Mode 3 is set up as side B, and A's ACCIDENT end step is posted to the backend
        // beforehand, so B's wait is already met when next is pressed.
        ReportStart.start(3);
        ReportSession.getInstance().setOwnSide("B");
        ReportStart.post("sync/sendEndStep", ",\"vehicule\":\"A\",\"etape\":\"ACCIDENT\"");
        AccidentAdditionalPicturesActivityWithListener pictures = Robolectric.buildActivity(AccidentAdditionalPicturesActivityWithListener.class).setup().get();
        pictures.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // Side B goes on to its own observations, with 2000 as its vehicle extra.
        assertEquals(2000, next(pictures, InformationObservationActivityWithListener.class).getIntExtra("vehicle", 0));
    }

    /** The backend refuses the end step (here it does not know the case): the wait ends and next can be pressed again. */
    @Test
    public void onTwoPhonesARefusedEndStepClosesTheWait() throws Exception {
        ReportStart.start(3);
        ReportSession.getInstance().setOwnSide("A");
        // The backend does not know the report identifier UNKNOWN, so it refuses the end step.
        ReportSession.getInstance().setReportIdentifier("UNKNOWN");
        AccidentAdditionalPicturesActivityWithListener pictures = Robolectric.buildActivity(AccidentAdditionalPicturesActivityWithListener.class).setup().get();
        pictures.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // The progress dialog must have been shown and then dismissed, and no activity may have
        // been started.
        assertTrue(AppStart.await(() -> pictures.progressDialog != null && !pictures.progressDialog.isShowing()));
        assertNull(shadowOf(pictures).getNextStartedActivity());
    }
}
