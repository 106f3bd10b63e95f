/*
 * A runnable check with no assertions. It prepares the database folder as the installer would and
 * launches FFCAL, then prints the text of the two spinners' selected views rather than their
 * cursor rows. Unlike FFCALTest it leaves "rated" unset.
 */
package com.miberia.ffcal;

import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs FFCAL in Robolectric, as the installer would lay it out, and prints what its main
 * screen shows and the rate interval that getrateint() fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		new File("/data/data/com.miberia.ffcal/databases").mkdirs();
		FFCAL app = Robolectric.buildActivity(FFCAL.class).setup().get();
		// Runs posted work, so the selected views exist and the nutrient text is filled in before
		// printing.
		ShadowLooper.idleMainLooper();
		System.out.println("Restaurant: " + ((TextView) ((Spinner) app.findViewById(R.id.spinner1)).getSelectedView()).getText());
		System.out.println("Food: " + ((TextView) ((Spinner) app.findViewById(R.id.spinner2)).getSelectedView()).getText());
		System.out.println(((TextView) app.findViewById(R.id.textView1)).getText());
		// Prints the server's value when the config server is reachable, otherwise the fallback of
		// 2 shown in FFCALTest.
		System.out.println("Rate interval from the config server: " + app.getrateint());
	}
}
