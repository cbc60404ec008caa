/*
 * Starts each entry point through Host or Robolectric and prints to standard output what it shows.
 * The wallpaper and debug activity print three recorded frames each: the clear count, the first
 * colour call and the count of particle quads. The settings screen prints its preference tree with
 * summaries and enabled state, and the info screen prints its text and button label.
 */
package com.solrinia.microcosm;

import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinia.stubs.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each entry point under Robolectric as its host and prints what it shows. Not a test: run
 * one by name, for example mvn -q test -Dtest='Launch#wallpaper'.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void wallpaper() throws Exception {
		Host host = new Host().wallpaper(false);
		// Scrolls the home screen a quarter of the way, in steps of a quarter (120 pixels), before
		// any frame is recorded.
		host.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 120, 0);
		printFrames(host);
	}

	@Test
	public void debug() {
		printFrames(new Host().debugActivity());
	}

	@Test
	public void prefs() {
		PrefsActivity activity = Robolectric.setupActivity(PrefsActivity.class);
		printPreferences(activity.getPreferenceScreen(), "");
	}

	@Test
	public void info() {
		InfoActivity activity = Robolectric.setupActivity(InfoActivity.class);
		// Walks from the OK button to the text: its parent's first child is taken as the scroll
		// view, and that view's first child's first child as the text view.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.btn_ok).getParent()).getChildAt(0);
		TextView text = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		System.out.println("text: " + text.getText());
		System.out.println("button: " + ((TextView) activity.findViewById(R.id.btn_ok)).getText());
	}

	private static void printFrames(Host host) {
		for (int i = 1; i <= 3; i++) {
			RecordingGL gl = host.frame();
			// get(0) throws if a frame makes no glColor4f call; quads() counts the same frame that
			// host.frame() has just recorded.
			System.out.println("frame " + i + ": " + gl.calls("glClear").size() + " clear, sky tint "
					+ gl.calls("glColor4f").get(0) + ", " + host.quads() + " particle quads");
		}
	}

	private static void printPreferences(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			CharSequence summary = p.getSummary();
			// A colour entry's summary is Spanned, carrying its swatch as a BackgroundColorSpan;
			// the mask keeps the low 24 bits, so 0xFF00FF00 prints as swatch #00FF00.
			if (summary instanceof Spanned) {
				BackgroundColorSpan[] swatch = ((Spanned) summary).getSpans(0, summary.length(), BackgroundColorSpan.class);
				summary = String.format("swatch #%06X", swatch[0].getBackgroundColor() & 0xFFFFFF);
			}
			// Categories print only their title and recurse two spaces deeper.
			if (p instanceof PreferenceCategory) {
				System.out.println(indent + "[" + p.getTitle() + "]");
				printPreferences((PreferenceGroup) p, indent + "  ");
			} else {
				System.out.println(indent + p.getTitle() + (summary == null ? "" : " - " + summary)
						+ (p.isEnabled() ? "" : " (disabled)"));
			}
		}
	}
}
