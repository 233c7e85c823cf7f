/*
 * Click listener for two StatusPanel buttons that share one LoginFlowController: kind 0 restarts
 * the login in the given WebView, and any other kind advances a waiting login to state 3.
 */
package app.smsauth;

import android.view.View;
import android.webkit.WebView;

public final class PanelClickListener implements View.OnClickListener {
	public final int kind;
	public final LoginFlowController controller;
	public final WebView webView;

	public PanelClickListener(LoginFlowController controller, WebView webView, int kind) {
		this.kind = kind;
		this.controller = controller;
		this.webView = webView;
	}

	public final void onClick(View v) {
		switch (kind) {
			case 0: controller.restartLogin(webView); break;
			default:
				// Proceeds only while awaiting login and while the current URL classifies as 1.
				// Clearing awaitingLogin first makes a second tap a no-op.
				if (controller.disposed || !controller.awaitingLogin || controller.classifyUrl(controller.currentUrl) != 1) break;
				controller.awaitingLogin = false;
				controller.providerPending = true;
				controller.setState(3);
				// Replays onPageFinished for a page that was held back while waiting, so the flow
				// continues on that URL.
				if (controller.pendingWebView != null) {
					controller.onPageFinished(webView, controller.currentUrl);
				}
				break;
		}
	}
}
