/*
 * When the current phone dialog is cancelled by back press or an outside tap, this resets the
 * login controller. A stale or replaced dialog is ignored.
 */
package app.smsauth;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	public final PhoneNumberDialog phoneDialog;

	public DialogCancelListener(PhoneNumberDialog phoneDialog) {
		this.phoneDialog = phoneDialog;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		PhoneNumberDialog pnd = phoneDialog;
		if (dialogInterface != pnd.dialog || !pnd.isCurrent()) return;
		pnd.controller.reset();
	}
}
