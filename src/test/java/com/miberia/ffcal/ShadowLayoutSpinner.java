/*
 * Test shadow for AbsSpinner that replaces Robolectric's setSelection with the real Android
 * method, so selection listeners fire during layout as on a device. Since FFCALTest idles the
 * looper after each selection, its listener checks run only after that layout.
 */
package com.miberia.ffcal;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own AbsSpinner shadow calls the OnItemSelectedListener inside setSelection(int).
 * Android calls it at the next layout, and FFCAL's restore of the saved food depends on that order,
 * so this shadow only runs the real method.
 */
@Implements(AbsSpinner.class)
public class ShadowLayoutSpinner extends ShadowAbsSpinner {
	@RealObject
	private AbsSpinner realSpinner;

	@Implementation
	@Override
	protected void setSelection(int position) {
		// The @Direct reflector runs AbsSpinner's own code, bypassing this shadow method, which
		// would otherwise call itself.
		reflector(SpinnerReflector.class, realSpinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface SpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
