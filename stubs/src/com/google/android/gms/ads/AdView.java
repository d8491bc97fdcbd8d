package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view, which no registry serves: a plain view that only
 * holds the banner's place (the layout gives it its size and its band colour).
 */
public class AdView extends View {

	/**
	 * A plain View here, unlike the SDK's AdView, which is a ViewGroup.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
