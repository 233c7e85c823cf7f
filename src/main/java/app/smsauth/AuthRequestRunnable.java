/*
 * Opens the phone number step. It binds the dialog helper to the WebView and to the current
 * session and navigation ids, then starts a request whose results go to AuthResultListener
 * instances bound to the same ids. If a submission is already in progress, or starting the request
 * throws, a dialog is shown instead.
 */
package app.smsauth;

import android.app.PendingIntent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.tasks.Task;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

public final class AuthRequestRunnable implements Runnable {
    public final LoginFlowController controller;
    public final long sessionId;
    public final WebView webView;

    public AuthRequestRunnable(LoginFlowController controller, WebView webView, long sessionId, long navigationId) {
        this.controller = controller;
        this.webView = webView;
        this.sessionId = sessionId;
        this.navigationId = navigationId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PhoneNumberDialog phoneDialog = this.controller.phoneDialog;
        EmbeddedBrowserActivity embeddedBrowserActivity = phoneDialog.activity;
        phoneDialog.webView = this.webView;
        long sessionId = this.sessionId;
        phoneDialog.requestId = sessionId;
        long navigationId = this.navigationId;
        phoneDialog.stateId = navigationId;
        phoneDialog.shown = true;
        // While an earlier submission is still running, only the dialog is shown and no new
        // request starts.
        if (phoneDialog.submitting) {
            phoneDialog.showDialog(2131624045, null);
            return;
        }
        try {
            Task<PendingIntent> task = phoneDialog.client.getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest.builder().build());
            AuthResultListener listener = new AuthResultListener(phoneDialog, sessionId, navigationId);
            // Both listeners carry the same ids, so whatever they receive can be checked against
            // the current session. They target the dialog helper, so the task calls their
            // PhoneNumberDialog forms, onSuccess and onFailure, and never the SMS step's
            // onComplete.
            task.addOnSuccessListener(embeddedBrowserActivity, listener);
            task.addOnFailureListener(embeddedBrowserActivity, new AuthResultListener(phoneDialog, sessionId, navigationId));
        } catch (RuntimeException | LinkageError error) {
            if (phoneDialog.isCurrent()) {
                phoneDialog.showDialog(2131624045, null);
            }
        }
    }

    public final long navigationId;
}
