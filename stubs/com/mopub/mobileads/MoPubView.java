/*
 * Stand-in for the MoPub ad banner, which no registry serves in a form that fits. It is an empty
 * view in the main layout with only the members that FFCAL calls, and loads no ads.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The unit id is dropped here; MoPub keeps it for loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}
