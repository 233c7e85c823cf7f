/*
 * The status panel's sign-in timeout, posted 30 seconds after progress first shows. Kind 1 is the
 * only kind. If the panel is still open and its progress still showing, the login is reset and a
 * long toast says that the sign-in timed out.
 */
package app.callbacks;

import android.widget.Toast;

import app.smsauth.StatusPanel;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;
import org.veldevia.webapp.mobile.R;

public final class TimeoutAction implements Runnable {
	public final int kind;
	public final StatusPanel panel;
	public final EmbeddedBrowserActivity activity;

	public TimeoutAction(int kind, StatusPanel panel, EmbeddedBrowserActivity activity) {
		this.kind = kind;
		this.panel = panel;
		this.activity = activity;
	}

	@Override public final void run() {
		if (!panel.closed && panel.isProgressVisible()) {
			panel.controller.reset();
			Toast.makeText(activity, R.string.login_timed_out, Toast.LENGTH_LONG).show();
		}
	}
}
