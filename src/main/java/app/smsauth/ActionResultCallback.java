/*
 * Checks what a page action script returned. The answer counts only if the page, session and
 * navigation are unchanged and the internal state still equals the action's target state. A
 * matching result does nothing; anything else fails the login with a code chosen from the URL kind
 * and logs the action name.
 */
package app.smsauth;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Checks that a page action reported the expected result and fails the login otherwise.
 */
public final class ActionResultCallback implements ValueCallback {
    public final LoginFlowController controller;
    public final int targetState;
    public final long sessionId;
    public final String pageUrl;
    public final long navigationId;
    public final WebView webView;

    public ActionResultCallback(LoginFlowController controller, WebView webView, String pageUrl, long sessionId, long navigationId, int targetState, String expectedResult, int urlKind, String actionName) {
        this.controller = controller;
        this.webView = webView;
        this.pageUrl = pageUrl;
        this.sessionId = sessionId;
        this.navigationId = navigationId;
        this.targetState = targetState;
        this.expectedResult = expectedResult;
        this.urlKind = urlKind;
        this.actionName = actionName;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        LoginFlowController loginFlowController = this.controller;
        // Any change of the internal state since the action started makes the answer stale.
        if (!loginFlowController.isSameNavigation(this.webView, this.pageUrl, this.sessionId, this.navigationId) || loginFlowController.state != this.targetState) {
            return;
        }
        String value = LoginFlowController.parseJsonString(result);
        if (this.expectedResult.equals(value)) {
            return;
        }
        // Example: the provider click on URL kind 5 fails with 10, while the sso click on the
        // login page, kind 1, fails with 9.
        loginFlowController.fail(this.urlKind == 5 ? 10 : 9);
        Log.w("VeldeVia", String.format("Exampleco login: %s action unavailable", this.actionName));
    }

    public final String expectedResult;
    public final int urlKind;
    public final String actionName;
}
