/*
 * Holds the state that the SMS receiver and the timeout task share for one SMS login attempt. This
 * state is the expected code and suffix, the waiting flag, and the pending callback. It also keeps
 * the generation and attempt counters that the receiver checks. reset() clears all of this,
 * cancels the timeout and unregisters the receiver. fail() does the same, then shows a failure
 * toast and runs the pending submit.
 */
package app.smsauth;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;
import org.veldevia.webapp.mobile.R;

public final class SmsLoginController {
	/**
	 * A limit in UTF-8 bytes that SmsRetrieverReceiver checks before it runs the pattern.
	 */
	static final int MAX_MESSAGE_BYTES = 140;
	public static final Pattern codePattern = Pattern.compile(
	        "\\AAcme login code: ([0-9]{6})\\r?\\n[A-Za-z0-9+/]{11}\\z");

	public final EmbeddedBrowserActivity activity;
	/**
	 * The handler runs on the main looper, so the timeout task posted on it runs on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final LoginFlowController resultSink;
	public long generation, attemptId;
	public String code, suffix;
	public boolean waiting;
	public PendingSubmit pendingCallback;
	public SmsTimeoutTask timeoutTask;
	public SmsRetrieverReceiver receiver;

	public SmsLoginController(EmbeddedBrowserActivity activity, LoginFlowController resultSink) {
		this.activity = activity;
		this.resultSink = resultSink;
	}

	public final void fail() {
		// The callback is read before reset(), because reset() sets pendingCallback to null.
		PendingSubmit pending = pendingCallback;
		reset();
		Toast.makeText(activity, R.string.sms_auth_failed, Toast.LENGTH_LONG).show();
		if (pending != null) pending.submit();
	}

	public final void reset() {
		// Raising the generation makes every receiver created before this point ignore later
		// broadcasts.
		generation++;
		waiting = false;
		code = suffix = null;
		pendingCallback = null;
		SmsTimeoutTask timeoutTask = this.timeoutTask;
		if (timeoutTask != null) { handler.removeCallbacks(timeoutTask); this.timeoutTask = null; }
		SmsRetrieverReceiver receiver = this.receiver;
		if (receiver != null) {
			try { activity.unregisterReceiver(receiver); } catch (IllegalArgumentException ignored) { }
			this.receiver = null;
		}
	}
}
