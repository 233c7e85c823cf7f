/*
 * Deferred submission of a validated phone number, run once the SMS setup reports success. It
 * checks that the page is still on the phone step, then on the main thread passes a script from
 * buildOtpScript to advanceStep. Success dismisses the dialog; any other outcome resets the
 * controller.
 */
package app.smsauth;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

public final class PendingSubmit {
	public final PhoneNumberDialog phoneDialog;
	public final WebView webView;
	public final long requestId;
	public final long stateId;
	public final String number;
	public PendingSubmit(PhoneNumberDialog phoneDialog, WebView webView, long requestId, long stateId, String number) {
		this.phoneDialog = phoneDialog;
		this.webView = webView;
		this.requestId = requestId;
		this.stateId = stateId;
		this.number = number;
	}

	public final void submit() {
		PhoneNumberDialog pd = phoneDialog;
		// Cleared first so the dialog accepts taps again whatever happens next.
		pd.busy = false;

		LoginFlowController fc = pd.controller;
		// The page has left the step this submit was captured for, so nothing is sent and nothing
		// is reset.
		if (!fc.isOnPhoneStep(webView, requestId, stateId)) return;

		// Off the main thread, success stays false, so the controller is reset and the WebView is
		// not touched.
		boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
		boolean success = false;
		if (mainThread) {
			// Checked again against the controller's current ids, not just the captured ones.
			if (fc.isOnPhoneStep(webView, fc.sessionId, fc.navigationId)) {
				String js = LoginFlowController.buildOtpScript("/sms-idp/login/start", "identity", number);
				success = fc.advanceStep(webView, fc.currentUrl, 6, 4, "phone", js, "submitted");
			}
		}

		if (success) {
			Dialog dlg = pd.dialog;
			if (dlg != null) {
				// Cleared before dismiss, so listeners comparing against pd.dialog treat this
				// dialog as gone.
				pd.dialog = null;
				dlg.dismiss();
			}
		} else {
			fc.reset();
		}
	}
}
