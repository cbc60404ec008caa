/*
 * Builds and shows an about dialog whose title joins the app's label and version name through the
 * version string resource.
 */
package com.solrinia.graphics.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.solrinia.graphics.R;

public final class AboutDialogBuilder {
	/**
	 * Shows the icon, the app's name and version as the title, the message and an OK button.
	 */
	public static void showAboutDialog(Context context, Drawable icon, String message) {
		String title;
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			title = context.getString(R.string.version, context.getApplicationInfo().loadLabel(context.getPackageManager()), version);
		} catch (PackageManager.NameNotFoundException e) {
			// Reached when the package manager cannot find this app's own package.
			title = context.getString(R.string.dialog_title_fallback);
		}
		// A null listener on OK just lets the button close the dialog.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}
}
