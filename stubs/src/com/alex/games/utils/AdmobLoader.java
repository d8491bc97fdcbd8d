package com.alex.games.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the ad loader library, which no registry serves. Loading banners and
 * interstitials is a plain stand-in that fetches nothing; the exit dialog is real.
 */
public class AdmobLoader {

	public AdmobLoader(AdView adView, Activity activity) {
	}

	/** Stand-in: the key is for the ad service, which is not asked. */
	public void setInterstetialKey(String key) {
	}

	/** Stand-in: no ad service is asked, the banner's place stays a plain band. */
	public void loadBanner() {
	}

	/** Stand-in: no ad service is asked, so no interstitial is shown before the exit dialog. */
	public void loadOnlyInterestetial() {
	}

	public void showExitDialogWInterestetial(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("Do you want to exit?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton("No", null).show();
	}
}
