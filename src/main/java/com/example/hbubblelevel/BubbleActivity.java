/*
 * Shows a spirit level that reads the accelerometer and draws a round bubble plus a horizontal and
 * a vertical tube bubble. onCreate fetches system services, builds one BubbleView, and wires the
 * calibration dialog and menu to it. onResume and onPause then hold the wake lock and register or
 * unregister the view as sensor listener. The view stores remapped readings in onSensorChanged,
 * and onDraw, which re-invalidates itself every frame, subtracts the stored tare, eases toward the
 * new reading, converts it to degrees and draws either in-range bubbles or edge bubbles. Tare
 * values persist in their own preferences file, while back presses pass through a one-time rate
 * prompt and an exit dialog, with ads loaded unless a promo is active.
 */
package com.example.hbubblelevel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.games.utils.AdmobLoader;
import com.appturbo.AppPromoManager;
import com.customdialogs.Utils;
import com.jayce.bubblelevel.R;

import custom.online.adslib.TaskFragment;

import java.util.Random;

public class BubbleActivity extends FragmentActivity {

	/**
	 * Static handle set in onCreate from this activity's private preferences; it holds the
	 * rate-prompt counter read in onBackPressed, so onBackPressed relies on onCreate having run.
	 */
	public static SharedPreferences preferences;

	/**
	 * Item ids for the calibration submenu; onOptionsItemSelected switches on these same values,
	 * so they must stay distinct.
	 */
	private static final int MENU_CALIBRATE_TARE = 1;
	private static final int MENU_CALIBRATE_RAZ = 2;
	private static final int MENU_INFO = 3;

	private BubbleView mBubbleView;
	private SensorManager mSensorManager;
	private PowerManager mPowerManager;
	private WindowManager mWindowManager;
	private boolean mlockNiveau;
	/**
	 * When true, onDraw leaves the x reading at 0 in the beep checks; the view constructor sets it
	 * false.
	 */
	private boolean mBeepNiveau;
	private boolean mBeepNiveauOK;
	ImageButton imageButton;
	CloseButton[] closeButtons;
	LinearLayout mLinearLayout;
	TextView textX;
	TextView textY;
	/**
	 * Multipliers that turn an eased sensor value into a pixel offset: the Surface pair moves the
	 * round bubble, the other pair the tube bubbles. The BubbleView constructor scales all four
	 * once by the disk background size.
	 */
	private float mCoefAffSurfaceX = 17;
	private float mCoefAffSurfaceY = 17;
	private float mCoefAffX = 20;
	private float mCoefAffY = 20;
	/**
	 * Turns the eased sensor value into the degree figure shown as text and used by every range
	 * check in onDraw.
	 */
	private float mCoefDegre = 6.164f;
	/**
	 * Set in onCreate; onSensorChanged reads its rotation to remap axes and treats both readings
	 * as 0 while it is null.
	 */
	private Display mDisplay = null;
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Scratch flags reused each edge-drawing frame; onDraw clears them and then sets exactly one
	 * per array.
	 */
	boolean[] horizontalQuarters = new boolean[4];
	boolean[] verticalQuarters = new boolean[4];

	public void onActionUser() {

	}

	/**
	 * Built once in onCreate; its two click listeners tare or reset the calibration and persist it
	 * before dismissing.
	 */
	CalibrateDialogFragment calibrateDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Services must be fetched before the BubbleView is constructed, because its constructor
		// looks up the accelerometer through mSensorManager.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		preferences = this.getPreferences(MODE_PRIVATE);

		AppPromoManager.getInstance().CheckPromoPeriod(this);

		TaskFragment.StartAddRequest(this);

		calibrateDialog = CalibrateDialogFragment
				.newInstance(new CalibrateDialogFragment.OnDialogClickListener() {
					@Override
					public void onOkClick() {

					}
				});
		// Tare: the current raw reading becomes the new zero. calibrateTare must run before
		// saveCalibrate, or the old offsets would be written.
		calibrateDialog.setClicListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBubbleView.calibrateTare();
				mBubbleView.saveCalibrate();
				calibrateDialog.dismiss();
			}
		};

		// Reset clears both offsets and persists that, so raw readings are shown unchanged from
		// then on.
		calibrateDialog.resetClicListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBubbleView.calibrateRAZ();
				mBubbleView.saveCalibrate();
				calibrateDialog.dismiss();
			}
		};

		if (mWindowManager != null) {
			mDisplay = mWindowManager.getDefaultDisplay();
		}
		if (mPowerManager != null) {
			// Created here but acquired only in onResume and released in onPause, keeping the
			// screen bright while the activity is in the foreground.
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
		}
		vibreur = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// One view per activity instance; its constructor multiplies the activity's display
		// multipliers, so building a second view would scale them again.
		mBubbleView = new BubbleView(this);

		// The inflated layout hosts the bubble view in its container; setContentView must come
		// before the findViewById calls that follow.
		RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.activity_bubble, null, false);

		LinearLayout linearLayout = relativeLayout
				.findViewById(R.id.bubble_container);

		linearLayout.addView(mBubbleView);
		linearLayout.setGravity(Gravity.CENTER);

		setContentView(relativeLayout);
		findViewById(R.id.show_calibrate).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						calibrateDialog.show(getSupportFragmentManager(),
								"calibrate");
					}
				});
		// Ads load only when no promo is active; otherwise the ad view and image button are hidden
		// and admobLoader stays null, which onBackPressed checks.
		if (!AppPromoManager.getInstance().hasPromo()) {
			admobLoader = new AdmobLoader(findViewById(R.id.ad), this);
			admobLoader.setInterstetialKey(getResources().getString(R.string.key_interstetial));
			admobLoader.loadBanner();
			admobLoader.loadOnlyInterestetial();
		} else {
			hideAdViews();
		}

		addListenerOnButton();

	}

	/**
	 * Called from onCreate when a promo is active; hides the ad container and the image button.
	 */
	public void hideAdViews() {
		findViewById(R.id.ad).setVisibility(View.GONE);
		findViewById(R.id.imageButton1).setVisibility(View.GONE);
	}

	/**
	 * Must run after setContentView so findViewById can find the button; the click sends an
	 * ACTION_VIEW intent for a developer page, handled by whichever app claims the link.
	 */
	public void addListenerOnButton() {

		imageButton = findViewById(R.id.imageButton1);

		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));
				startActivity(i);

			}

		});

	}

	/**
	 * Pairs a button label with the dialog listener to run when it is clicked.
	 */
	class CloseButton {
		String text;
		DialogInterface.OnClickListener backButtonsListener;

		public CloseButton(String text,
				DialogInterface.OnClickListener backButtonsListener) {
			super();
			this.text = text;
			this.backButtonsListener = backButtonsListener;
		}
	}

	AdmobLoader admobLoader;

	Vibrator vibreur;
	/**
	 * Counts back presses that reached the ad-loader path since the last onResume, which sets it
	 * back to 0.
	 */
	int counter = 0;

	@Override
	public void onBackPressed() {
		// While the stored counter is 0 the rate popup is shown and 1 is stored, so later presses
		// skip it. After that, with ads loaded, the first press per resume shows the exit dialog
		// with an interstitial and later presses the plain exit dialog; without ads the default
		// back handling runs.
		if (preferences.getInt("show_rate_counter", 0) >= 1) {

			if (admobLoader != null) {
				if (counter++ < 1) {
					admobLoader.showExitDialogWInterestetial(this);
				} else {
					showExit();
				}
			} else {
				super.onBackPressed();
			}

		} else {
			// The popup's listener repeats the same exit routing, except that without ads it calls
			// finish() directly.
			Utils.ShowRatePopUp(preferences, BubbleActivity.this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (admobLoader != null) {
								if (counter++ < 1) {
									admobLoader
											.showExitDialogWInterestetial(BubbleActivity.this);
								} else {
									showExit();
								}
							} else {
								finish();
							}
						}
					}, getResources().getString(R.string.rate_text));

			// Written whether or not the user acts on the popup, so the popup appears at most once
			// for these stored preferences.
			preferences.edit().putInt("show_rate_counter", 1).apply();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The group ids differ, but only the item ids are matched in onOptionsItemSelected.
		SubMenu subMenu = menu.addSubMenu(getString(R.string.button_calibrate));
		subMenu.add(0, MENU_CALIBRATE_TARE, 0, getString(R.string.button_set));
		subMenu.add(1, MENU_CALIBRATE_RAZ, 0, getString(R.string.button_res));
		return true;
	}

	/**
	 * Only the positive button finishes the activity; Cancel just closes the dialog.
	 */
	public void showExit() {

		new AlertDialog.Builder(new ContextThemeWrapper(BubbleActivity.this,
				android.R.style.Theme_DeviceDefault_Dialog))
				.setTitle("Exit")
				.setMessage("Are you sure you want to exit?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						BubbleActivity.this.finish();
					}
				}).setNegativeButton("Cancel", null).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the calibration items and the info id, false for any other id so the
		// framework can handle it.
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_CALIBRATE_TARE:
			mBubbleView.calibrateTare();
			mBubbleView.saveCalibrate();
			onActionUser();
			break;
		case MENU_CALIBRATE_RAZ:
			mBubbleView.calibrateRAZ();
			mBubbleView.saveCalibrate();
			onActionUser();
			break;
		case MENU_INFO:
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops sensor updates while not visible; the null check mirrors onResume, since
		// stopSimulation itself unregisters without checking.
		if (mBubbleView != null) {
			if (mSensorManager != null) {
				mBubbleView.stopSimulation();
			}
		}
		// Release pairs with the acquire in onResume.
		if (mWakeLock != null) {
			mWakeLock.release();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the back-press counter, so each return to the activity gets the interstitial exit
		// dialog once more.
		counter = 0;
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		if (mBubbleView != null) {
			if (mSensorManager != null) {
				mBubbleView.startSimulation();
			}
		}
	}

	/**
	 * Draws the level and receives accelerometer events; mSensorX and mSensorY are written by
	 * onSensorChanged and read by onDraw and calibrateTare.
	 */
	class BubbleView extends View implements SensorEventListener {

		float[] acc;
		float[] gravity;
		float[] linear_acceleration;
		private Bitmap mBubbleAir90;
		private Bitmap mBubbleAir270;
		private Bitmap mBubbleAir180;
		private Bitmap mBubbleAir0;
		private Bitmap mBulleAirSurface;
		private Bitmap mBulleAirHorizontal;
		private Bitmap mBulleAirVerticale;
		private Bitmap mBulleAirDiskMargin;
		private Bitmap mBulleAirX;
		private Bitmap textBox;
		private Bitmap mGrilleVerticale;
		private Bitmap mGrilleHorizontal;
		private Bitmap mBgVerticale;
		private Bitmap mBgHorizontal;
		private Bitmap mGrilleDisk;
		private Bitmap mBgDisk;
		private Sensor mAccelerometer;
		private float mSensorX;
		private float mSensorY;
		/**
		 * Tare offsets subtracted from each reading in onDraw; loaded from PREFS_NAME in the
		 * constructor and written back by saveCalibrate.
		 */
		private float mCalibrateX;
		private float mCalibrateY;
		/**
		 * Eased values from the previous frame; onDraw treats exactly 0 as unset and seeds them
		 * from the current calibrated reading.
		 */
		private float mSensorLastX;
		private float mSensorLastY;
		Rect textBounds = new Rect();
		TextPaint textPaint = new TextPaint();
		Matrix mRotateMatrix;

		/**
		 * Preferences file for the tare, separate from the activity preferences held in the static
		 * preferences field.
		 */
		public static final String PREFS_NAME = "BubblePrefsCalibration";

		public BubbleView(Context context) {
			super(context);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(50);
			textPaint.setTypeface(Typeface.SERIF);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setColor(0xFF777777);

			mRotateMatrix = new Matrix();

			mlockNiveau = false;
			mBeepNiveau = false;
			mBeepNiveauOK = false;
			mSensorLastX = 0;
			mSensorLastY = 0;
			// Stays null when the device has no accelerometer, in which case startSimulation
			// registers nothing.
			if (mSensorManager != null) {
				mAccelerometer = mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			mCalibrateX = settings.getFloat("XTare", 0);
			mCalibrateY = settings.getFloat("YTare", 0);

			// Requests 16-bit RGB_565 decoding with dithering for all resource bitmaps below.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;

			// One matrix is reused for the 90, 180 and 270 degree copies; each setRotate replaces
			// the previous rotation, so the order of the createBitmap calls matters.
			Matrix rotate = new Matrix();
			rotate.setRotate(90);

			mBgDisk = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_bubble_normal, opts);
			mBgHorizontal = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_bubble_hv, opts);
			// The vertical tube background is the horizontal one turned 90 degrees, so its width
			// equals the horizontal one's height.
			mBgVerticale = Bitmap.createBitmap(mBgHorizontal, 0, 0,
					mBgHorizontal.getWidth(), mBgHorizontal.getHeight(),
					rotate, false);

			mGrilleDisk = BitmapFactory.decodeResource(getResources(),
					R.drawable.gcenter, opts);
			mGrilleHorizontal = BitmapFactory.decodeResource(getResources(),
					R.drawable.ghorizontal, opts);
			mGrilleVerticale = Bitmap.createBitmap(mGrilleHorizontal, 0, 0,
					mGrilleHorizontal.getWidth(), mGrilleHorizontal.getHeight(),
					rotate, false);

			mBulleAirSurface = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_normal, opts);
			mBulleAirHorizontal = BitmapFactory.decodeResource(
					getResources(), R.drawable.bubble_sq, opts);
			textBox = BitmapFactory.decodeResource(getResources(),
					R.drawable.textbox, opts);
			mBulleAirVerticale = Bitmap.createBitmap(mBulleAirHorizontal, 0, 0,
					mBulleAirHorizontal.getWidth(),
					mBulleAirHorizontal.getHeight(), rotate, false);

			mBubbleAir0 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_margin, opts);
			mBulleAirDiskMargin = BitmapFactory.decodeResource(
					getResources(), R.drawable.bubble_h, opts);

			// The four edge bubbles are 0, 90, 180 and 270 degree turns of one image; onDraw picks
			// one per bar by quarter.
			mBubbleAir90 = Bitmap.createBitmap(mBubbleAir0, 0, 0,
					mBubbleAir0.getWidth(), mBubbleAir0.getHeight(), rotate,
					false);
			rotate.setRotate(180);
			mBubbleAir180 = Bitmap.createBitmap(mBubbleAir0, 0, 0,
					mBubbleAir0.getWidth(), mBubbleAir0.getHeight(), rotate,
					false);
			rotate.setRotate(270);
			mBubbleAir270 = Bitmap.createBitmap(mBubbleAir0, 0, 0,
					mBubbleAir0.getWidth(), mBubbleAir0.getHeight(), rotate,
					false);

			// --------------------------------
			// Adapte les bulles selon la
			// résolution de l'écran
			// --------------------------------
			float coefX = ((float) (mBgDisk.getWidth()) / 330);
			// Scales by disk size over 330; for a 495 pixel disk coefX is 1.5 and mCoefAffX goes
			// from 20 to 30.
			float coefY = ((float) (mBgDisk.getHeight()) / 330);
			mCoefAffX *= coefX;
			mCoefAffY *= coefY;
			mCoefAffSurfaceX *= coefX;
			mCoefAffSurfaceY *= coefY;

			// At this point rotate still holds 270 degrees, so the first edge bubble is that turn;
			// onDraw replaces it with a freshly rotated copy on each edge frame.
			mBulleAirX = Bitmap.createBitmap(mBulleAirDiskMargin, 0, 0,
					mBulleAirDiskMargin.getWidth(),
					mBulleAirDiskMargin.getHeight(), rotate, false);
		}

		/**
		 * Zeroes the offsets in memory only; callers follow with saveCalibrate to persist them.
		 */
		private void calibrateRAZ() {
			mCalibrateX = 0;
			mCalibrateY = 0;
		}

		/**
		 * Uses the raw last reading, not the eased one, so right after a tare cal_x and cal_y are
		 * 0 for an unchanged reading.
		 */
		private void calibrateTare() {
			mCalibrateX = mSensorX;
			mCalibrateY = mSensorY;
		}

		/**
		 * Both keys go in one edit and commit writes them synchronously, so they are stored
		 * together.
		 */
		private void saveCalibrate() {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putFloat("XTare", mCalibrateX);
					editor.putFloat("YTare", mCalibrateY);
					editor.commit();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			////////////////////////////
			// Paramètres d'affichage
			///////////////////////////

			float cal_x = mSensorX - mCalibrateX;
			// Each axis is raw minus tare; with tare 0.3 and raw 1.0 the calibrated value is 0.7.
			float cal_y = mSensorY - mCalibrateY;

			float canvasWidth = canvas.getWidth();
			float canvasHeight = canvas.getHeight();

			float bgVerticalHeight = mBgDisk.getHeight();
			float bgVerticalWidth = mBgDisk.getWidth();
			float bgHorizontalWidth = mBgHorizontal.getWidth();
			float bgHorizontalHeight = mBgHorizontal.getHeight();
			float bubbleHeight = mBulleAirSurface.getHeight();
			float bubbleWidthHeight = mBulleAirHorizontal.getHeight();
			float bubbleWidthWidth = mBulleAirHorizontal.getWidth();
			float bubbleWidthMarginWidth = mBubbleAir0.getWidth();
			float bubbleWidthMarginHeight = mBubbleAir0.getHeight();

			// Gap between disk and vertical bar: bar length minus disk height minus bar thickness,
			// forced to 5 pixels when the images leave no room.
			float verticalBarMargin = bgHorizontalWidth - bgVerticalHeight
					- bgHorizontalHeight;

			if (verticalBarMargin < 0) {
				verticalBarMargin = 5;
			}

			float verticaTopMargin = getResources().getDimension(
					R.dimen.disk_margin_top);

			// Integer division on the bitmap width: a 340 pixel wide box gives a left margin of
			// 20.
			float textMarginLeft = textBox.getWidth() / 17;
			// The text box fits in what the bar length leaves below the disk; a negative result
			// becomes 1.
			float textMarginTop = bgHorizontalWidth - bgVerticalHeight
					- textBox.getHeight();

			if (textMarginTop < 0) {
				textMarginTop = 1;
			}

			float horizontalBarHeight = bgHorizontalHeight;
			// Centres a stack of two bar thicknesses plus one bar length vertically on the canvas;
			// the horizontal bar is drawn at this top.
			float horizontalTopMargin = canvasHeight / 2 - (2
					* horizontalBarHeight + bgHorizontalWidth) / 2;

			// 0 means no previous frame, so easing starts from the current reading instead of
			// sliding in from zero.
			if (mSensorLastX == 0) {
				mSensorLastX = cal_x;
			}
			if (mSensorLastY == 0) {
				mSensorLastY = cal_y;
			}

			// Smooth the bubble movement towards the new sensor value
			float sensorX = mSensorLastX;
			float sensorY = mSensorLastY;

			// Moves one sixth of the remaining gap per frame: with last 0.6 and target 1.2 the new
			// value is 0.7. Gaps smaller than 0.01 either way leave the value unchanged, so the
			// bubble settles.
			if (cal_x - mSensorLastX >= 0.01) {
				sensorX = mSensorLastX + ((cal_x - mSensorLastX) / 6);
			}
			if (cal_x - mSensorLastX <= -0.01) {
				sensorX = mSensorLastX + ((cal_x - mSensorLastX) / 6);
			}
			if (cal_y - mSensorLastY >= 0.01) {
				sensorY = mSensorLastY + ((cal_y - mSensorLastY) / 6);
			}
			if (cal_y - mSensorLastY <= -0.01) {
				sensorY = mSensorLastY + ((cal_y - mSensorLastY) / 6);
			}
			mSensorLastX = sensorX;
			mSensorLastY = sensorY;

			// Range checks, labels and beep logic below use these degree values, while pixel
			// positions use the eased sensor values.
			float degreeX = sensorX * mCoefDegre;
			float degreeY = sensorY * mCoefDegre;

			float margin;
			// Left edge that centres the horizontal bar; the disk shares this left edge and the
			// vertical bar sits to its right at verticalMargin.
			float canvasMargin = canvasWidth / 2 - bgHorizontalWidth / 2;
			// The disk top lies below the horizontal bar plus the disk_margin_top dimension.
			float horizontalMargin = verticaTopMargin + bgHorizontalHeight
					+ horizontalTopMargin;
			float verticalMargin = canvasMargin + bgVerticalWidth
					+ verticalBarMargin;
			// Each bubble origin is its track centre minus half the bubble size, so an offset of 0
			// centres the bubble.
			float leftMargin = (bgVerticalWidth / 2) + canvasMargin
					- (bubbleHeight / 2);
			float topMargin = (bgVerticalWidth / 2) + horizontalMargin
					- (bubbleHeight / 2);
			float verticalHeightMargin = (bgHorizontalWidth / 2)
					+ horizontalMargin - (bubbleWidthWidth / 2);
			float horizontalWidthMargin = verticalMargin
					+ (bgHorizontalHeight / 2) - (bubbleWidthHeight / 2);
			float vMargin = horizontalTopMargin + (bgHorizontalHeight / 2)
					- (bubbleWidthHeight / 2);
			float hMargin = (bgHorizontalWidth / 2) + canvasMargin
					- (bubbleWidthWidth / 2);

			float diskMarginBubbleLeft = (bgVerticalWidth / 2) + canvasMargin
					- (mBulleAirX.getWidth() / 2);
			float diskMarginBubbleTop = (bgVerticalWidth / 2) + horizontalMargin
					- (mBulleAirX.getHeight() / 2);

			float bubbleTop = sensorY;
			float bubbleLeft = sensorX;

			// Squared distance of the eased reading; above 46.24, a distance of 6.8, the round
			// bubble is pinned at distance 7 along the same direction.
			float vec = sensorX * sensorX + sensorY * sensorY;
			double angle = 0;
			if (vec > 46.24f) {
				// atan alone gives only right-half angles, so pi is added for negative x; for x of
				// 0, y/x is an infinity and atan returns plus or minus pi/2. Example: x -6, y -4
				// gives 0.588 plus pi, 3.73 radians, placing the bubble near -5.82, -3.88.
				angle = Math.atan(sensorY / sensorX);
				if (sensorX < 0) {
					angle = angle + Math.PI;
				}
				float distance = 7;
				float distanceX = distance * (float) Math.cos(angle);
				float distanceY = distance * (float) Math.sin(angle);

				bubbleLeft = distanceX;
				bubbleTop = distanceY;
			}
			// //////////------------------------------------
			// Dessine les limites du Disk
			// //////////--------------------------------------
			angle = angle * 180 / Math.PI;
			// Backgrounds go first, then bubbles, then grids on top.
			canvas.drawBitmap(mBgDisk, canvasMargin, horizontalMargin, null);

			canvas.drawBitmap(mBgVerticale, verticalMargin, horizontalMargin,
					null);
			canvas.drawBitmap(mBgHorizontal, canvasMargin, horizontalTopMargin,
					null);

			canvas.drawBitmap(textBox, canvasMargin, horizontalMargin
					+ bgVerticalHeight + textMarginTop, null);

			// Integer division on the box height; the result sizes both labels.
			float textSize = textBox.getHeight() / 2;

			textPaint.setTextSize(textSize);

			if (degreeY < 46 && degreeY > -46) {
				// Rounds to the nearest 0.2 degree: 3.27 gives 16.35, rounded 16, shown as 3.2.
				// Labels appear only strictly between -46 and 46.
				float fvalue = (float) (Math.round(5 * degreeY)) * 2 / 10;
				String value = "y=" + Float.toString(fvalue) + "°";
				textPaint.getTextBounds(value, 0, value.length(), textBounds);
				// The y label starts halfway across the text box and the x label at its left edge;
				// both baselines sit at 70 percent of the box height.
				canvas.drawText(value, textBox.getWidth() / 2 + canvasMargin
						+ textMarginLeft, horizontalMargin + bgVerticalHeight
						+ textMarginTop + textBox.getHeight() * 0.7f, textPaint);
			}

			if (degreeX < 46 && degreeX > -46) {
				float fvalue = (float) (Math.round(5 * degreeX)) * 2 / 10;
				String value = "x=" + Float.toString(fvalue) + "°";
				textPaint.getTextBounds(value, 0, value.length(), textBounds);
				canvas.drawText(value, canvasMargin + textMarginLeft,
						horizontalMargin + bgVerticalHeight + textMarginTop
								+ textBox.getHeight() * 0.7f, textPaint);
			}

			float beepX = 0, beepY = 0;
			// beepX stays 0 whenever mBeepNiveau is set, so in that case only the y reading takes
			// part in the checks below.
			if (!mBeepNiveau)
				beepX = (float) (Math.round(5 * degreeX)) * 2 / 10;
			beepY = (float) (Math.round(5 * degreeY)) * 2 / 10;

			// Sets the flag when both rounded readings are 0, or one is 0 and the other beyond 45
			// either way. The next block runs in the same call: with both at 0 it is set here and
			// cleared there, so it carries over only in the one-zero, other-beyond-45 case.
			if (!mBeepNiveauOK) {
				if (beepX == 0 && beepY == 0) {
					mBeepNiveauOK = true;
				} else {
					if (beepX == 0 && (beepY > 45 || beepY < -45))
						mBeepNiveauOK = true;
					else {
						if (beepY == 0 && (beepX > 45 || beepX < -45))
							mBeepNiveauOK = true;
					}
				}
			}

			// Clears the flag when both readings are 0, both lie inside -45 to 45, or the axis
			// that was 0 no longer is while the other exceeds 45.
			if (mBeepNiveauOK) {
					if (beepX == 0 && beepY == 0) {
						mBeepNiveauOK = false;
						
					} else {
						if ((beepY < 45 && beepY > -45) && (beepX < 45 && beepX > -45)) {
							mBeepNiveauOK = false;
						} else {
							if (beepX != 0 && (beepY > 45 || beepY < -45))

								mBeepNiveauOK = false;
							else {
								if (beepY != 0 && (beepX > 45 || beepX < -45))

									mBeepNiveauOK = false;
							}
						}
					}
			}

			// Inside this sum of absolute degrees the normal bubbles follow the reading; beyond it
			// edge bubbles are drawn instead. Screen y grows downward, so y offsets are
			// subtracted.
			if (Math.abs(degreeX) + Math.abs(degreeY) < 58) {
				canvas.drawBitmap(mBulleAirSurface, leftMargin
						+ mCoefAffSurfaceX * bubbleLeft, topMargin
						- mCoefAffSurfaceY * bubbleTop, null);
				
				canvas.drawBitmap(mBulleAirVerticale, horizontalWidthMargin,
						verticalHeightMargin - mCoefAffY * sensorY, null);
				canvas.drawBitmap(mBulleAirHorizontal, hMargin + mCoefAffX
						* sensorX, vMargin, null);
			} else {
				// --------------------------------
				// Créer une rotation pour les,
				// contours
				// --------------------------------
				mRotateMatrix.reset();
				// Turns the edge bubble by 90 plus 360 minus the angle in degrees; for angle 0
				// that is 450, the same as 90. A new bitmap is created on each edge frame.
				mRotateMatrix.setRotate(90 + (float) (360 - angle));
				mBulleAirX = Bitmap.createBitmap(mBulleAirDiskMargin, 0, 0,
						mBulleAirDiskMargin.getWidth(),
						mBulleAirDiskMargin.getHeight(), mRotateMatrix, false);
				canvas.drawBitmap(mBulleAirX, diskMarginBubbleLeft + mCoefAffSurfaceX
						* bubbleLeft, diskMarginBubbleTop - mCoefAffSurfaceY * bubbleTop,
						null);

				// Both arrays are cleared, and each if/else chain below then sets exactly one
				// flag.
				for (int i = 0; i < 4; i++) {
					horizontalQuarters[i] = false;
					verticalQuarters[i] = false;
				}
				float limitDiaShow = 46;
				// Vertical bar: with y in range the bubble rides the bar's right or left side by
				// the sign of x (quarter 0 or 2), otherwise it sits at the top or bottom end (1 or
				// 3). Quarter 0 wins when x is exactly 0.
				if (degreeY <= limitDiaShow && degreeY >= -limitDiaShow
						&& degreeX >= 0) {
					verticalQuarters[0] = true;
				} else {
					if (degreeY <= limitDiaShow && degreeY >= -limitDiaShow
							&& degreeX <= 0) {
						verticalQuarters[2] = true;
					} else {
						if (degreeY > 0) {
							verticalQuarters[1] = true;

						} else {
							verticalQuarters[3] = true;
						}
					}
				}
				
				// The horizontal bar swaps the axes: x in range puts the bubble on the bar's top
				// or bottom side by the sign of y, otherwise at its right or left end.
				if (degreeX <= limitDiaShow && degreeX >= -limitDiaShow
						&& degreeY >= 0) {
					horizontalQuarters[1] = true;
				} else {
					if (degreeX <= limitDiaShow && degreeX >= -limitDiaShow
							&& degreeY <= 0) {
						horizontalQuarters[3] = true;
					} else {
						if (degreeX > 0) {
							horizontalQuarters[0] = true;
						} else {
							horizontalQuarters[2] = true;
						}
					}
				}

				// Side placements follow the eased reading along the bar; end placements are fixed
				// at the bar ends.
				if (verticalQuarters[0]) {
					margin = verticalMargin + bgHorizontalHeight
							- bubbleWidthMarginHeight;
					canvas.drawBitmap(mBubbleAir90, margin, verticalHeightMargin
							- mCoefAffY * sensorY, null);
				}
				
				if (verticalQuarters[1]) {
					margin = verticalMargin + (bgHorizontalHeight / 2)
							- (bubbleWidthMarginWidth / 2);
					canvas.drawBitmap(mBubbleAir0, margin, horizontalMargin,
							null);
				}
				
				if (verticalQuarters[2]) {
					margin = verticalMargin;
					canvas.drawBitmap(mBubbleAir270, margin,
							verticalHeightMargin - mCoefAffY * sensorY, null);
				}
				
				if (verticalQuarters[3]) {
					margin = verticalMargin + (bgHorizontalHeight / 2)
							- (bubbleWidthMarginWidth / 2);
					canvas.drawBitmap(mBubbleAir180, margin, horizontalMargin
							+ bgHorizontalWidth - bubbleWidthMarginHeight, null);
				}
				
				if (horizontalQuarters[0]) {
					margin = canvasMargin + bgHorizontalWidth
							- bubbleWidthMarginHeight;
					canvas.drawBitmap(mBubbleAir90, margin,
							(bgHorizontalHeight / 2) + horizontalTopMargin
									- (bubbleWidthMarginWidth / 2), null);
				}
				
				if (horizontalQuarters[1]) {
					margin = hMargin + mCoefAffX * sensorX;

					canvas.drawBitmap(mBubbleAir0, margin, horizontalTopMargin,
							null);
				}
				
				if (horizontalQuarters[2]) {
					margin = canvasMargin;
					canvas.drawBitmap(mBubbleAir270, margin,
							(bgHorizontalHeight / 2) + horizontalTopMargin
									- (bubbleWidthMarginWidth / 2), null);
				}
				
				if (horizontalQuarters[3]) {
					margin = hMargin + mCoefAffX * sensorX;
					canvas.drawBitmap(mBubbleAir180, margin, horizontalTopMargin
							+ bgHorizontalHeight - bubbleWidthMarginHeight,
							null);
				}
			}

			// Grids are drawn last so they overlay the bubbles; the one pixel shifts offset them
			// from their backgrounds.
			canvas.drawBitmap(mGrilleDisk, canvasMargin, horizontalMargin, null);

			canvas.drawBitmap(mGrilleVerticale, verticalMargin + 1,
					horizontalMargin, null);
			canvas.drawBitmap(mGrilleHorizontal, canvasMargin,
					horizontalTopMargin - 1, null);
			// Requests another frame at once, so drawing runs continuously and the easing keeps
			// converging between sensor events.
			invalidate();
		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			if (mlockNiveau) {
			}
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				if (mDisplay != null) {
					// Remaps device axes to screen axes by display rotation so the bubble moves
					// the same way in every orientation; default covers ROTATION_270 and any other
					// value.
					switch (mDisplay.getOrientation()) {
					case Surface.ROTATION_0:
						mSensorX = event.values[0];
						mSensorY = event.values[1];
						break;
					case Surface.ROTATION_90:
						mSensorX = -event.values[1];
						mSensorY = event.values[0];
						break;
					case Surface.ROTATION_180:
						mSensorX = -event.values[0];
						mSensorY = -event.values[1];
						break;
					default:
						mSensorX = event.values[1];
						mSensorY = -event.values[0];
						break;

					}

				} else {
					mSensorX = 0;
					mSensorY = 0;
				}
			}
		}

		/**
		 * Called from onResume; registers at the UI rate only when both a manager and an
		 * accelerometer exist.
		 */
		public void startSimulation() {
			if (mSensorManager != null) {
				if (mAccelerometer != null) {
					mSensorManager.registerListener(this, mAccelerometer,
							SensorManager.SENSOR_DELAY_UI);
				}
			}
		}

		/**
		 * Called from onPause only when mSensorManager is non-null.
		 */
		public void stopSimulation() {
			mSensorManager.unregisterListener(this);
		}

	}

	// Implementing the Shuffle Method
	static void shuffleArray(Object[] array) {
		// Fisher–Yates walk: from the end, each slot swaps with a random index from 0 to i
		// inclusive. Arrays of length 0 or 1 are left as they are.
		Random rnd = new Random();
		for (int i = array.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			Object a = array[index];
			array[index] = array[i];
			array[i] = a;
		}
	}

}
