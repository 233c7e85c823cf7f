/*
 * Delayed job that hides the status panel's progress view, unless the panel has since closed or
 * moved on to another state.
 */
package app.smsauth;

public final class HideTimeoutTask implements Runnable {
	public final StatusPanel panel;
	public final long sequence;

	public HideTimeoutTask(StatusPanel panel, long sequence) {
		this.panel = panel;
		this.sequence = sequence;
	}

	public final void run() {
		StatusPanel p = panel;
		// The sequence match discards runs that were posted before a later state change or a
		// close. The state check requires the controller's state to still be 8.
		if (!p.closed && p.sequence == sequence && p.controller.state == 8) {
			p.hideProgress();
		}
	}
}
