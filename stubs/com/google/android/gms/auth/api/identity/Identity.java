/* Stand-in for Play services' Identity entry point (a device service, not rebuilt here). */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {
	private Identity() {
	}

	public static SignInClient getSignInClient(Activity activity) {
		return new SignInClient(activity);
	}
}
