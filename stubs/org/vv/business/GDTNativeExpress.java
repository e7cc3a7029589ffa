package org.vv.business;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the GDT native express ad: ads are not rebuilt here, so the container stays empty.
 */
public class GDTNativeExpress {

	public void refreshAd(Activity activity, ViewGroup container) {
	}
}
