/*
 * A plain platform Dialog on the given context, with nothing of its own added.
 */
package com.solrenia.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The settings dialog MainActivity holds and dismisses when it pauses.
 */
public class SettingsDialog extends Dialog {

	public SettingsDialog(Context context) {
		super(context);
	}
}
