/*
 * Drives BubbleActivity under Robolectric with a fake accelerometer registered before each start,
 * feeding readings through the shadow SensorManager. Results are checked through the texts the
 * bubble view draws, the calibration preferences, the dialogs shown and the intents started. The
 * helpers share the sensor manager and sensor set up in addAccelerometer. The main looper must be
 * idled after clicks that post fragment transactions or dialog callbacks.
 */
package com.example.hbubblelevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.appturbo.AppPromoManager;
import com.jayce.bubblelevel.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class BubbleActivityTest {

	private SensorManager sensorManager;
	private Sensor accelerometer;

	@Before
	public void addAccelerometer() {
		// This runs before each activity is built, so the activity finds this accelerometer when
		// it registers its listener.
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
	}

	@After
	public void endPromo() {
		// The promo flag lives in a singleton that outlasts a test, so it is cleared after each
		// one.
		AppPromoManager.getInstance().setPromo(false);
	}

	private BubbleActivity start() {
		// setup() takes the activity through create, start and resume, so the sensor listener and
		// wake lock are in place on return.
		return Robolectric.buildActivity(BubbleActivity.class).setup().get();
	}

	private void send(float x, float y) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, 9.5f }).setTimestamp(1).build());
	}

	private View bubbleView(BubbleActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.bubble_container)).getChildAt(0);
	}

	/** Draws the level once and returns the texts drawn. */
	private List<String> readouts(BubbleActivity activity) {
		// The shadow canvas records each drawText call in order, and those texts are what readouts
		// returns; the bitmap only gives the draw a target.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 360, Bitmap.Config.ARGB_8888));
		bubbleView(activity).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	private void assertReadouts(BubbleActivity activity, String x, String y) {
		List<String> texts = readouts(activity);
		// The message lists every drawn text, so a failure shows what was drawn instead.
		assertTrue(texts.toString(), texts.contains(x) && texts.contains(y));
	}

	private SharedPreferences calibration(BubbleActivity activity) {
		return activity.getSharedPreferences("BubblePrefsCalibration", 0);
	}

	private void assertSavedZero(BubbleActivity activity, float x, float y) {
		// The default of -1 keeps a missing key from passing as a saved zero, and a delta of 0
		// demands an exact match.
		assertEquals(x, calibration(activity).getFloat("XTare", -1), 0);
		assertEquals(y, calibration(activity).getFloat("YTare", -1), 0);
	}

	private CalibrateDialogFragment openCalibrateDialog(BubbleActivity activity) {
		activity.findViewById(R.id.show_calibrate).performClick();
		// The click shows the dialog fragment through a posted transaction; idling runs it so the
		// tag lookup finds the fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return (CalibrateDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("calibrate");
	}

	private void click(CalibrateDialogFragment dialog, int button) {
		dialog.getDialog().findViewById(button).performClick();
	}

	private String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Button handlers may post work, such as showing the next dialog, so that work is run
		// before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Level screen

	@Test
	public void launcherStartsTheLevelScreen() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		assertEquals(BubbleActivity.class.getName(), context.getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name);

		BubbleActivity activity = start();
		assertTrue(bubbleView(activity).isShown());
		assertTrue(activity.findViewById(R.id.show_calibrate).isShown());
		assertTrue(activity.findViewById(R.id.imageButton1).isShown());
		assertTrue(activity.findViewById(R.id.ad).isShown());
	}

	@Test
	public void readingReachesTheReadouts() {
		BubbleActivity activity = start();
		send(1.0f, 2.0f);
		// With no calibration saved, the reading (1, 2, 9.5) is expected to read x=6.2° and
		// y=12.4°.
		assertReadouts(activity, "x=6.2°", "y=12.4°");
	}

	@Test
	public void rotationRemapsTheAxes() {
		BubbleActivity activity = start();
		shadowOf(activity.getWindowManager().getDefaultDisplay())
				.setRotation(Surface.ROTATION_90);
		send(1.0f, 2.0f);
		assertReadouts(activity, "x=-12.4°", "y=6.2°");
	}

	@Test
	public void readoutBeyond46DegreesIsHidden() {
		BubbleActivity activity = start();
		// An x reading of 8 is beyond 46 degrees, so only the y readout is drawn.
		send(8.0f, 0f);
		List<String> texts = readouts(activity);
		assertEquals(1, texts.size());
		assertEquals("y=0.0°", texts.get(0));
	}

	@Test
	public void pauseLetsGoOfWakeLockAndSensor() {
		ActivityController<BubbleActivity> controller = Robolectric
				.buildActivity(BubbleActivity.class).setup();
		SensorEventListener bubble = (SensorEventListener) bubbleView(controller.get());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		assertTrue(shadowOf(sensorManager).hasListener(bubble));

		// Pause must free the lock and unregister the view; resume takes both back, with the same
		// lock object.
		controller.pause();
		assertFalse(wakeLock.isHeld());
		assertFalse(shadowOf(sensorManager).hasListener(bubble));

		controller.resume();
		assertTrue(wakeLock.isHeld());
		assertTrue(shadowOf(sensorManager).hasListener(bubble));
	}

	// Calibration

	@Test
	public void calibrateDialogSetsResetsAndCloses() {
		BubbleActivity activity = start();
		CalibrateDialogFragment dialog = openCalibrateDialog(activity);
		send(1.0f, 2.0f);
		// OK alone saves nothing, so no XTare key is written.
		click(dialog, R.id.button_ok);
		assertFalse(calibration(activity).contains("XTare"));
		// dismiss() removes the fragment through a posted transaction, so the dialog is gone only
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog.getDialog());

		dialog = openCalibrateDialog(activity);
		// Set stores the last reading (1, 2) as the zero, and the readouts fall to 0.0° without a
		// new reading.
		click(dialog, R.id.button_set);
		assertSavedZero(activity, 1.0f, 2.0f);
		assertReadouts(activity, "x=0.0°", "y=0.0°");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog.getDialog());

		dialog = openCalibrateDialog(activity);
		// Reset writes zeros rather than removing the keys, and the -1 default would catch a
		// removed key.
		click(dialog, R.id.button_res);
		assertSavedZero(activity, 0f, 0f);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog.getDialog());
	}

	@Test
	public void calibrateMenuSetsAndResets() {
		BubbleActivity activity = start();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The first menu item holds the calibrate submenu: item 0 sets the zero and item 1 resets
		// it.
		Menu calibrate = menu.getItem(0).getSubMenu();
		send(1.0f, 2.0f);
		activity.onOptionsItemSelected(calibrate.getItem(0));
		assertSavedZero(activity, 1.0f, 2.0f);

		activity.onOptionsItemSelected(calibrate.getItem(1));
		assertSavedZero(activity, 0f, 0f);
	}

	@Test
	public void calibrationSurvivesARestart() {
		BubbleActivity activity = start();
		CalibrateDialogFragment dialog = openCalibrateDialog(activity);
		send(1.0f, 2.0f);
		click(dialog, R.id.button_set);

		// A second activity reads the zero from the preferences, so the same reading shows 0.0°.
		BubbleActivity restarted = start();
		send(1.0f, 2.0f);
		assertReadouts(restarted, "x=0.0°", "y=0.0°");
	}

	// Back key, developer page, ads and promotion

	@Test
	public void firstBackShowsRatePopupThenExitFlow() {
		BubbleActivity activity = start();
		// With show_rate_counter at 0, the first back press shows the rate popup and raises the
		// counter to 1.
		activity.onBackPressed();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rate_text), message(rate));
		assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE)
				.getInt("show_rate_counter", 0));

		// Declining the rate popup hands on to the ad loader's exit dialog.
		click(rate, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Do you want to exit?",
				message(ShadowAlertDialog.getLatestAlertDialog()));

		// The next press shows a second, distinct exit prompt, and its Yes finishes the activity.
		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", message(exit));
		click(exit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeStartsTheBackCountAgain() {
		ActivityController<BubbleActivity> controller = Robolectric
				.buildActivity(BubbleActivity.class).setup();
		BubbleActivity activity = controller.get();
		// A counter of 1 keeps the rate popup from showing on these presses.
		BubbleActivity.preferences.edit().putInt("show_rate_counter", 1).commit();
		activity.onBackPressed();
		activity.onBackPressed();
		assertEquals("Are you sure you want to exit?",
				message(ShadowAlertDialog.getLatestAlertDialog()));

		// Pausing and resuming restarts the activity's own back count, so one press again shows
		// the first exit prompt.
		controller.pause().resume();
		activity.onBackPressed();
		assertEquals("Do you want to exit?",
				message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void promotionHidesAdsAndBackFinishes() {
		AppPromoManager.getInstance().setPromo(true);
		BubbleActivity activity = start();
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imageButton1).getVisibility());

		BubbleActivity.preferences.edit().putInt("show_rate_counter", 1).commit();
		// With a promotion active and the rate popup skipped, back finishes at once with no exit
		// dialog.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void developerButtonOpensTheDeveloperPage() {
		BubbleActivity activity = start();
		activity.findViewById(R.id.imageButton1).performClick();
		// The button starts a view intent for the developer's store page.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=ExampleDev",
				page.getDataString());
	}
}
