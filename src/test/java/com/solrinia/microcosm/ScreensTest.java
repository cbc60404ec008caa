/*
 * Drives PrefsActivity and InfoActivity under Robolectric and checks what they store, show and
 * start. setUp starts a fresh settings screen before each test and keeps its sharedPref, so test
 * writes and the screen's reads meet in one store. entry finds a preference by its title resource
 * through find's depth-first search, and click fires its click listener. press clicks a dialog
 * button and drains the main looper, so the dialog's handling has run before the asserts; the
 * dialogs themselves are read back through Robolectric's latest-dialog shadows.
 */
package com.solrinia.microcosm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrinia.graphics.ui.HSVPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The settings and info screens as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private PrefsActivity prefs;
	private SharedPreferences stored;

	@Before
	public void setUp() {
		prefs = Robolectric.setupActivity(PrefsActivity.class);
		// Writes through this field reach the same SharedPreferences object that the activity
		// reads.
		stored = prefs.sharedPref;
	}

	private Preference entry(int title) {
		return find(prefs.getPreferenceScreen(), prefs.getString(title));
	}

	/**
	 * Searches depth first and returns the first match, or null if none; contentEquals compares
	 * the String with the CharSequence title even when that title is not a String.
	 */
	private static Preference find(PreferenceGroup group, String title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			// A group whose own title matches is returned itself and is not searched.
			Preference found = title.contentEquals(p.getTitle()) ? p
					: p instanceof PreferenceGroup ? find((PreferenceGroup) p, title) : null;
			if (found != null) return found;
		}
		return null;
	}

	private void click(int title) {
		Preference p = entry(title);
		// Calls the listener directly rather than clicking a view, so an entry with no click
		// listener fails here with a NullPointerException.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/** Presses a button of the dialog shown last; the dialog hands the press on through the main looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The button's listener call is only queued on the main looper; without idle(), the store
		// asserts would still see the old values.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int swatch(Preference p) {
		Spanned summary = (Spanned) p.getSummary();
		// Takes the first swatch span, whose colour is a full ARGB int that is compared against
		// constants such as 0xFF00FF00.
		return summary.getSpans(0, summary.length(), BackgroundColorSpan.class)[0].getBackgroundColor();
	}

	private static void views(View view, Class<?> type, List<View> found) {
		// Collects views in pre-order, so the list follows layout order: the test below takes the
		// bars as hue, saturation and value.
		if (type.isInstance(view)) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	@Test
	public void listsEntriesWithTheirSummaries() {
		// With nothing stored, the summaries show the defaults.
		assertEquals("600", entry(R.string.total_parts).getSummary());
		assertEquals("Slow", entry(R.string.cam_speed).getSummary());
		assertEquals(PrefsActivity.BG_COLOR_DEF, swatch(entry(R.string.bg_color)));
		// The summary changes without restarting the screen, so the activity must refresh it when
		// the store changes.
		stored.edit().putString(PrefsActivity.CAM_SPEED, "0.00065").commit();
		assertEquals("Very fast", entry(R.string.cam_speed).getSummary());
	}

	@Test
	public void colourChosenInThePickerIsStoredAndShown() {
		click(R.string.bg_color);
		HSVPickerDialog picker = (HSVPickerDialog) ShadowDialog.getLatestDialog();
		List<View> bars = new ArrayList<View>();
		views(picker.getWindow().getDecorView(), SeekBar.class, bars);
		// Hue, saturation, value: the picker starts at the stored colour's, then turns to green.
		assertEquals(231, ((SeekBar) bars.get(0)).getProgress());
		((SeekBar) bars.get(0)).setProgress(120);
		((SeekBar) bars.get(1)).setProgress(100);
		((SeekBar) bars.get(2)).setProgress(100);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		// Hue 120 at full saturation and value is pure green, stored with full alpha as
		// 0xFF00FF00.
		assertEquals(0xFF00FF00, stored.getInt(PrefsActivity.BG_COLOR, 0));
		assertEquals(0xFF00FF00, swatch(entry(R.string.bg_color)));
	}

	@Test
	public void resetWritesEveryDefaultOnlyOnceConfirmed() {
		// Three values that differ from their defaults, so the reset can be seen rolling them
		// back.
		stored.edit().putString(PrefsActivity.TOTAL_PARTICLES, "150").putInt(PrefsActivity.CELL_COLOR, 0xFF000000)
				.putBoolean(PrefsActivity.JITTER, false).commit();
		click(R.string.defaults);
		// The negative button writes nothing: the stored count stays 150 and CAM_SPEED, never
		// stored, stays absent.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("150", stored.getString(PrefsActivity.TOTAL_PARTICLES, null));
		assertFalse(stored.contains(PrefsActivity.CAM_SPEED));

		click(R.string.defaults);
		// Confirming writes every default, including keys that were never stored.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(PrefsActivity.TOTAL_PARTICLES_DEF, stored.getString(PrefsActivity.TOTAL_PARTICLES, null));
		assertEquals(PrefsActivity.CELL_COLOR_DEF, stored.getInt(PrefsActivity.CELL_COLOR, 0));
		assertEquals(PrefsActivity.CELL_COLOR_2_DEF, stored.getInt(PrefsActivity.CELL_COLOR_2, 0));
		assertEquals(PrefsActivity.CELL_COLOR_3_DEF, stored.getInt(PrefsActivity.CELL_COLOR_3, 0));
		assertEquals(PrefsActivity.BG_COLOR_DEF, stored.getInt(PrefsActivity.BG_COLOR, 0));
		assertEquals(PrefsActivity.CAM_SPEED_DEF, stored.getString(PrefsActivity.CAM_SPEED, null));
		assertTrue(stored.getBoolean(PrefsActivity.JITTER, false));
		assertTrue(stored.getBoolean(PrefsActivity.CAM_ROCK, false));
		assertFalse(stored.getBoolean(PrefsActivity.MORE_COLORS, true));
		assertFalse(stored.getBoolean(PrefsActivity.TOUCH, true));
		// The on-screen summary follows the reset as well.
		assertEquals("600", entry(R.string.total_parts).getSummary());
	}

	@Test
	public void freeBuildLocksPaidEntriesAndLinksTheStore() {
		// Both paid entries are disabled, and each shows an unpaid summary; spawn has its own
		// string.
		for (int title : new int[] {R.string.more_colors, R.string.spawn}) {
			assertFalse(entry(title).isEnabled());
			assertEquals(prefs.getString(title == R.string.spawn ? R.string.summ_spawn_unpaid : R.string.unpaid),
					entry(title).getSummary());
		}
		assertFalse(entry(R.string.cell_color_2).isEnabled());
		assertFalse(entry(R.string.cell_color_3).isEnabled());
		// cell_color_2 depends on MORE_COLORS, so it stays disabled while that entry is;
		// cell_color has no such lock.
		assertEquals(PrefsActivity.MORE_COLORS, entry(R.string.cell_color_2).getDependency());
		assertTrue(entry(R.string.cell_color).isEnabled());

		click(R.string.get_paid);
		// The intent passed to startActivity is recorded by the shadow; only its action and the
		// prefix of its data are checked.
		Intent store = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://search?q="));
	}

	@Test
	public void aboutEntryShowsTheAboutDialog() {
		click(R.string.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(prefs.getString(R.string.about_message), shadowOf(about).getMessage());
		assertEquals("Glowing Cells Free, version 1.0", shadowOf(about).getTitle());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the text as a device would
	public void infoScreenShowsItsTextAndClosesOnOk() {
		InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
		View ok = info.findViewById(R.id.btn_ok);
		// A zero height would mean the button was laid out with no room.
		assertTrue("OK button laid out with no height", ok.getHeight() > 0);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ok.getParent()).getChildAt(0);
		TextView text = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		assertEquals(info.getString(R.string.main_info), text.getText().toString());
		assertFalse(info.isFinishing());
		// The OK button's click finishes the activity, which isFinishing reports at once.
		ok.performClick();
		assertTrue(info.isFinishing());
	}
}
