/*
 * Dialog button listener: kind 0 resets the phone dialog's LoginFlowController (the phone dialog's
 * negative button), and any other kind runs a ConfirmDialogFragment's listener.
 */
package app.smsauth;

import android.content.DialogInterface;

import app.dialog.ConfirmDialogFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;

	public DialogClickListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0: ((PhoneNumberDialog) target).controller.reset(); break;
			default: ((ConfirmDialogFragment) target).listener.run(); break;
		}
	}
}
