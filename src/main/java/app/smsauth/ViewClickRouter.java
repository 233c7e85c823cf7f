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
				LoginFlowController controller = (LoginFlowController) target;
				// Ignored once the controller is disposed or no longer awaiting login, so repeated
				// taps act only once.
				if (controller.disposed || !controller.awaitingLogin) break;
				controller.suspended = true;
				controller.awaitingLogin = false;
				controller.pendingWebView = null;
				controller.reset();
				break;
			default:
				StatusPanel panel = (StatusPanel) target;
				if (panel.closed) break;
				panel.controller.reset();
				break;
		}
	}
}
