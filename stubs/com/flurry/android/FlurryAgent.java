/*
 * Stand-in for the Flurry analytics agent, which no registry serves in a form that fits. It holds
 * only the members that FFCAL calls, and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	/**
	 * Empty here, whereas the real agent starts an analytics session.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}

	public static void setAge(int age) {
	}

	public static void setGender(byte gender) {
	}
}
