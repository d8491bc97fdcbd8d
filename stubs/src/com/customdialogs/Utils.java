package com.customdialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Replacement for the custom dialogs library, which no registry serves: a real rate dialog.
 * Rating opens the app's own store page; declining hands on to the listener given.
 */
public class Utils {

	public static void ShowRatePopUp(SharedPreferences preferences,
			final Activity activity, final View.OnClickListener noListener,
			String text) {
		new AlertDialog.Builder(activity)
				.setMessage(text)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id="
										+ activity.getPackageName())));
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						noListener.onClick(((AlertDialog) dialog).getButton(which));
					}
				}).show();
	}
}
