/*
 * Drives automated sign-in inside a WebView. onNavigationStarted and onPageFinished receive
 * navigation events, classify the URL and decide whether to probe the page. evaluatePage then runs
 * a detection script, and PageResultCallback turns its marker into internal state changes and page
 * actions through advanceStep and runIfStep. Two counters guard against stale work: sessionId
 * rises on every navigation start and reset, navigationId on every new login round and restart,
 * and each callback compares both with the values it captured. The internal state field and the
 * value reported through setState are separate numbers.
 */
package app.smsauth;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.util.HashSet;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Drives the single sign-on login flow inside a WebView by probing pages and clicking through them.
 */
public final class LoginFlowController {
    /**
     * Raised by each navigation start and each reset; callbacks holding an older value are
     * ignored.
     */
    public long sessionId;

    /**
     * Raised when a login round begins or the login restarts; a received OTP is matched against
     * it.
     */
    public long navigationId;

    /**
     * URL of the latest navigation start, which pages and callbacks must match.
     */
    public String currentUrl;

    /**
     * Set while the code step is active so submitOtp knows where to inject; cleared on each
     * navigation start and reset.
     */
    public WebView webView;

    public boolean disposed;

    /**
     * Allows restartLogin to reload the login page; recomputed on each navigation start.
     */
    public boolean pendingRestart;

    /**
     * Set when the login page starts loading with no provider step pending; onPageFinished then
     * stores the WebView instead of probing.
     */
    public boolean awaitingLogin;

    public boolean providerPending;

    public boolean suspended;

    public WebView pendingWebView;

    public boolean phoneSubmitted;

    public boolean codeSubmitted;

    public StatusPanel listener;

    public PhoneNumberDialog phoneDialog;

    public SmsLoginController otpRequest;

    public final ProviderConfig config;

    /**
     * Last value given to setState; it starts at 2, and onPageFinished skips its failure report
     * while the value is 2.
     */
    public int reportedState;

    /**
     * Internal phase as set by the code: 1 start, 2 login round begun, 3 provider page, 4 phone
     * step, 5 code page, 6 code submitting, 7 complete, 8 failed or reset.
     */
    public int state = 1;
    /**
     * Session in which a login marker was last accepted; -1 makes the first marker always start a
     * round.
     */
    public long loginSessionId = -1;
    public long stepSessionId = -1;
    public long otpSessionId = -1;
    /**
     * Holds action keys such as sso, provider and phone-hint; runIfStep refuses a key already
     * present.
     */
    public final HashSet performedActions = new HashSet();

    public LoginFlowController(ProviderConfig config) {
        this.config = config;
        this.reportedState = 2;
    }

    /**
     * Script results arrive as JSON text: "\"login\"" becomes login, while null, numbers or
     * malformed text become the empty string.
     */
    public static String parseJsonString(String json) {
        try {
            Object nextValue = new JSONTokener(json).nextValue();
            if (nextValue instanceof String) {
                return (String) nextValue;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The script fills the named input of the form with the given action, fires input and change
     * events and clicks submit, returning submitted or missing.
     */
    public static String buildOtpScript(String formAction, String inputName, String code) {
        // U+2028 and U+2029 are escaped after JSON quoting because older JavaScript engines treat
        // them as line ends inside string literals; formAction and inputName go in unchanged, and
        // only constants are passed.
        String safeCode = JSONObject.quote(code).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");

        String script = "(function(){"
                + "var form=document.querySelector('form[action=\"" + formAction + "\"]');"
                + "var input=form&&form.querySelector('input[name=\"" + inputName + "\"]');"
                + "var button=form&&form.querySelector('button[type=\"submit\"]');"
                + "if(!input||!button)return 'missing';"
                + "input.value=" + safeCode + ";"
                + "input.dispatchEvent(new Event('input',{bubbles:true}));"
                + "input.dispatchEvent(new Event('change',{bubbles:true}));"
                + "button.click();"
                + "return 'submitted'"
                + "})()";

        return script;
    }

    /**
     * Abandons the current attempt: closes dialogs, drops the OTP request and per-round data, and
     * makes pending callbacks stale by raising sessionId.
     */
    public final void reset() {
        this.providerPending = false;
        this.awaitingLogin = false;
        this.pendingWebView = null;
        SmsLoginController otpRequest = this.otpRequest;
        if (otpRequest != null) {
            otpRequest.reset();
        }
        if (this.phoneDialog != null) {
            PhoneNumberDialog phoneDialog = this.phoneDialog;
            phoneDialog.webView = null;
            phoneDialog.busy = false;
            phoneDialog.shown = false;
            p0.LocaleFormatter pickerHolder = phoneDialog.countryPicker;
            Dialog dialog = pickerHolder.dialog;
            if (dialog != null) {
                pickerHolder.dialog = null;
                dialog.dismiss();
            }
            if (phoneDialog.dialog != null) {
                Dialog dialog2 = phoneDialog.dialog;
                phoneDialog.dialog = null;
                dialog2.dismiss();
            }
        }
        this.sessionId++;
        this.currentUrl = null;
        this.performedActions.clear();
        this.phoneSubmitted = false;
        this.stepSessionId = -1L;
        this.otpSessionId = -1L;
        this.webView = null;
        this.codeSubmitted = false;
        // Internal state 8 blocks further provider-page work, while 9 is reported.
        this.state = 8;
        setState(9);
    }

    /**
     * Marks the flow failed with internal state 8 and reports the given code; callers pass 9 or
     * 10.
     */
    public final void fail(int state) {
        this.providerPending = false;
        this.state = 8;
        SmsLoginController otpRequest = this.otpRequest;
        if (otpRequest != null) {
            otpRequest.reset();
        }
        setState(state);
    }

    /**
     * The URL must match both the latest navigation start and what the WebView shows now.
     */
    public final boolean isSameNavigation(WebView webView, String url, long sessionId, long navigationId) {
        return !disposed
                && url != null
                && this.sessionId == sessionId
                && this.navigationId == navigationId
                && url.equals(currentUrl)
                && url.equals(webView.getUrl());
    }

    /**
     * The phone step counts only for this session, in internal state 4, on one of the two
     * phone-entry paths.
     */
    public final boolean isOnPhoneStep(WebView webView, long sessionId, long navigationId) {
        return this.stepSessionId == this.sessionId
                && this.state == 4
                && isSameNavigation(webView, this.currentUrl, sessionId, navigationId)
                && isSmsPagePath(this.currentUrl, "/sms-idp/authorize", "/sms-idp/login/start");
    }

    /**
     * Verifies the page callback still describes the active WebView state and login phase.
     */
    public final boolean isCurrentPage(WebView webView, String url, int step, long sessionId, long navigationId) {
        // For the app root, fragments are ignored, so in-page fragment changes there do not make a
        // probe stale.
        if (step != 2) return isSameNavigation(webView, url, sessionId, navigationId);
        return !disposed
            && this.sessionId == sessionId
            && this.navigationId == navigationId
            && isSameUrlIgnoringFragment(url, currentUrl)
            && isSameUrlIgnoringFragment(url, webView.getUrl());
    }

    /**
     * Returns false for anything but app root URLs, even two equal ones.
     */
    public final boolean isSameUrlIgnoringFragment(String url1, String url2) {
        if (classifyUrl(url1) != 2) {
            return false;
        }
        if (classifyUrl(url2) != 2) {
            return false;
        }
        Uri uri1 = Uri.parse(url1).buildUpon().fragment(null).build();
        Uri uri2 = Uri.parse(url2).buildUpon().fragment(null).build();
        return uri1.equals(uri2);
    }

    /**
     * Passing the same path twice checks a single path.
     */
    public final boolean isSmsPagePath(String url, String firstPath, String secondPath) {
        if (classifyUrl(url) != 6) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return firstPath.equals(path) || secondPath.equals(path);
    }

    /**
     * Injects a received OTP only while the code page for this exact session and navigation is
     * still showing in internal state 5.
     */
    public final void submitOtp(long expectedSessionId, long expectedNavigationId) {
        String code;
        if (this.disposed) {
            return;
        }
        if (this.state != 5) {
            return;
        }
        if (this.sessionId == expectedSessionId && this.navigationId == expectedNavigationId && this.otpSessionId == expectedSessionId) {
            WebView webView = this.webView;
            if (webView != null) {
                // Moving to 6 before the code is read makes a second call stop at the state check
                // above.
                this.state = 6;
                SmsLoginController otpRequest = this.otpRequest;
                if (otpRequest != null && otpRequest.attemptId == expectedNavigationId) {
                    code = otpRequest.code;
                    // The code is taken and cleared, so it is used once.
                    otpRequest.code = null;
                } else {
                    code = null;
                }
                if (code == null) {
                    return;
                }
                // Script calls to the WebView are made only on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    long otpSession = this.otpSessionId;
                    if (otpSession == this.sessionId && isSameNavigation(webView, this.currentUrl, this.sessionId, this.navigationId) && isSmsPagePath(this.currentUrl, "/sms-idp/login/start", "/sms-idp/login/verify") && this.state == 6) {
                        advanceStep(webView, this.currentUrl, 6, 6, "code", buildOtpScript("/sms-idp/login/verify", "otp", code), "submitted");
                    }
                }
            }
        }
    }

    /**
     * Keeps or drops the OTP request, closes dialogs, raises sessionId, decides whether a restart
     * is allowed and reports a state for the new URL.
     */
    public final void onNavigationStarted(String url) {
        if (this.disposed) {
            return;
        }
        if (this.otpRequest != null) {
            // Moving between SMS pages keeps a pending OTP request, except a return to the
            // authorize page during states 5 or 6; any other destination drops it.
            if (isSmsPagePath(url, "/sms-idp/authorize", "/sms-idp/login/start") || isSmsPagePath(url, "/sms-idp/login/verify", "/sms-idp/login/verify")) {
                int current = this.state;
                if (current == 5 || current == 6) {
                    if (isSmsPagePath(url, "/sms-idp/authorize", "/sms-idp/authorize")) {
                        this.otpRequest.reset();
                    }
                }
            } else {
                this.otpRequest.reset();
            }
        }
        if (this.phoneDialog != null) {
            PhoneNumberDialog phoneDialog = this.phoneDialog;
            phoneDialog.webView = null;
            phoneDialog.busy = false;
            phoneDialog.shown = false;
            p0.LocaleFormatter pickerHolder = phoneDialog.countryPicker;
            Dialog dialog = pickerHolder.dialog;
            if (dialog != null) {
                pickerHolder.dialog = null;
                dialog.dismiss();
            }
            if (phoneDialog.dialog != null) {
                Dialog dialog2 = phoneDialog.dialog;
                phoneDialog.dialog = null;
                dialog2.dismiss();
            }
        }
        this.sessionId++;
        this.currentUrl = url;
        int kind = classifyUrl(url);
        boolean restartable = false;
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (ProviderConfig.isSameOrigin(uri, "https://auth.exampleco.example")
                    || ProviderConfig.isSameOrigin(uri, this.config.apiOrigin)) {
                restartable = true;
            }
        }
        // Example: a login page URL (kind 1) allows a restart, the app root (kind 2) keeps the
        // previous value, and an unknown site (kind 7) on another origin disallows it.
        if (!restartable && kind != 7 && (kind != 2 || this.pendingRestart)) {
            restartable = true;
        }
        this.pendingRestart = restartable;
        this.performedActions.clear();
        this.stepSessionId = -1L;
        this.otpSessionId = -1L;
        this.webView = null;
        // Login page: reports 7 if a provider step is pending, 9 if suspended, otherwise waits for
        // the page and reports 1.
        if (classifyUrl(url) == 1) {
            this.pendingWebView = null;
            if (this.suspended || this.providerPending) {
                if (this.providerPending) {
                    setState(7);
                    return;
                } else {
                    setState(9);
                    return;
                }
            }
            this.awaitingLogin = true;
            setState(1);
            return;
        }
        // Elsewhere, internal 1 or 7 reports 2, 4 reports 4, 5 or 6 report 7, and the rest report
        // 3; if suspended or in state 8, 9 is reported.
        if (!this.suspended) {
            int current = this.state;
            if (current != 8) {
                if (current != 1 && current != 7 && current != 8) {
                    int reported = 7;
                    if (current != 5 && current != 6) {
                        reported = current == 4 ? 4 : 3;
                    }
                    setState(reported);
                    return;
                }
                setState(2);
                return;
            }
        }
        setState(9);
    }

    public final void onPageFinished(final WebView webView, final String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposts itself to the WebView's thread.
            webView.post(() -> onPageFinished(webView, url));
            return;
        }
        if (this.disposed || this.currentUrl == null) return;
        // Ignores loads of any URL other than the latest navigation start, apart from fragment
        // changes on the app root.
        if (!this.currentUrl.equals(url) && !this.isSameUrlIgnoringFragment(this.currentUrl, url)) {
            return;
        }
        final int kind = this.classifyUrl(url);
        // While suspended, only the app root is probed.
        if (this.suspended && kind != 2) {
            return;
        }
        if (kind == 1 && this.awaitingLogin) {
            this.pendingWebView = webView;
            return;
        }
        // The two callback URL kinds are passed through without probing.
        if (kind == 3 || kind == 4) {
            return;
        }
        if (kind != 7) {
            int current = this.state;
            // Probes once the flow is past state 1, or on the login page, or on the provider page
            // with a provider step pending; in state 8 only the login page and app root are
            // probed.
            if (current != 1 || kind == 1 || kind == 5 && this.providerPending) {
                if (kind == 2 && current == 1) {
                    return;
                }
                if (current == 8 && kind != 1 && kind != 2) {
                    return;
                }
                this.evaluatePage(webView, url, kind, this.sessionId, this.navigationId, 0);
                return;
            }
        }
        // The page does not fit the current login phase
        if (this.reportedState != 2 && this.state != 7 && this.state != 8) {
            this.fail(9);
        }
    }

    /**
     * Classifies a URL: 1 login page, 2 app root, 3 OIDC callback, 4 provider callback,
     * 5 provider authorize page, 6 SMS identity provider page, 7 anything else.
     */
    public final int classifyUrl(String url) {
        // Paths are compared exactly, so a trailing slash gives 7.
        if (url == null) return 7;
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (ProviderConfig.isSameOrigin(uri, this.config.origin)) {
            if ("/medic/login".equals(path)) {
                return 1;
            }
            if ("/".equals(path)) {
                return 2;
            }
            if ("/medic/login/oidc".equals(path)) {
                return 3;
            }
        } else if (ProviderConfig.isSameOrigin(uri, "https://auth.exampleco.example")) {
            if ("/auth/v1/oidc/authorize".equals(path)) {
                return 5;
            }
            if ("/auth/v1/providers/callback".equals(path)) {
                return 4;
            }
        } else if (ProviderConfig.isSameOrigin(uri, this.config.apiOrigin) && ("/sms-idp/authorize".equals(path) || "/sms-idp/login/start".equals(path) || "/sms-idp/login/verify".equals(path))) {
            return 6;
        }
        return 7;
    }

    /**
     * reportedState is stored before the listener runs, so the listener already sees the new
     * value.
     */
    public final void setState(int state) {
        StatusPanel listener = this.listener;

        this.reportedState = state;
        if (listener != null) {
            listener.onStateChanged(state, this.sessionId, this.navigationId);
        }
    }

    /**
     * attempt counts earlier probes of this page and limits retries in PageResultCallback.
     */
    public final void evaluatePage(WebView webView, String url, int step, long sessionId, long navigationId, int attempt) {
        String script;
        if (!this.isCurrentPage(webView, url, step, sessionId, navigationId)) {
            return;
        }
        if (step == 5 && this.state == 8) {
            return;
        }
        if (step == 1) {
            script = "(function(){return document.querySelector('form#form[action=\"/medic/login\"] button#login-sso')&&document.querySelector('input#user[name=\"user\"]')?'login':''})()";
        } else if (step == 2) {
            script = "(function(){return document.querySelector('app-root > div.app-root.bootstrapped')&&!document.querySelector('#login-sso')?'complete':''})()";
        } else if (step == 5) {
            script = this.buildProviderButtonScript(false);
        } else {
            // An error message beside an OTP input wins over the code form, which wins over the
            // phone form.
            script = "(function(){"
                + "if(document.querySelector('p.error')&&document.querySelector('input[name=\"otp\"]'))return 'error';"
                + "if(document.querySelector('form[action=\"/sms-idp/login/verify\"] input[name=\"otp\"]'))return 'code';"
                + "return document.querySelector('form[action=\"/sms-idp/login/start\"] input[name=\"identity\"]')?'phone':''"
                + "})()";
        }
        webView.evaluateJavascript(script, new PageResultCallback(this, webView, url, step, sessionId, navigationId, attempt));
    }

    /**
     * With action false the script only reports the provider marker; with true it clicks. Labels
     * are trimmed, spaces collapsed, lower-cased and stripped of a leading "login: ", so a name
     * "Login:  My  SSO" matches the provider name "My SSO". Several matches give ambiguous, none
     * gives missing, and a disabled or hidden button or ancestor gives unusable.
     */
    public final String buildProviderButtonScript(boolean action) {
        String providerNameQuoted = JSONObject.quote(this.config.providerName).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        return "(function(){function normalize(value){return value.trim().replace(/\\s+/g,' ').toLowerCase();}"
                + "var expected=normalize(" + providerNameQuoted + ");"
                + "var buttons=document.querySelectorAll('button[type=\"button\"]');"
                + "var matches=[];"
                + "for(var i=0;i<buttons.length;i++){"
                + "var candidate=buttons[i];"
                + "var label=normalize(candidate.getAttribute('name')||candidate.getAttribute('aria-label')||'');"
                + "if(label.indexOf('login: ')===0)label=label.substring(7);"
                + "if(label===expected)matches.push(candidate);"
                + "}"
                + "if(matches.length>1)return 'ambiguous';"
                + "if(matches.length!==1)return 'missing';"
                + "var button=matches[0];"
                + "var style=window.getComputedStyle(button);"
                + "var rect=button.getBoundingClientRect();"
                + "if(button.matches(':disabled')||button.getAttribute('aria-disabled')==='true'||button.getAttribute('data-isloading')==='true'||!button.getClientRects().length||rect.width<=0||rect.height<=0||style.visibility!=='visible'||style.pointerEvents==='none')return 'unusable';"
                + "for(var node=button;node;node=node.parentElement){"
                + "if(node.hasAttribute('inert')||node.hasAttribute('hidden')||node.getAttribute('aria-hidden')==='true'||window.getComputedStyle(node).opacity==='0')return 'unusable';"
                + "}"
                + (action ? "button.click();return 'clicked'" : "return 'rauthy'")
                + "})()";
    }

    /**
     * Reloads the login page from scratch, only when the last navigation allowed a restart.
     */
    public final void restartLogin(WebView webView) {
        if (this.disposed) {
            return;
        }
        if (this.pendingRestart) {
            reset();
            // reset already raised sessionId; navigationId is raised too and loginSessionId
            // cleared so the next login marker opens a new round.
            this.navigationId++;
            this.suspended = false;
            this.state = 1;
            this.loginSessionId = -1L;
            webView.stopLoading();
            String loginUrl = this.config.origin + "/medic/login";
            // Runs before loadUrl so currentUrl already names the login page when its load events
            // arrive.
            onNavigationStarted(loginUrl);
            webView.loadUrl(loginUrl);
        }
    }

    /**
     * Runs the action synchronously, at most once per key until performedActions is cleared, and
     * only in the expected internal state with unchanged ids; returns whether it ran.
     */
    public final boolean runIfStep(int step, long expectedSessionId, long expectedNavigationId, String key, Runnable runnable) {
        if (this.disposed) return false;
        if (this.state != step) return false;
        if (this.sessionId != expectedSessionId) return false;
        if (this.navigationId != expectedNavigationId) return false;
        if (!this.performedActions.add(key)) return false;
        runnable.run();
        return true;
    }

    public final boolean advanceStep(WebView webView, String url, int kind, int targetState, String stepName, String script, String expectedResult) {
        long currentSessionId = this.sessionId;
        long currentNavigationId = this.navigationId;
        // kind is also passed as the fail code source, and stepName serves as the once-only key.
        if (isSameNavigation(webView, url, currentSessionId, currentNavigationId) && classifyUrl(url) == kind) {
            return runIfStep(targetState, currentSessionId, currentNavigationId, stepName, new EvaluateScriptRunnable(this, stepName, webView, script, url, currentSessionId, currentNavigationId, targetState, expectedResult, kind));
        }
        return false;
    }


}
