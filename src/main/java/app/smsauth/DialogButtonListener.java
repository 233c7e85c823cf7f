/*
 * Click listener for buttons inside the phone dialog. Kind 0 restarts the login in the dialog's
 * WebView; any other kind runs onSuccess, but only while the dialog is still current.
 */
package app.smsauth;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
	public final int kind;
	public final PhoneNumberDialog dialog;

	public DialogButtonListener(PhoneNumberDialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		switch (kind) {
			case 0: {
				PhoneNumberDialog d = dialog;
				d.controller.restartLogin(d.webView);
				break;
			}
			default: {
				PhoneNumberDialog d = dialog;
				if (!d.isCurrent()) break;
				d.onSuccess.run();
				break;
			}
		}
	}
}
