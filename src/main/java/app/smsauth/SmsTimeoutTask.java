/*
 * Delayed failure for an SMS attempt. When it runs, it fails the SmsLoginController, but only if
 * the controller is still waiting on the same generation and attemptId it was posted for.
 */
package app.smsauth;

public final class SmsTimeoutTask implements Runnable {
	public final SmsLoginController controller;
	public final long generation;
	public final long attemptId;

	public SmsTimeoutTask(SmsLoginController controller, long generation, long attemptId) {
		this.controller = controller;
		this.generation = generation;
		this.attemptId = attemptId;
	}

	public final void run() {
		SmsLoginController ctrl = controller;
		if (ctrl.waiting && ctrl.generation == generation && ctrl.attemptId == attemptId) {
			ctrl.fail();
		}
	}
}
