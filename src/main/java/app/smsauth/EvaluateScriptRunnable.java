/*
 * Runs one page action chosen by advanceStep. It first reports the state that matches the action
 * name, then evaluates the action script and lets ActionResultCallback check the answer. The phone
 * and code actions also set the controller's submitted flags, which later probes read so they do
 * not act twice.
 */
package app.smsauth;

import android.webkit.WebView;

/**
 * Records which action is being performed and runs its script on the page.
 */
public final class EvaluateScriptRunnable implements Runnable {
    public final int targetState;
    public final long sessionId;
    public final String pageUrl;
    public final String stepName;
    public final long navigationId;
    public final String script;
    public final LoginFlowController controller;
    public final String expectedResult;
    public final WebView webView;
    /**
     * Holds the URL kind the action was started for; ActionResultCallback turns 5 into failure
     * code 10 and anything else into 9.
     */
    public final int urlKind;

    public EvaluateScriptRunnable(LoginFlowController controller, String stepName, WebView webView, String script, String pageUrl, long sessionId, long navigationId, int targetState, String expectedResult, int urlKind) {
        this.controller = controller;
        this.stepName = stepName;
        this.webView = webView;
        this.script = script;
        this.pageUrl = pageUrl;
        this.sessionId = sessionId;
        this.navigationId = navigationId;
        this.targetState = targetState;
        this.expectedResult = expectedResult;
        this.urlKind = urlKind;
    }

    @Override
    public final void run() {
        // The flags are set before the script runs, so a probe answered while the script is
        // pending already sees the action as done.
        if ("phone".equals(this.stepName)) {
            this.controller.phoneSubmitted = true;
            this.controller.setState(4);
        } else if ("code".equals(this.stepName)) {
            this.controller.codeSubmitted = true;
            this.controller.setState(7);
        } else {
            // Every other action name, such as sso or provider, reports 3.
            this.controller.setState(3);
        }
        this.webView.evaluateJavascript(this.script, new ActionResultCallback(this.controller, this.webView, this.pageUrl, this.sessionId, this.navigationId, this.targetState, this.expectedResult, this.urlKind, this.stepName));
    }
}
