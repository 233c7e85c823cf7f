/*
 * Stand-in for Play services' SmsRetriever (a device service, not rebuilt here). Starting the
 * retriever succeeds; the SMS_RETRIEVED broadcast itself is the device's part.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
	private SmsRetriever() {
	}

	public static SmsRetrieverClient getClient(Context context) {
		return new SmsRetrieverClient();
	}
}
