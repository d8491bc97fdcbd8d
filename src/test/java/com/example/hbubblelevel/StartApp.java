/*
 * Runs the app's launcher screen once and captures it as an image. The accelerometer is registered
 * before the activity is built; the reading goes out only after setup. The clock then runs before
 * the window is copied with PixelCopy, which needs the native graphics mode to produce real
 * pixels.
 */
package com.example.hbubblelevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: does the host's part and no more. It opens the launcher activity of the manifest,
 * gives it an accelerometer and one reading (-Dreading=x,y,z; lying flat when none is given),
 * lets it draw and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ActivityInfo info = context.getPackageManager()
				.resolveActivity(launcher, 0).activityInfo;
		// Naming the resolved class makes the intent explicit, and the activity is built with this
		// same intent.
		launcher.setClassName(info.packageName, info.name);

		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);

		Activity activity = Robolectric.buildActivity(
				Class.forName(info.name).asSubclass(Activity.class), launcher)
				.setup().get();

		// With fewer than three comma-separated parts the loop throws
		// ArrayIndexOutOfBoundsException, and extra parts are ignored.
		String[] reading = System.getProperty("reading", "0,0,9.81").split(",");
		float[] values = new float[3];
		for (int i = 0; i < 3; i++) {
			values[i] = Float.parseFloat(reading[i]);
		}
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder().setSensor(accelerometer).setValues(values)
				.setTimestamp(System.nanoTime()).build());
		// This runs the tasks due within two seconds of virtual time, so delayed work posted after
		// the reading is done before the copy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View decor = activity.getWindow().getDecorView();
		// The decor has its laid-out size by now; createBitmap rejects a width or height of 0.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		// The result code is ignored; the copy lands in screen once the main looper is idled.
		PixelCopy.request(activity.getWindow(), screen, result -> {
		}, new Handler(Looper.getMainLooper()));
		shadowOf(Looper.getMainLooper()).idle();
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png (" + screen.getWidth() + "x"
				+ screen.getHeight() + ")");
	}
}
