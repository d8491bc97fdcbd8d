package com.appturbo;

import android.content.Context;

/**
 * Stand-in for the promotion service, which no registry serves: it asks no service and answers
 * that no promotion is active. Only a test's own call to setPromo sets one.
 */
public class AppPromoManager {

	private static final AppPromoManager instance = new AppPromoManager();

	private boolean promo;

	public static AppPromoManager getInstance() {
		return instance;
	}

	/** Stand-in: no promotion period is checked, the answer stays as it is. */
	public void CheckPromoPeriod(Context context) {
	}

	public boolean hasPromo() {
		return promo;
	}

	/** For tests only. */
	public void setPromo(boolean promo) {
		this.promo = promo;
	}
}
