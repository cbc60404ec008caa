package com.solrinia.graphics.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrinia.graphics.R;

/**
 * Shows layout main, whose variants pick the instructions text and picture for the screen, and
 * closes on its OK button.
 */
public class InfoActivityBase extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
