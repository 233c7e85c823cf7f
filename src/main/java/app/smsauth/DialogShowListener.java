/*
 * Attaches the submit handler to the positive button once the phone dialog is on screen.
 */
package app.smsauth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public final class DialogShowListener implements DialogInterface.OnShowListener {
	public final PhoneNumberDialog phoneDialog;
	public final EditText input;
	public final String[] countries;

	public DialogShowListener(PhoneNumberDialog phoneDialog, EditText input, String[] countries) {
		this.phoneDialog = phoneDialog;
		this.input = input;
		this.countries = countries;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		PhoneNumberDialog pnd = phoneDialog;
		// Skips a dialog that has been replaced, or whose login step has moved on.
		if (dialogInterface == pnd.dialog && pnd.isCurrent()) {
			AlertDialog d = (AlertDialog) dialogInterface;
			Button submitBtn = d.getButton(AlertDialog.BUTTON_POSITIVE);
			// Setting the listener on the button directly, rather than through the builder, stops
			// AlertDialog from dismissing itself on tap. Invalid input can then show an error in
			// place.
			submitBtn.setOnClickListener(new ConfirmClickListener(pnd, dialogInterface, input, countries));
		}
	}
}
