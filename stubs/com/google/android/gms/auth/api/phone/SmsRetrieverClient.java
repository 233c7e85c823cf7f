/* Stand-in for Play services' SmsRetrieverClient (a device service, not rebuilt here). */
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SmsRetrieverClient {
	public Task<Void> startSmsRetriever() {
		return Tasks.forResult(null);
	}
}
