/*
 * Copies the stored preferences into static fields for the renderer, using the keys and defaults
 * declared in PrefsActivity. The constructor keeps the preferences and runs update at once, and
 * each later update call reloads every field. Colors go through ColorUtil.toGDXColor, and the
 * numeric strings are parsed, so a non-numeric stored value throws NumberFormatException.
 */
package com.solrinia.microcosm;

import android.content.SharedPreferences;

import com.badlogic.gdx.graphics.Color;
import com.solrinia.graphics.ColorUtil;

public class Settings {
  public static boolean ws;

  public static Color mBgColor;

  public static Color mCellColor;
  public static Color mCellColor2;
  public static Color mCellColor3;

  public static int mNumParticles;
  public static boolean mJitterEnabled;
  /**
   * The initial value only applies until the first update call overwrites it with the parsed
   * stored speed.
   */
  public static float mCamSpeed = 0.00015f;
  public static boolean mCamRock;
  public static boolean mTouchEnabled;

  SharedPreferences mSharedPrefs;

  /**
   * Calling update here means the static fields are filled as soon as any instance exists;
   * whichever instance updates last sets them.
   */
  public Settings(SharedPreferences sp) {
    mSharedPrefs = sp;
    update();
  }

  public void update() {
    // num particles
    mNumParticles =
        Integer.parseInt(mSharedPrefs.getString(PrefsActivity.TOTAL_PARTICLES,
            PrefsActivity.TOTAL_PARTICLES_DEF));

    // bg color
    mBgColor =
        ColorUtil.toGDXColor(mSharedPrefs.getInt(PrefsActivity.BG_COLOR,
            PrefsActivity.BG_COLOR_DEF));

    // cell colors
    mCellColor =
        ColorUtil.toGDXColor(mSharedPrefs.getInt(PrefsActivity.CELL_COLOR,
            PrefsActivity.CELL_COLOR_DEF));
    boolean useMoreColors =
        mSharedPrefs.getBoolean(PrefsActivity.MORE_COLORS,
            PrefsActivity.MORE_COLORS_DEF);
    if (useMoreColors) {
      mCellColor2 =
          ColorUtil.toGDXColor(mSharedPrefs.getInt(PrefsActivity.CELL_COLOR_2,
              PrefsActivity.CELL_COLOR_2_DEF));
      mCellColor3 =
          ColorUtil.toGDXColor(mSharedPrefs.getInt(PrefsActivity.CELL_COLOR_3,
              PrefsActivity.CELL_COLOR_3_DEF));
    } else {
      // With extra colors off, all three fields hold the same Color object, so changing one in
      // place changes all three.
      mCellColor2 = mCellColor3 = mCellColor;
    }

    // camera motion
    mCamSpeed =
        Float.parseFloat(mSharedPrefs.getString(PrefsActivity.CAM_SPEED,
            PrefsActivity.CAM_SPEED_DEF));
    mCamRock =
        mSharedPrefs.getBoolean(PrefsActivity.CAM_ROCK, PrefsActivity.CAM_ROCK_DEF);

    // touch disabling
    mTouchEnabled =
        mSharedPrefs
            .getBoolean(PrefsActivity.TOUCH, PrefsActivity.TOUCH_DEF);

    // jitter
    mJitterEnabled =
        mSharedPrefs
            .getBoolean(PrefsActivity.JITTER, PrefsActivity.JITTER_DEF);
  }
}
