package com.evratra.fbmessenger.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.evratra.fbmessenger.R;

/**
 * Shows a snap's share URL and delete URL as selectable text, so the user can copy them.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Activity activity, String shareUrl, String deleteUrl) {
		super(activity);
		setContentView(R.layout.copy_link_dialog);
		((TextView) findViewById(R.id.shareUrlText)).setText(shareUrl);
		((TextView) findViewById(R.id.deleteUrlText)).setText(deleteUrl);
	}
}
