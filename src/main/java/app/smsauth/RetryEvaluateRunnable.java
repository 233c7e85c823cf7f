/*
 * Re-runs the page probe for the same page, session and navigation with the attempt number one
 * higher; evaluatePage drops the call if the page has changed since.
 */
package app.smsauth;

import android.webkit.WebView;

public final class RetryEvaluateRunnable implements Runnable {
    public final LoginFlowController controller;
    public final int step;
    public final long sessionId;
    public final String pageUrl;
    public final long navigationId;
    public final WebView webView;

    /**
     * attempt is the number of the probe that found nothing; run passes the next one.
     */
    public RetryEvaluateRunnable(LoginFlowController controller, WebView webView, String pageUrl, int step, long sessionId, long navigationId, int attempt) {
        this.controller = controller;
        this.webView = webView;
        this.pageUrl = pageUrl;
        this.step = step;
        this.sessionId = sessionId;
        this.navigationId = navigationId;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        this.controller.evaluatePage(this.webView, this.pageUrl, this.step, this.sessionId, this.navigationId, this.attempt + 1);
    }

    public final int attempt;
}
