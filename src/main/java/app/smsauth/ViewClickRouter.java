/*
 * Click listener that dispatches on kind: 0 runs a LoginAction, 1 cancels a waiting login on a
 * LoginFlowController, and any other value resets the controller behind a StatusPanel.
 */
package app.smsauth;

import android.view.View;

public final class ViewClickRouter implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public ViewClickRouter(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	public final void onClick(View v) {
		switch (kind) {
			case 0: ((LoginAction) target).run(); break;
			case 1:
				LoginFlowController state = (LoginFlowController) target;
				// Ignored once the controller is disposed or no longer awaiting login, so repeated
				// taps act only once.
				if (state.disposed || !state.awaitingLogin) break;
				state.suspended = true;
				state.awaitingLogin = false;
				state.pendingWebView = null;
				state.reset();
				break;
			default:
				StatusPanel panel = (StatusPanel) target;
				if (panel.closed) break;
				panel.state.reset();
				break;
		}
	}
}
