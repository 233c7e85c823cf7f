/*
 * Handles the answer of a page probe script and moves the login flow forward. Each result is first
 * checked against the controller's current session, navigation and URL, so late answers from an
 * older page are dropped. The marker string then drives the controller's internal state. A missing
 * marker schedules another probe through RetryEvaluateRunnable, and the flow fails once attempts
 * run out. Accepted markers trigger the next page action through advanceStep, the phone prompt
 * through runIfStep, or OTP submission.
 */
package app.smsauth;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashSet;

/**
 * Receives the result of probing a login page and advances the login flow accordingly.
 */
public final class PageResultCallback implements ValueCallback {
    public final LoginFlowController controller;
    public final int step;
    public final long sessionId;
    public final String pageUrl;

    public final WebView webView;

    /**
     * The ids and attempt count are snapshots from when the probe started; comparing them later
     * shows whether the page or session changed meanwhile.
     */
    public PageResultCallback(LoginFlowController controller, WebView webView, String pageUrl, int step, long sessionId, long navigationId, int attempt) {
        this.controller = controller;
        this.webView = webView;
        this.pageUrl = pageUrl;
        this.step = step;
        this.sessionId = sessionId;
        this.navigationId = navigationId;
        this.attempt = attempt;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        LoginFlowController controller = this.controller;
        WebView webView = this.webView;
        String url = this.pageUrl;
        int step = this.step;
        long sessionId = this.sessionId;
        long navigationId = this.navigationId;
        if (!controller.isCurrentPage(webView, url, step, sessionId, navigationId)) {
            return;
        }
        // Internal state 8 is set by fail and reset, so provider-page results arriving after that
        // are ignored.
        if (step == 5 && controller.state == 8) {
            return;
        }
        // Anything that is not a JSON string becomes empty and counts as no marker.
        String value = LoginFlowController.parseJsonString(result);
        // Markers reported on an unexpected SMS page are ignored
        if (step == 6 && ("phone".equals(value) && !controller.isSmsPagePath(url, "/sms-idp/authorize", "/sms-idp/login/start")
                || "code".equals(value) && !controller.isSmsPagePath(url, "/sms-idp/login/start", "/sms-idp/login/verify"))) {
            value = "";
        }
        // More than one matching provider button fails with code 10 at once, without retrying.
        if (step == 5 && "ambiguous".equals(value)) {
            controller.fail(10);
            return;
        }

        HashSet performedActions = controller.performedActions;
        handled:
        {
            if (step == 1 && "login".equals(value)) {
                long loginSessionId = controller.loginSessionId;
                long currentSessionId = controller.sessionId;
                // Only the first login marker in a session starts a new round; a repeat in the
                // same session changes nothing and goes straight to the click below.
                if (loginSessionId != currentSessionId) {
                    controller.loginSessionId = currentSessionId;
                    // Raising navigationId makes every pending callback from the previous round
                    // stale.
                    controller.navigationId++;
                    performedActions.clear();
                    controller.phoneSubmitted = false;
                    controller.codeSubmitted = false;
                    controller.state = 2;
                }
            } else if (step != 5 || !"rauthy".equals(value) || controller.state != 3) {
                // In state 7 no marker matches, so every result goes to the retry path, which then
                // gives up without failing.
                if (controller.state != 7) {
                    if (step == 5 && "rauthy".equals(value)) {
                        int current = controller.state;
                        if (current == 2 || current == 1) {
                            controller.state = 3;
                            break handled;
                        }
                    }
                    if (controller.state == 3 && step == 6 && "phone".equals(value)) {
                        controller.state = 4;
                        break handled;
                    }
                    // While the phone number has not yet been submitted, the phone form staying on
                    // screen is accepted without a retry.
                    if (controller.state == 4 && step == 6 && "phone".equals(value) && !controller.phoneSubmitted) {
                        break handled;
                    }
                    if (controller.state == 4 && step == 6 && "code".equals(value)) {
                        controller.state = 5;
                        break handled;
                    }
                    int codeState = controller.state;
                    // Once the code form has been reached, seeing it again is accepted.
                    if ((codeState == 5 || codeState == 6) && step == 6 && "code".equals(value)) {
                        break handled;
                    }
                    if (step == 6 && "error".equals(value)) {
                        controller.fail(9);
                        break handled;
                    }
                    // The app root is ready, so the flow is marked complete, pending flags are
                    // cleared, the OTP request is reset and the one-time action keys are dropped.
                    if (step == 2 && "complete".equals(value)) {
                        controller.state = 7;
                        controller.pendingRestart = false;
                        controller.providerPending = false;
                        controller.suspended = false;
                        SmsLoginController otpRequest = controller.otpRequest;
                        if (otpRequest != null) {
                            otpRequest.reset();
                        }
                        performedActions.clear();
                        break handled;
                    }
                }
                // The expected element is not there yet: retry a limited number of times
                int maxAttempts = step == 5 ? 60 : 20;
                // attempt starts at 0 and RetryEvaluateRunnable adds one, so a page is probed at
                // most 60 times on the provider page and 20 times elsewhere. At 250 ms apart, that
                // is about 14.75 s or 4.75 s.
                if (this.attempt + 1 < maxAttempts) {
                    webView.postDelayed(new RetryEvaluateRunnable(controller, webView, url, step, sessionId, navigationId, this.attempt), 250L);
                    return;
                }
                // Fails with 10 on the provider page and 9 elsewhere; a completed flow is left as
                // it is.
                if (controller.state != 7) {
                    controller.fail(step == 5 ? 10 : 9);
                    Log.w("VeldeVia", "Exampleco login: expected page element unavailable");
                }
                return;
            }
        }
        // Read after the transitions, so the ids include any bump made above for a new login
        // round.
        long currentSessionId = controller.sessionId;
        long currentNavigationId = controller.navigationId;

        // advanceStep requires the internal state to equal the target, which the transitions above
        // have just set: 2 for the login page, 3 for the provider page.
        if (step == 1 && "login".equals(value)) {
            controller.advanceStep(webView, url, step, 2, "sso", "(function(){var button=document.querySelector('form#form[action=\"/medic/login\"] button#login-sso');if(!button)return 'missing';button.click();return 'clicked'})()", "clicked");
        } else if (step == 5 && "rauthy".equals(value)) {
            controller.advanceStep(webView, url, step, 3, "provider", controller.buildProviderButtonScript(true), "clicked");
        } else if (step == 6 && "phone".equals(value) && controller.state == 4 && !controller.phoneSubmitted) {
            controller.stepSessionId = currentSessionId;
            controller.setState(5);
            if (controller.phoneDialog != null) {
                controller.runIfStep(4, currentSessionId, currentNavigationId, "phone-hint", new AuthRequestRunnable(controller, webView, currentSessionId, currentNavigationId));
            }
        } else if (step == 6 && "code".equals(value) && controller.state == 5) {
            controller.otpSessionId = currentSessionId;
            controller.webView = webView;
            // Reports 6 only until the code has been submitted, so a later probe does not move the
            // reported state back.
            if (!controller.codeSubmitted) {
                controller.setState(6);
            }
            SmsLoginController otpRequest = controller.otpRequest;
            // A code already received for this navigation is submitted now rather than waiting for
            // another event.
            if (otpRequest != null && otpRequest.attemptId == currentNavigationId && otpRequest.code != null) {
                controller.submitOtp(currentSessionId, currentNavigationId);
            }
        } else if (controller.state == 7) {
            controller.setState(8);
        }
    }

    public final long navigationId;
    public final int attempt;
}
