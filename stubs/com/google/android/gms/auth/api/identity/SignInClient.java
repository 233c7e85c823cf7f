/*
 * Stand-in for Play services' SignInClient (a device service, not rebuilt here). The phone-number
 * hint is a PendingIntent for the device's number picker; its result Intent carries the chosen
 * number under EXTRA_PHONE_NUMBER.
 */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SignInClient {
	public static final String ACTION_PHONE_NUMBER_HINT = "com.google.android.gms.auth.api.identity.PHONE_NUMBER_HINT";
	public static final String EXTRA_PHONE_NUMBER = "phone_number";

	private final Activity activity;

	SignInClient(Activity activity) {
		this.activity = activity;
	}

	public Task<PendingIntent> getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest request) {
		Intent picker = new Intent(ACTION_PHONE_NUMBER_HINT).setPackage(activity.getPackageName());
		return Tasks.forResult(PendingIntent.getActivity(activity, 0, picker, PendingIntent.FLAG_IMMUTABLE));
	}

	public String getPhoneNumberFromIntent(Intent data) throws ApiException {
		String number = data == null ? null : data.getStringExtra(EXTRA_PHONE_NUMBER);
		// 8 is the internal-error code: the picker gave no number.
		if (number == null) throw new ApiException(new Status(8));
		return number;
	}
}
