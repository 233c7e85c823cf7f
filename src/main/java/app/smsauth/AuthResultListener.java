/*
 * Result callback for the request started in ConfirmClickListener. If the controller is still
 * waiting on the same generation and attempt, it fails when task.j() is false and otherwise runs
 * the pending submit.
 */
package app.smsauth;

public final class AuthResultListener implements R0.a_2 {
	public final Object target;
	public final long generation;
	public final long attemptId;

	public AuthResultListener(Object target, long generation, long attemptId) {
		this.target = target;
		this.generation = generation;
		this.attemptId = attemptId;
	}

	@Override
	public void a(C.h_2 task) {
		SmsLoginController ctrl = (SmsLoginController) target;
		if (ctrl.generation == generation && ctrl.attemptId == attemptId && ctrl.waiting) {
			if (!task.j()) {
				ctrl.fail();
			} else {
				PendingSubmit callback = ctrl.pendingCallback;
				// Clearing the field before calling submit ensures the callback runs at most once.
				ctrl.pendingCallback = null;
				if (callback != null) callback.submit();
			}
		}
	}
}
