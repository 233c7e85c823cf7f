/*
 * Holds a message and a DeferredAction listener and builds an AlertDialog from them in
 * onCreateDialog. The dialog text is a resource format string with the message filled in by
 * String.format. The positive button is wired to a DialogClickListener given this fragment, and
 * the negative button to a DismissClickListener.
 */
package app.dialog;

import app.smsauth.DialogClickListener;
import app.DismissClickListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import tasks.DeferredAction;

public final class ConfirmDialogFragment extends DialogFragment
{
	public final String message;
	public final DeferredAction listener;

	public ConfirmDialogFragment(String message, DeferredAction listener)
	{
		this.message = message;
		this.listener = listener;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity()).setMessage(String.format(getActivity().getResources().getString(2131624058), this.message)).setPositiveButton(getActivity().getResources().getString(2131623967), new DialogClickListener(1, this)).setNegativeButton(getActivity().getResources().getString(2131623966), new DismissClickListener(1)).create();
	}
}
