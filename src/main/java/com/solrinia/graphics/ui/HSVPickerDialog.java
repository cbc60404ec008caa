/*
 * Keeps a colour as three seek bars: hue 0 to 360 degrees, and saturation and value 0 to 100
 * percent. Every bar change rebuilds an opaque colour from the bars and paints the swatch with it.
 * The positive button passes that colour and the tag to the listener, so any alpha in the starting
 * colour is dropped.
 */
package com.solrinia.graphics.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour by hue, saturation and value on three bars beside a swatch of the colour chosen;
 * its button hands that colour and the tag to the listener.
 */
public class HSVPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
	public interface OnColorChangedListener {
		void onColorChanged(int color, String tag);
	}

	private final SeekBar hue, saturation, value;
	private final View swatch;
	/**
	 * Only the starting colour passes through this array; after that, the bars hold the state.
	 */
	private final float[] hsv = new float[3];

	public HSVPickerDialog(Context context, final OnColorChangedListener listener, int color, final String tag,
			boolean widescreen, boolean tablet, int okText, int title) {
		super(context);
		setTitle(title);
		Color.colorToHSV(color, hsv);
		hue = bar(context, 360, hsv[0]);
		// A saturation of 0.456 becomes progress 46 after rounding, so a round trip can shift the
		// colour slightly.
		saturation = bar(context, 100, hsv[1] * 100);
		value = bar(context, 100, hsv[2] * 100);
		swatch = new View(context);
		// 48 dp, or 96 dp on a tablet, converted to pixels: at density 2 that is 96 px, with 24 px
		// of padding.
		int size = (int) ((tablet ? 96 : 48) * context.getResources().getDisplayMetrics().density);

		LinearLayout bars = new LinearLayout(context);
		bars.setOrientation(LinearLayout.VERTICAL);
		bars.addView(hue);
		bars.addView(saturation);
		bars.addView(value);
		// A wide screen puts the swatch beside the bars, a tall one above them.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(widescreen ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		layout.setPadding(size / 4, size / 4, size / 4, size / 4);
		layout.addView(swatch, widescreen ? new LinearLayout.LayoutParams(size, size)
				: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
		layout.addView(bars, widescreen
				? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
				: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setView(layout);
		// Paints the swatch for the starting colour, since setting the progress in bar raised no
		// callback.
		onProgressChanged(null, 0, false);

		setButton(BUTTON_POSITIVE, context.getString(okText), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onColorChanged(getColor(), tag);
			}
		});
	}

	private SeekBar bar(Context context, int max, float progress) {
		SeekBar bar = new SeekBar(context);
		bar.setMax(max);
		// Progress is set before the listener is attached, so no callback fires while swatch is
		// still null.
		bar.setProgress(Math.round(progress));
		bar.setOnSeekBarChangeListener(this);
		return bar;
	}

	/** The colour the bars set now, opaque. */
	private int getColor() {
		return Color.HSVToColor(new float[] {hue.getProgress(), saturation.getProgress() / 100f,
				value.getProgress() / 100f});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		swatch.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
