/*
 * Hides the status panel's progress view once the WebView has drawn. It does so only if the panel
 * is still open, no newer state change has bumped its sequence, and the controller is on the same
 * session and navigation.
 */
package app.smsauth;

public final class VisualStateTask implements Runnable {
	public final StatusPanel panel;
	public final long sequence;
	public final long sessionId;
	public final long navigationId;

	public VisualStateTask(StatusPanel panel, long sequence, long sessionId, long navigationId) {
		this.panel = panel;
		this.sequence = sequence;
		this.sessionId = sessionId;
		this.navigationId = navigationId;
	}

	public final void run() {
		StatusPanel p = panel;
		if (!p.closed && p.sequence == sequence) {
			LoginFlowController controller = p.controller;
			if (sessionId == controller.sessionId && navigationId == controller.navigationId) {
				p.hideProgress();
			}
		}
	}
}
