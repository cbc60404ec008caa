/*
 * Builds the live wallpaper's settings screen in code and keeps each entry's summary in step with
 * the stored default SharedPreferences. onCreate builds the hierarchy from stored values, wires
 * the extra-color dependencies, then listens for preference changes. A color entry opens an
 * HSVPickerDialog tagged with its preference key. onColorChanged writes the chosen color under
 * that key, and the change callback repaints the entry's swatch summary. Reset writes every
 * default, then rebuilds the whole screen, so the preference fields always point at the current
 * hierarchy. When IS_PAID is false, a store-search entry is added and the extra-colors and touch
 * checkboxes are shown disabled.
 */
package com.solrinia.microcosm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.solrinia.graphics.ui.AboutDialogBuilder;
import com.solrinia.graphics.ui.HSVPickerDialog;
import com.solrinia.graphics.ui.UiUtil;

public class PrefsActivity extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener, HSVPickerDialog.OnColorChangedListener {

  // preference keys and default values
  public static final String TOTAL_PARTICLES = "parts";
  /**
   * Stored as a string because ListPreference saves its entry values as strings; Settings turns it
   * back into a number with Integer.parseInt.
   */
  public static final String TOTAL_PARTICLES_DEF = "600";
  public static final String BG_COLOR = "bg_color";
  /**
   * Color defaults are packed ARGB ints, written with putInt and read back with getInt by both
   * this screen and Settings.
   */
  public static final int BG_COLOR_DEF = 0xFF0B2DEE;
  public static final String CELL_COLOR = "cell_color";
  public static final int CELL_COLOR_DEF = 0xFF1EB4FF;
  public static final String CELL_COLOR_2 = "cell_color2";
  public static final int CELL_COLOR_2_DEF = 0xff0065dc;
  public static final String CELL_COLOR_3 = "cell_color3";
  public static final int CELL_COLOR_3_DEF = 0xff7928be;
  public static final String MORE_COLORS = "more_colors";
  public static final boolean MORE_COLORS_DEF = false;
  public static final String CAM_SPEED = "cam_speed";
  /**
   * Must equal one of the exact strings matched in cameraSpeedPrefToString, or the speed summary
   * comes out empty; "0.00015" maps to index 1 of speeds_choices.
   */
  public static final String CAM_SPEED_DEF = "0.00015";
  public static final String CAM_ROCK = "camrock";
  public static final boolean CAM_ROCK_DEF = true;
  public static final String TOUCH = "touch";
  public static final boolean TOUCH_DEF = false;
  public static final String JITTER = "jitter";
  public static final boolean JITTER_DEF = true;

  // UI elements that need updated values or states
  ListPreference numPartsPref;
  ListPreference camSpeedPref;
  PreferenceScreen cellColorPref;
  PreferenceScreen cellColor2Pref;
  PreferenceScreen cellColor3Pref;
  PreferenceScreen bgColorPref;

  /**
   * Default shared preferences for this context, set in onCreate before the hierarchy is built,
   * because every summary and picker reads from it.
   */
  SharedPreferences sharedPref;

  /**
   * Screen-shape flags computed once in onCreate and passed unchanged to every color picker
   * dialog.
   */
  private boolean widescreen;
  private boolean tablet;

  /**
   * Compile-time switch checked in createPreferenceHierarchy; false adds the store entry and
   * disables the more-colors and touch checkboxes.
   */
  public static final boolean IS_PAID = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    widescreen = UiUtil.isWidescreen(this);
    tablet = UiUtil.isTablet(this);

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    // The dependencies are set after setPreferenceScreen, so the MORE_COLORS checkbox is already
    // in the hierarchy when the second and third color entries look it up.
    setPreferenceScreen(createPreferenceHierarchy());
    setChildDependencies();

    // set listeners on any preferences that require immediate feedback
    sharedPref.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onDestroy() {
    // Matches the registration in onCreate, so the callback stops touching preference objects once
    // the activity is gone.
    sharedPref.unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  /**
   * Makes the second and third color entries follow the MORE_COLORS checkbox, so they are disabled
   * while it is unchecked. The null checks only matter before the first build, since both callers
   * build the hierarchy first.
   */
  protected void setChildDependencies() {
    // enable or disable child preferences based on dependencies
    if (cellColor2Pref != null) {
      cellColor2Pref.setDependency(MORE_COLORS);
    }
    if (cellColor3Pref != null) {
      cellColor3Pref.setDependency(MORE_COLORS);
    }
  }

  private Spannable getColoredSummary(int color) {
    // Six spaces with the same foreground and background color render as a solid swatch of the
    // stored color instead of readable text.
    Spannable summary = new SpannableString("      ");
    summary.setSpan(new ForegroundColorSpan(color), 0, summary.length(), 0);
    summary.setSpan(new BackgroundColorSpan(color), 0, summary.length(), 0);
    return summary;
  }

  private String cameraSpeedPrefToString(String prefValue) {
    String[] names = getResources().getStringArray(R.array.speeds_choices);
    // Needs an exact string match, so "0.0003" would not match "0.00030". For example, "0.00045"
    // gives names[3], and an unmatched value gives "".
    return prefValue.equals("0.00005") ? names[0]
        : prefValue.equals("0.00015") ? names[1] : prefValue.equals("0.00030") ? names[2]
            : prefValue.equals("0.00045") ? names[3]
                : prefValue.equals("0.00065") ? names[4] : "";
  }

  private PreferenceScreen createPreferenceHierarchy() {
    // Holds the themed child-row layout attribute; it is read for both extra color rows and
    // recycled just before the method returns.
    TypedArray ta = obtainStyledAttributes(R.styleable.ChildPrefAttrs);

    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

    // Adds the store-search entry at the top of the screen only in the unpaid build.
    if (!IS_PAID) {
      PreferenceScreen getPaidPref =
          getPreferenceManager().createPreferenceScreen(this);
      getPaidPref.setTitle(R.string.get_paid);
      getPaidPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          String url = "market://search?q=pub:\"Placeholder Publisher\"";
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(url));
          startActivity(i);
          return false;
        }
      });
      root.addPreference(getPaidPref);
    }
    
    // Customize Performance
    PreferenceCategory performanceCat = new PreferenceCategory(this);
    performanceCat.setTitle(R.string.cat_performance);
    root.addPreference(performanceCat);

    // Total Particles
    numPartsPref = new ListPreference(this);
    numPartsPref.setEntries(R.array.parts_choices);
    numPartsPref.setEntryValues(R.array.parts_values);
    numPartsPref.setDialogTitle(R.string.total_parts);
    numPartsPref.setKey(TOTAL_PARTICLES);
    numPartsPref.setTitle(R.string.total_parts);
    // The summary shows the raw stored value, for example "600", not the entry label from
    // parts_choices.
    numPartsPref.setSummary(sharedPref.getString(TOTAL_PARTICLES, TOTAL_PARTICLES_DEF));
    performanceCat.addPreference(numPartsPref);

    // Customize Color
    PreferenceCategory colorCat = new PreferenceCategory(this);
    colorCat.setTitle(R.string.cat_color);
    root.addPreference(colorCat);

    // Background Color
    bgColorPref = getPreferenceManager().createPreferenceScreen(this);
    bgColorPref.setTitle(R.string.bg_color);
    bgColorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Opens the picker on the stored color and passes the preference key as the tag, so
        // onColorChanged knows which key to write.
        new HSVPickerDialog(PrefsActivity.this, PrefsActivity.this, sharedPref
            .getInt(BG_COLOR, BG_COLOR_DEF), BG_COLOR, widescreen, tablet,
            R.string.ok, R.string.choose_color).show();
        return false;
      }
    });
    bgColorPref.setSummary(getColoredSummary(sharedPref.getInt(BG_COLOR,
        BG_COLOR_DEF)));
    colorCat.addPreference(bgColorPref);

    // Cell Color
    cellColorPref = getPreferenceManager().createPreferenceScreen(this);
    cellColorPref.setTitle(R.string.cell_color);
    cellColorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        new HSVPickerDialog(PrefsActivity.this, PrefsActivity.this, sharedPref
            .getInt(CELL_COLOR, CELL_COLOR_DEF), CELL_COLOR, widescreen, tablet,
            R.string.ok, R.string.choose_color).show();
        return false;
      }
    });
    cellColorPref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR,
        CELL_COLOR_DEF)));
    colorCat.addPreference(cellColorPref);

    CheckBoxPreference moreColorsPref = new CheckBoxPreference(this);
    moreColorsPref.setKey(MORE_COLORS);
    moreColorsPref.setDefaultValue(MORE_COLORS_DEF);
    moreColorsPref.setTitle(R.string.more_colors);
    // In the unpaid build the checkbox stays disabled, so its stored default of false keeps the
    // second and third colors disabled through the dependency.
    if (!IS_PAID) {
      moreColorsPref.setSummary(R.string.unpaid);
      moreColorsPref.setEnabled(false);
    } else {
      moreColorsPref.setSummary(R.string.summ_more_colors);
    }
    colorCat.addPreference(moreColorsPref);

    cellColor2Pref = getPreferenceManager().createPreferenceScreen(this);
    cellColor2Pref.setTitle(R.string.cell_color_2);
    cellColor2Pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        new HSVPickerDialog(PrefsActivity.this, PrefsActivity.this, sharedPref
            .getInt(CELL_COLOR_2, CELL_COLOR_2_DEF), CELL_COLOR_2, widescreen,
            tablet, R.string.ok, R.string.choose_color).show();
        return false;
      }
    });
    cellColor2Pref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR_2,
        CELL_COLOR_2_DEF)));
    // Uses the theme's child layout for indented rows; if the theme has no such attribute, the
    // resource id is 0.
    cellColor2Pref.setLayoutResource(ta.getResourceId(
        R.styleable.ChildPrefAttrs_android_preferenceLayoutChild, 0));
    colorCat.addPreference(cellColor2Pref);

    cellColor3Pref = getPreferenceManager().createPreferenceScreen(this);
    cellColor3Pref.setTitle(R.string.cell_color_3);
    cellColor3Pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        new HSVPickerDialog(PrefsActivity.this, PrefsActivity.this, sharedPref
            .getInt(CELL_COLOR_3, CELL_COLOR_3_DEF), CELL_COLOR_3, widescreen,
            tablet, R.string.ok, R.string.choose_color).show();
        return false;
      }
    });
    cellColor3Pref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR_3,
        CELL_COLOR_3_DEF)));
    cellColor3Pref.setLayoutResource(ta.getResourceId(
        R.styleable.ChildPrefAttrs_android_preferenceLayoutChild, 0));
    colorCat.addPreference(cellColor3Pref);

    // Customize Camera Movement
    PreferenceCategory motionCat = new PreferenceCategory(this);
    motionCat.setTitle(R.string.cat_motion);
    root.addPreference(motionCat);

    // Camera Speed
    camSpeedPref = new ListPreference(this);
    camSpeedPref.setEntries(R.array.speeds_choices);
    camSpeedPref.setEntryValues(R.array.speeds_values);
    camSpeedPref.setDialogTitle(R.string.cam_speed);
    camSpeedPref.setKey(CAM_SPEED);
    camSpeedPref.setTitle(R.string.cam_speed);
    // Shows the speed's display name rather than the stored numeric string.
    camSpeedPref.setSummary(cameraSpeedPrefToString(sharedPref.getString(
        CAM_SPEED, CAM_SPEED_DEF)));
    motionCat.addPreference(camSpeedPref);

    // Camera Rock
    CheckBoxPreference camRockPref = new CheckBoxPreference(this);
    camRockPref.setKey(CAM_ROCK);
    camRockPref.setDefaultValue(CAM_ROCK_DEF);
    camRockPref.setTitle(R.string.cam_rock);
    camRockPref.setSummary(R.string.summ_cam_rock);
    motionCat.addPreference(camRockPref);

    // touchscreen
    CheckBoxPreference enableTouchPref = new CheckBoxPreference(this);
    enableTouchPref.setKey(TOUCH);
    enableTouchPref.setDefaultValue(TOUCH_DEF);
    enableTouchPref.setTitle(R.string.spawn);

    if (!IS_PAID) {
      enableTouchPref.setSummary(R.string.summ_spawn_unpaid);
      enableTouchPref.setEnabled(false);
    } else {
      enableTouchPref.setSummary(R.string.summ_spawn);
    }
    motionCat.addPreference(enableTouchPref);

    // jitter
    CheckBoxPreference jitterPref = new CheckBoxPreference(this);
    jitterPref.setKey(JITTER);
    jitterPref.setDefaultValue(JITTER_DEF);
    jitterPref.setTitle(R.string.jitter);
    jitterPref.setSummary(R.string.summ_jitter);
    motionCat.addPreference(jitterPref);

    // reset to defaults
    PreferenceCategory resetCat = new PreferenceCategory(this);
    resetCat.setTitle(R.string.cat_reset);
    root.addPreference(resetCat);

    PreferenceScreen setDefaultsPref =
        getPreferenceManager().createPreferenceScreen(this);
    setDefaultsPref.setTitle(R.string.defaults);
    setDefaultsPref
        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {
            // The reset only runs from the OK button; the cancel handler does nothing, so closing
            // the dialog changes no preference.
            AlertDialog dialog =
                new AlertDialog.Builder(PrefsActivity.this)
                    .setTitle(R.string.cat_reset)
                    .setMessage(getString(R.string.defaults_warning))
                    .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,
                              int whichButton) {
                            resetToDefaults();
                          }
                        })
                    .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,
                              int whichButton) {
                          }
                        }).create();
            dialog.show();
            return true;
          }
        });
    resetCat.addPreference(setDefaultsPref);

    // about
    PreferenceCategory aboutCat = new PreferenceCategory(this);
    aboutCat.setTitle(R.string.cat_about);
    root.addPreference(aboutCat);

    PreferenceScreen aboutPref =
        getPreferenceManager().createPreferenceScreen(this);
    aboutPref.setTitle(R.string.about);
    aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        AboutDialogBuilder.showAboutDialog(PrefsActivity.this, getResources()
            .getDrawable(R.drawable.ic_launcher),
            getString(R.string.about_message));
        return true;
      }
    });
    aboutCat.addPreference(aboutPref);

    // Recycled only after both getResourceId calls, since a recycled TypedArray must not be read
    // again.
    ta.recycle();

    return root;
  }

  private void resetToDefaults() {
    // This local reads the same default preferences as the field it shadows.
    SharedPreferences sharedPref =
        PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = sharedPref.edit();

    editor.putString(TOTAL_PARTICLES, TOTAL_PARTICLES_DEF);
    editor.putInt(BG_COLOR, BG_COLOR_DEF);
    editor.putInt(CELL_COLOR, CELL_COLOR_DEF);
    editor.putBoolean(MORE_COLORS, MORE_COLORS_DEF);
    editor.putInt(CELL_COLOR_2, CELL_COLOR_2_DEF);
    editor.putInt(CELL_COLOR_3, CELL_COLOR_3_DEF);
    editor.putString(CAM_SPEED, CAM_SPEED_DEF);
    editor.putBoolean(CAM_ROCK, CAM_ROCK_DEF);
    editor.putBoolean(TOUCH, TOUCH_DEF);
    editor.putBoolean(JITTER, JITTER_DEF);

    // commit writes synchronously and fires onSharedPreferenceChanged for the changed keys, which
    // updates summaries on the old preference objects before the rebuild.
    editor.commit();

    // cause the preferences to reset and recreate the screen
    setPreferenceScreen(createPreferenceHierarchy());
    setChildDependencies();

    Toast.makeText(getBaseContext(), getString(R.string.defaults_set),
        Toast.LENGTH_SHORT).show();
  }

  /**
   * This callback is for changing preference summaries to reflect the updated
   * value.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {

    // Only keys whose summary shows the stored value are handled; checkbox keys have fixed
    // summaries and are ignored.
    if (key.equals(TOTAL_PARTICLES)) {
      numPartsPref.setSummary(sharedPref.getString(TOTAL_PARTICLES,
          "150"));
    } else if (key.equals(CAM_SPEED)) {
      camSpeedPref.setSummary(cameraSpeedPrefToString(sharedPref.getString(
          CAM_SPEED, CAM_SPEED_DEF)));
    }

    else if (key.equals(BG_COLOR)) {
      bgColorPref.setSummary(getColoredSummary(sharedPref.getInt(BG_COLOR,
          BG_COLOR_DEF)));
    }

    else if (key.equals(CELL_COLOR)) {
      cellColorPref.setSummary(getColoredSummary(sharedPref.getInt(CELL_COLOR,
          CELL_COLOR_DEF)));
    } else if (key.equals(CELL_COLOR_2)) {
      cellColor2Pref.setSummary(getColoredSummary(sharedPref.getInt(
          CELL_COLOR_2, CELL_COLOR_2_DEF)));
    } else if (key.equals(CELL_COLOR_3)) {
      cellColor3Pref.setSummary(getColoredSummary(sharedPref.getInt(
          CELL_COLOR_3, CELL_COLOR_3_DEF)));
    }
  }

  @Override
  public void onColorChanged(int color, String tag) {
    // The tag is the key handed to HSVPickerDialog. Committing triggers onSharedPreferenceChanged,
    // which repaints that entry's swatch.
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putInt(tag, color);
    editor.commit();
  }
}
