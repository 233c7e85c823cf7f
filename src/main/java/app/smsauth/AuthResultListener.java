/*
 * Result callback for the two requests of the SMS step. Given an SmsLoginController, it is the
 * completion of the SMS retriever start in ConfirmClickListener: if the controller is still waiting
 * on the same generation and attempt, it fails when the task did not succeed and otherwise runs
 * the pending submit. Given a PhoneNumberDialog, it is the phone-number hint of AuthRequestRunnable,
 * with the dialog's request and state ids: while that request is current, success launches the
 * hint for a result and failure shows the empty dialog.
 */
package app.smsauth;

import android.app.PendingIntent;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

public final class AuthResultListener implements OnCompleteListener<Void>, OnSuccessListener<PendingIntent>, OnFailureListener {
	public final Object target;
	public final long generation;
	public final long attemptId;

	public AuthResultListener(Object target, long generation, long attemptId) {
		this.target = target;
		this.generation = generation;
		this.attemptId = attemptId;
	}

	@Override
	public void onComplete(Task<Void> task) {
		SmsLoginController ctrl = (SmsLoginController) target;
		if (ctrl.generation == generation && ctrl.attemptId == attemptId && ctrl.waiting) {
			if (!task.isSuccessful()) {
				ctrl.fail();
			} else {
				PendingSubmit callback = ctrl.pendingCallback;
				// Clearing the field before calling submit ensures the callback runs at most once.
				ctrl.pendingCallback = null;
				if (callback != null) callback.submit();
			}
		}
	}

	@Override
	public void onSuccess(PendingIntent hint) {
		PhoneNumberDialog pd = (PhoneNumberDialog) target;
		if (!pd.isCurrentRequest(generation, attemptId)) return;
		// submitting stays set until the browser's onActivityResult takes the picker's answer.
		pd.submitting = true;
		try {
			pd.activity.startIntentSenderForResult(hint.getIntentSender(), EmbeddedBrowserActivity.PHONE_HINT_REQUEST, null, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			pd.submitting = false;
			pd.showDialog(2131624045, null);
		}
	}

	@Override
	public void onFailure(Exception e) {
		PhoneNumberDialog pd = (PhoneNumberDialog) target;
		if (pd.isCurrentRequest(generation, attemptId)) pd.showDialog(2131624045, null);
	}
}
