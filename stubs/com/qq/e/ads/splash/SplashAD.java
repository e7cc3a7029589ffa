package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT splash ad: ads are not rebuilt here, so every fetch reports "no ad" to
 * the listener.
 */
public class SplashAD {

	private final SplashADListener listener;

	public SplashAD(Activity activity, String appId, String posId, SplashADListener listener,
			int fetchDelay) {
		this.listener = listener;
	}

	public void fetchAndShowIn(ViewGroup container) {
		listener.onNoAD(new AdError(5004, "no ad"));
	}
}
