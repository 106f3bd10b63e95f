/*
 * Robolectric tests that drive the FFCAL activity through its spinners, buttons, keys, menu and
 * dialogs, then check what it shows, stores in shared preferences and sends in intents. Each
 * test's launch() replaces the controller and app fields, but the preferences file stays for the
 * whole test, so the change message, saved food, scratchpad and BMR form can all be checked across
 * several launches. Every helper that triggers UI work calls idle() before returning, so work
 * posted to the main looper has run before anything is asserted. Spinner contents are read from
 * their cursor rows, and dialog text is read from the most recent AlertDialog.
 */
package com.miberia.ffcal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import config.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class FFCALTest {
	/**
	 * Nutrient lines exactly as textView1 shows them, trailing space included; the scratchpad and
	 * share tests also build their expected text from them.
	 */
	private static final String CHEESEBURGER = "Calories: 300 Carbs: 33 Fat: 12 Sodium: 750 Protein: 15 Sugar: 7 Fiber: 2 ";
	private static final String FRIES = "Calories: 365 Carbs: 48 Fat: 17 Sodium: 246 Protein: 4 Sugar: 0 Fiber: 4 ";
	private static final String BEAN_BURRITO = "Calories: 370 Carbs: 55 Fat: 11 Sodium: 1040 Protein: 13 Sugar: 3 Fiber: 8 ";
	private static final String NACHOS = "Calories: 330 Carbs: 32 Fat: 21 Sodium: 420 Protein: 5 Sugar: 2 Fiber: 3 ";
	private static final String GARLIC_BREAD = "Calories: 190 Carbs: 22 Fat: 9 Sodium: 320 Protein: 5 Sugar: 1 Fiber: 1 ";

	/**
	 * Kept after launch so tests can step the activity's lifecycle by hand, as in
	 * pause().stop().restart().resume().
	 */
	private ActivityController<FFCAL> controller;
	private FFCAL app;

	@Before
	public void installed() {
		// The installer makes the app's data folder, which DataBaseHelper copies the asset into.
		new File("/data/data/com.miberia.ffcal/databases").mkdirs();
		// The rate test shows that the prompt stops once "rated" is true, so setting it before
		// every launch stops a rate dialog from becoming the latest dialog that message() reads.
		prefs().edit().putBoolean("rated", true).commit();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and FFCAL.PREFS_NAME names the same file the app uses, so values
		// written here before a launch are what the app reads.
		return RuntimeEnvironment.getApplication().getSharedPreferences(FFCAL.PREFS_NAME, 0);
	}

	private void launch() {
		// setup() takes the activity through create, start and resume and makes it visible, and
		// idle() then runs whatever those steps posted.
		controller = Robolectric.buildActivity(FFCAL.class).setup();
		app = controller.get();
		idle();
	}

	private static void idle() {
		// Robolectric's paused looper runs posted work only when idled, and selection listeners
		// run at layout, so assertions made without this would see stale views.
		shadowOf(getMainLooper()).idle();
	}

	private Spinner spinner(int id) {
		return (Spinner) app.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		app.findViewById(id).performClick();
		idle();
	}

	private void pick(int spinnerId, String name) {
		Spinner spinner = spinner(spinnerId);
		// The name doubles as the failure message, so a missing entry names itself instead of
		// failing at setSelection(-1).
		int position = names(spinnerId).indexOf(name);
		assertTrue(name, position >= 0);
		spinner.setSelection(position);
		idle();
	}

	private List<String> names(int spinnerId) {
		Spinner spinner = spinner(spinnerId);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			Cursor row = (Cursor) spinner.getItemAtPosition(i);
			// Column 1 of each row holds the shown name, as the name lists asserted below bear
			// out.
			names.add(row.getString(1));
		}
		return names;
	}

	private String selected(int spinnerId) {
		return ((Cursor) spinner(spinnerId).getSelectedItem()).getString(1);
	}

	private static AlertDialog dialog() {
		// Gives null when no dialog has been shown since the last ShadowAlertDialog.reset();
		// changeMessageShowsOncePerVersion relies on this.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	private void search(String term, boolean viaKeyboard) {
		((EditText) app.findViewById(R.id.editText1)).setText(term);
		if (viaKeyboard) {
			((EditText) app.findViewById(R.id.editText1)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			idle();
		} else {
			click(R.id.button2);
		}
	}

	private void key(int keyCode) {
		// Calls the activity's own onKeyDown directly rather than dispatching the event, so only
		// FFCAL's key handling is tested.
		app.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	@Test
	public void startShowsRestaurantsFoodsAndNutrients() {
		launch();
		assertEquals(Arrays.asList("Burger Barn", "Pizza Palace", "Taco Town"), names(R.id.spinner1));
		assertEquals("Burger Barn", selected(R.id.spinner1));
		assertEquals(Arrays.asList("Cheeseburger", "Chicken Sandwich", "Double Burger", "Fries"), names(R.id.spinner2));
		assertEquals("Cheeseburger", selected(R.id.spinner2));
		assertEquals(CHEESEBURGER, text(R.id.textView1));
		DataBaseHelper helper = new DataBaseHelper(app);
		// Id "1" gives the same calories (300) and fat (12) as CHEESEBURGER, so the helper reads
		// the same data the screen shows.
		assertEquals(Arrays.asList("300", "12"), Arrays.asList(helper.fetchcals("1"), helper.fetchfat("1")));
	}

	@Test
	public void changeMessageShowsOncePerVersion() {
		launch();
		assertEquals(app.getString(R.string.changemsg), message());
		// Clears the latest dialog, so a null result after the second launch means that launch
		// showed no dialog at all.
		ShadowAlertDialog.reset();
		launch();
		assertNull(dialog());
		// Storing an older changemsgver of 1.0 brings the message back on the next launch, because
		// the saved version is compared against the app's own.
		prefs().edit().putFloat("changemsgver", 1.0f).commit();
		launch();
		assertEquals(app.getString(R.string.changemsg), message());
	}

	@Test
	public void browseRefillsFoodsAndShowsThePickedFood() {
		launch();
		pick(R.id.spinner1, "Taco Town");
		assertEquals(Arrays.asList("Bean Burrito", "Chicken Taco", "Nachos"), names(R.id.spinner2));
		// When the restaurant changes, the foods are refilled and the first one, Bean Burrito, is
		// both selected and shown.
		assertEquals(BEAN_BURRITO, text(R.id.textView1));
		pick(R.id.spinner2, "Nachos");
		assertEquals(NACHOS, text(R.id.textView1));
	}

	@Test
	public void searchKeepsTheRestaurantsMatchingFoods() {
		launch();
		search("Burger", false);
		assertEquals(Arrays.asList("Cheeseburger", "Double Burger"), names(R.id.spinner2));
		pick(R.id.spinner1, "Taco Town");
		// The search is limited to the selected restaurant: " Chicken " keeps only Chicken Taco,
		// not Burger Barn's Chicken Sandwich, and the surrounding spaces still match.
		search(" Chicken ", true);
		assertEquals(Arrays.asList("Chicken Taco"), names(R.id.spinner2));
	}

	@Test
	public void searchWithAnApostropheWarnsAndKeepsTheList() {
		launch();
		search("Bob's", false);
		assertEquals(app.getString(R.string.restwarn), message());
		search("Bob's", true);
		assertEquals(app.getString(R.string.restwarn), message());
		// The apostrophe gives the restwarn dialog whether the search comes from the button or
		// from the keyboard action, and the food list stays unfiltered.
		assertEquals(Arrays.asList("Cheeseburger", "Chicken Sandwich", "Double Burger", "Fries"), names(R.id.spinner2));
	}

	@Test
	public void addAppendsToTheScratchpad() {
		launch();
		click(R.id.add);
		assertEquals(app.getString(R.string.added), message());
		pick(R.id.spinner2, "Fries");
		click(R.id.add);
		// Each add appends "<food> at <restaurant> is <nutrients>. " to the "spad" preference.
		assertEquals("Cheeseburger at Burger Barn is " + CHEESEBURGER + ". Fries at Burger Barn is " + FRIES + ". ",
				prefs().getString("spad", null));
	}

	@Test
	public void viewShowsTheScratchpadAndClearEmptiesIt() {
		launch();
		click(R.id.add);
		String line = "Cheeseburger at Burger Barn is " + CHEESEBURGER + ". ";
		// Relaunching before view shows that the scratchpad comes from the preferences and
		// outlives the activity.
		launch();
		click(R.id.view);
		assertEquals(line, message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(line, prefs().getString("spad", null));
		click(R.id.view);
		press(AlertDialog.BUTTON_POSITIVE);
		// Clearing does not remove the key; it stores the clearspad text, which view then shows as
		// the message.
		assertEquals(app.getString(R.string.clearspad), prefs().getString("spad", null));
		click(R.id.view);
		assertEquals(app.getString(R.string.clearspad), message());
	}

	@Test
	public void shareSendsTheSelectedFood() {
		launch();
		click(R.id.buttsend);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The subject keeps a space before "'s" because the restaurant name and the suffix are
		// joined as separate words.
		assertEquals("Calorie info for Burger Barn 's Cheeseburger", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A Cheeseburger at Burger Barn is " + CHEESEBURGER + " (from FFCAL)", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	private void assertBmrForm(String age, String height, String weight, int genderButton, int level) {
		// Saved values are floats, so loaded fields read "30.0", not "30".
		assertEquals(Arrays.asList(age, height, weight), Arrays.asList(text(R.id.aget), text(R.id.heightt), text(R.id.weightt)));
		assertTrue(((RadioButton) app.findViewById(genderButton)).isChecked());
		assertEquals(level, spinner(R.id.actlevell).getSelectedItemPosition());
	}

	private static String bmrMessage(String bmr, String dailyCalories, String toLoseAPound) {
		return "Your BMR is " + bmr + ". At your activity level you burn about " + dailyCalories
				+ " calories each day. To lose a pound a week, eat about " + toLoseAPound + " calories each day. Share it?";
	}

	@Test
	public void bmrContinueSavesComputesAndOffersToShare() {
		prefs().edit().putFloat("age", 30f).putFloat("height", 70f).putFloat("weight", 180f)
				.putString("gender", "Female").putInt("actlevel", 3).commit();
		launch();
		click(R.id.buttonbmr);
		assertBmrForm("30.0", "70.0", "180.0", R.id.radioButton2, 3);
		((EditText) app.findViewById(R.id.aget)).setText("");
		click(R.id.contbtn);
		assertEquals(30f, prefs().getFloat("age", 0f), 0f);
		controller.pause().stop().restart().resume();
		assertBmrForm("", "70.0", "180.0", R.id.radioButton2, 3);

		((EditText) app.findViewById(R.id.aget)).setText("25");
		((EditText) app.findViewById(R.id.heightt)).setText("65");
		((EditText) app.findViewById(R.id.weightt)).setText("120");
		((RadioButton) app.findViewById(R.id.radioButton1)).setChecked(true);
		spinner(R.id.actlevell).setSelection(0);
		click(R.id.contbtn);
		// Worked example for a male, age 25, height 65, weight 120: 66 + 6.23×120 + 12.7×65 −
		// 6.8×25 = 1469.1; at level 0, 1469.1 × 1.2 = 1762.92, which rounds to 1763; and 1763 −
		// 500 = 1263.
		assertEquals(bmrMessage("1469.1", "1763", "1263"), message());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("My BMR", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// After the share, the main screen is back and still shows the selected Cheeseburger.
		assertEquals(CHEESEBURGER, text(R.id.textView1));

		click(R.id.buttonbmr);
		assertBmrForm("25.0", "65.0", "120.0", R.id.radioButton1, 0);
	}

	@Test
	public void bmrFollowsGenderAndActivityLevel() {
		launch();
		// Rows 0–4 are female, with BMR 655 + 4.35×120 + 4.7×65 − 4.7×25 = 1365.0 for the default
		// form; rows 5–9 are male. The second column is BMR × 1.2, 1.375, 1.55, 1.725 or 1.9
		// rounded (1365.0 × 1.375 = 1876.875 → 1877), and the third is that number minus 500.
		String[][] expected = {
				{"1365.0", "1638", "1138"}, {"1365.0", "1877", "1377"}, {"1365.0", "2116", "1616"},
				{"1365.0", "2355", "1855"}, {"1365.0", "2594", "2094"},
				{"1469.1", "1763", "1263"}, {"1469.1", "2020", "1520"}, {"1469.1", "2277", "1777"},
				{"1469.1", "2534", "2034"}, {"1469.1", "2791", "2291"}};
		for (int i = 0; i < expected.length; i++) {
			click(R.id.buttonbmr);
			((RadioButton) app.findViewById(i < 5 ? R.id.radioButton2 : R.id.radioButton1)).setChecked(true);
			spinner(R.id.actlevell).setSelection(i % 5);
			click(R.id.contbtn);
			assertEquals(bmrMessage(expected[i][0], expected[i][1], expected[i][2]), message());
			press(AlertDialog.BUTTON_NEGATIVE);
		}
		// The last row picked male, so each continue saves the chosen gender.
		assertEquals("Male", prefs().getString("gender", null));
	}

	@Test
	public void bmrCancelBackAndHomeReturnWithoutSaving() {
		launch();
		pick(R.id.spinner1, "Pizza Palace");
		pick(R.id.spinner2, "Garlic Bread");
		// Way 0 uses the cancel button, way 1 the back key and way 2 the home key; each must leave
		// without saving age and keep the picked food on screen.
		for (int way = 0; way < 3; way++) {
			click(R.id.buttonbmr);
			((EditText) app.findViewById(R.id.aget)).setText("99");
			if (way == 0) {
				click(R.id.cancelbtn);
			} else {
				key(way == 1 ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_HOME);
			}
			assertFalse(prefs().contains("age"));
			assertEquals("Pizza Palace", selected(R.id.spinner1));
			assertEquals("Garlic Bread", selected(R.id.spinner2));
			assertEquals(GARLIC_BREAD, text(R.id.textView1));
		}
		pick(R.id.spinner1, "Taco Town");
		assertEquals(BEAN_BURRITO, text(R.id.textView1));
		click(R.id.add);
		assertEquals(app.getString(R.string.added), message());
		assertFalse(shadowOf(app).isTaskMovedToBack());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(app).isTaskMovedToBack());
	}

	@Test
	public void theNextStartSelectsTheSavedFood() {
		launch();
		pick(R.id.spinner1, "Taco Town");
		pick(R.id.spinner2, "Nachos");
		// Pausing and stopping saves the picked food, and the next launch selects it again;
		// ShadowLayoutSpinner keeps the order of listener calls that this restore needs.
		controller.pause().stop();
		launch();
		assertEquals("Taco Town", selected(R.id.spinner1));
		assertEquals("Nachos", selected(R.id.spinner2));
		assertEquals(NACHOS, text(R.id.textView1));
	}

	@Test
	public void menuShowsAboutAndOpensFeedback() {
		launch();
		// Menu item 1 is About and item 2 is the feedback link.
		assertTrue(shadowOf(app).clickMenuItem(1));
		assertEquals(app.getString(R.string.abouttxt), message());
		shadowOf(app).clickMenuItem(2);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(app.getString(R.string.weburl), opened.getDataString());
	}

	private boolean ratePromptShows() {
		// startup() is called up to 400 times because the test does not expect the prompt on every
		// call; false means it never appeared.
		for (int start = 0; start < 400; start++) {
			app.startup();
			// An older dialog can still be the latest one, so the check requires that it is
			// showing and that it carries the rate text.
			if (dialog() != null && dialog().isShowing() && app.getString(R.string.rateplease).equals(message())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void ratePromptYesOpensTheMarketAndNoStopsIt() {
		prefs().edit().putBoolean("rated", false).commit();
		launch();
		assertTrue(ratePromptShows());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.miberia.ffcal", opened.getDataString());
		assertTrue(prefs().getBoolean("rated", false));
		// Once "rated" is true, another 400 startups never show the prompt.
		assertFalse(ratePromptShows());

		prefs().edit().putBoolean("rated", false).commit();
		assertTrue(ratePromptShows());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs().getBoolean("rated", false));
		assertFalse(ratePromptShows());
	}

	@Test
	public void backMovesTheTaskToTheBack() {
		launch();
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(app).isTaskMovedToBack());
	}

	@Test
	public void getrateintAnswersTheServersIntervalOrTwo() throws Exception {
		launch();
		HttpServer server = ConfigServer.start(7);
		try {
			assertEquals(7, app.getrateint());
		} finally {
			server.stop(0);
		}
		// With the server stopped, getrateint falls back to 2.
		assertEquals(2, app.getrateint());
	}
}
