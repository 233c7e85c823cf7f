/*
 * Receives the SMS Retriever broadcast for one login attempt and turns a matching message into a
 * one-time code on the shared SmsLoginController. The receiver keeps the controller generation and
 * attempt id it was created for, and drops any broadcast that no longer matches them. It accepts
 * only a short message of the expected format that ends with the controller's suffix. On success
 * it stores the code, stops waiting, cancels the timeout, unregisters itself and notifies the
 * login flow.
 */
package app.smsauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

public final class SmsRetrieverReceiver extends BroadcastReceiver {
	public final SmsLoginController controller;
	public final long generation, attemptId;

	public SmsRetrieverReceiver(SmsLoginController controller, long generation, long attemptId) {
		this.controller = controller;
		this.generation = generation;
		this.attemptId = attemptId;
	}

	@Override public final void onReceive(Context context, Intent intent) {
		SmsLoginController controller = this.controller;
		// A reset bumps the generation, so a receiver left from an earlier session or attempt
		// fails this check and does nothing.
		if (!(controller.waiting) || controller.generation != generation || controller.attemptId != attemptId) return;
		if (!"com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) return;
		Bundle extras = intent.getExtras();
		if (extras == null) return;
		Status status = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
		if (status == null) return;
		if (status.getStatusCode() == 15 /* CommonStatusCodes.TIMEOUT */) { controller.fail(); return; }
		// Any status other than timeout or success is ignored, and the controller keeps waiting.
		if (status.getStatusCode() != 0 /* CommonStatusCodes.SUCCESS */) return;
		String message = extras.getString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
		String code = null;
		String suffix = controller.suffix;
		Matcher matcher;
		// The length is counted in UTF-8 bytes, not chars. matches() must cover the whole message:
		// six digits, a line break (optionally with a carriage return) and an 11-character tail.
		// For example, a message with code 123456 and a valid tail gives group(1) = "123456".
		if (message != null && (message.getBytes(StandardCharsets.UTF_8).length <= SmsLoginController.MAX_MESSAGE_BYTES)
		    && (matcher = SmsLoginController.codePattern.matcher(message)).matches() && suffix != null && message.endsWith(suffix)) {
			code = matcher.group(1);
		}
		// Only accepted or rejected is logged, never the message or the code.
		Log.i("AcmeSmsRetriever", "SMS received; format=" + (code != null ? "accepted" : "rejected"));
		if (code == null) { controller.fail(); return; }
		controller.code = code;
		controller.waiting = false;
		controller.suffix = null;
		SmsTimeoutTask timeoutTask = controller.timeoutTask;
		// The timeout task is cancelled here so it cannot call fail() after the code has been
		// accepted.
		if (timeoutTask != null) { controller.handler.removeCallbacks(timeoutTask); controller.timeoutTask = null; }
		SmsRetrieverReceiver receiver = controller.receiver;
		if (receiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so that case is ignored.
			try { controller.activity.unregisterReceiver(receiver); } catch (IllegalArgumentException ignored) { }
			controller.receiver = null;
		}
		controller.resultSink.submitOtp(controller.resultSink.sessionId, attemptId);
	}
}
