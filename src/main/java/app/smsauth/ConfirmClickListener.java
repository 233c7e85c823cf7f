/*
 * Handles the phone dialog's submit tap. It validates the number against the chosen country, marks
 * the dialog busy and stores a PendingSubmit on the SmsLoginController. It then registers a
 * receiver for the SMS-retrieved broadcast, a five-minute timeout and a request whose result
 * reaches AuthResultListener. The number reaches the page only when that listener runs
 * PendingSubmit.submit; each setup failure goes through session.fail instead.
 */
package app.smsauth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

public final class ConfirmClickListener implements View.OnClickListener {
	public final PhoneNumberDialog phoneDialog;
	public final DialogInterface dialog;
	public final EditText input;
	public final String[] countries;

	public ConfirmClickListener(PhoneNumberDialog phoneDialog, DialogInterface dialog, EditText input, String[] countries) {
		this.phoneDialog = phoneDialog;
		this.dialog = dialog;
		this.input = input;
		this.countries = countries;
	}

	@Override
	public final void onClick(View v) {
		PhoneNumberDialog pd = phoneDialog;
		DialogInterface activeDialog = dialog;
		// Ignores taps from a replaced or stale dialog, and repeat taps while a submit is in
		// flight.
		if (activeDialog != pd.dialog || !pd.isCurrent() || pd.busy) return;

		EditText numberInput = input;
		String enteredText = numberInput.getText().toString();
		// countries is the single-slot array shared with the country picker, so this reads the
		// latest choice, which may be null.
		String regionCode = countries[0];
		String normalized = PhoneNumberHelper.parseNumber(enteredText, regionCode);
		// Invalid input keeps the dialog open with an inline error on the field.
		if (normalized == null) {
			String errorMsg = pd.activity.getString(2131624038);
			numberInput.setError(errorMsg);
			numberInput.requestFocus();
			return;
		}

		// Captured now so PendingSubmit can later check that the page is still on the same step.
		long stateId = pd.stateId;
		long requestId = pd.requestId;
		WebView webView = pd.webView;
		pd.busy = true;

		PendingSubmit pendingSubmit = new PendingSubmit(pd, webView, requestId, stateId, normalized);

		SmsLoginController session = pd.session;
		EmbeddedBrowserActivity act = session.activity;
		// Resetting first and then stamping attemptId and reading generation gives the receiver,
		// timeout and result listener the values they compare against.
		session.reset();
		session.attemptId = stateId;
		long generation = session.generation;
		session.waiting = true;
		session.pendingCallback = pendingSubmit;

		try {
			session.suffix = AppHash.of(act);
		} catch (Exception | LinkageError e) {
			session.suffix = null;
		}
		if (session.suffix == null) {
			session.fail();
			return;
		}

		session.receiver = new SmsRetrieverReceiver(session, generation, stateId);
		try {
			IntentFilter smsFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
			Handler handler = session.handler;
			act.registerReceiver(session.receiver, smsFilter, "com.google.android.gms.auth.api.phone.permission.SEND", handler, Context.RECEIVER_EXPORTED);

			SmsTimeoutTask timeoutTask = new SmsTimeoutTask(session, generation, stateId);
			session.timeoutTask = timeoutTask;
			// 300,000 ms is five minutes. SmsTimeoutTask fails the attempt if it is still waiting
			// then.
			handler.postDelayed(timeoutTask, 300_000L);

			SmsRetriever.getClient(act).startSmsRetriever().addOnCompleteListener(act, new AuthResultListener(session, generation, stateId));
		} catch (RuntimeException | LinkageError e2) {
			session.fail();
		}
	}
}
