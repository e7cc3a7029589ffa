package org.vv.business;

import android.app.Activity;

/**
 * Stand-in for the GDT banner ad: ads are not rebuilt here, so it shows no ad.
 */
public class GDTBanner {

	public GDTBanner(Activity activity) {
	}
}
