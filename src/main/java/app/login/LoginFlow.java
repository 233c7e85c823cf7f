/*
 * Drives a login inside a WebView across the app's login page, an external auth host and SMS code
 * pages, deciding from each URL and each page's script result what happens next. onNavigate
 * records the new URL and picks a stage. onPageFinished, run on the main thread, polls the page
 * through pollPageState, and checkAndRun with runOnce submits an action at most once per page.
 * generation grows on every navigation or reset and sequence on every retry; callbacks carry both
 * and are dropped when either has changed. state is internal progress, while stage is what the
 * listener is told.
 */
package app.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import app.data.DialogHolder;

import java.util.HashSet;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class LoginFlow {
  private static final String MEDIC_LOGIN_URL = "https://cht-staging.provider.example/medic/login";
  private static final String CODE_STATE = "code";

  /**
   * Resolves to 'error', 'code', 'phone' or an empty string. The error test comes first, so a page
   * showing an error beside the code field yields 'error' rather than 'code'.
   */
  private static final String STATE_SCRIPT =
      "(function(){if(document.querySelector('p.error')&&document.querySelector('input[name=\"otp\"]'))return 'error';"
          + "if(document.querySelector('form[action=\"/sms-idp/login/verify\"] input[name=\"otp\"]'))return 'code';"
          + "return document.querySelector('form[action=\"/sms-idp/login/start\"] input[name=\"identity\"]')?'phone':''})()";
  private static final String MEDIC_LOGIN_STATE_SCRIPT =
      "(function(){return document.querySelector('form#form[action=\"/medic/login\"] button#login-sso')"
          + "&&document.querySelector('input#user[name=\"user\"]')?'login':''})()";
  private static final String EXTERNAL_AUTH_STATE_SCRIPT =
      "(function(){var buttons=document.querySelectorAll('button[type=\"button\"]');"
          + "var button=null;for(var i=0;i<buttons.length;i++){"
          + "var label=buttons[i].getAttribute('name')||'';"
          + "if(label.toLowerCase().indexOf('fairvoice')>-1){button=buttons[i];break;}}"
          + "return button?'rauthy':''})()";
  private static final String HOME_STATE_SCRIPT =
      "(function(){return document.querySelector('app-root > div.app-root.bootstrapped')"
          + "&&!document.querySelector('#login-sso')?'complete':''})()";

  public LoginController listener;
  public boolean phoneEntered;
  public boolean codeEntered;
  public LoginUi ui;
  public boolean cancelled;
  public int state = 1;
  public boolean loggingIn;
  public LoginTimeout timeout;
  public long startedAt = -1L;
  public long loadedAt = -1L;
  public String currentUrl;
  public WebView webView;
  public long checkpoint = -1L;
  public long generation;
  public long sequence;
  public final HashSet<String> completedKeys = new HashSet<>();
  public WebView pendingView;
  public boolean externalAuth;
  public boolean userCancelled;
  public boolean loginPending;
  public int stage = 2;

  /**
   * evaluateJavascript reports its result as JSON, so a string result arrives quoted. For example,
   * "code" with its quotes gives code, while null, a number or malformed text gives an empty
   * string.
   */
  public static String parseJsonString(String json) {
    try {
      Object parsed = new JSONTokener(json).nextValue();
      return parsed instanceof String ? (String) parsed : "";
    } catch (Exception ignored) {
      return "";
    }
  }

  /**
   * formAction and fieldName go into the script unescaped, so callers pass fixed selector text.
   * Only value is JSON-quoted, with U+2028 and U+2029 forced into escapes because older JavaScript
   * engines reject them inside string literals. Input and change events fire before the click so
   * page code sees the new value. The script yields 'missing' when the form, field or submit
   * button is absent.
   */
  public static String buildOtpScript(String formAction, String fieldName, String value) {
    return "(function(){var form=document.querySelector('form[action=\""
        + formAction
        + "\"]');"
        + "var input=form&&form.querySelector('input[name=\""
        + fieldName
        + "\"]');"
        + "var button=form&&form.querySelector('button[type=\"submit\"]');"
        + "if(!input||!button)return 'missing';"
        + "input.value="
        + JSONObject.quote(value)
              .replace("\u2028", "\\u2028")
              .replace("\u2029", "\\u2029")
        + ";"
        + "input.dispatchEvent(new Event('input',{bubbles:true}));"
        + "input.dispatchEvent(new Event('change',{bubbles:true}));"
        + "button.click();return 'submitted'})()";
  }

  /**
   * Two app-root URLs count as the same when they differ only after #, because the fragment is
   * dropped from both before comparing.
   */
  public static boolean sameHomeUrl(String firstUrl, String secondUrl) {
    return classifyUrl(firstUrl) == 2
        && classifyUrl(secondUrl) == 2
        && Uri.parse(firstUrl)
            .buildUpon()
            .fragment(null)
            .build()
            .equals(Uri.parse(secondUrl).buildUpon().fragment(null).build());
  }

  public static boolean pathMatches(String url, String firstPath, String secondPath) {
    if (classifyUrl(url) != 6) return false;
    String path = Uri.parse(url).getPath();
    return firstPath.equals(path) || secondPath.equals(path);
  }

  /**
   * Codes: 1 is the login page, 2 is the app root, 3 is the OIDC path on the app host, 5 is
   * authorize and 4 is the provider callback on the auth host, 6 is the three SMS pages, and 7 is
   * everything else. Null, a non-https scheme or any explicit port gives 7, so an https URL that
   * states :443 is not recognised.
   */
  public static int classifyUrl(String url) {
    if (url == null) return 7;
    Uri uri = Uri.parse(url);
    if (!"https".equals(uri.getScheme()) || uri.getPort() != -1) return 7;
    String path = uri.getPath();
    if ("cht-staging.provider.example".equals(uri.getHost())) {
      if ("/medic/login".equals(path)) return 1;
      if ("/".equals(path)) return 2;
      if ("/medic/login/oidc".equals(path)) return 3;
      return 7;
    }
    if ("auth.provider.example".equals(uri.getHost())) {
      if ("/auth/v1/oidc/authorize".equals(path)) return 5;
      return "/auth/v1/providers/callback".equals(path) ? 4 : 7;
    }
    if ("sms-idp.provider.example".equals(uri.getHost())
        && ("/sms-idp/authorize".equals(path)
            || "/sms-idp/login/start".equals(path)
            || "/sms-idp/login/verify".equals(path))) {
      return 6;
    }
    return 7;
  }

  /**
   * Clears the UI and the tracked page, and bumps generation so every callback holding the old
   * value fails its checks. It ends in state 8 and stage 9. userCancelled and sequence are left as
   * they were.
   */
  public final void reset() {
    loggingIn = false;
    loginPending = false;
    pendingView = null;
    if (timeout != null) timeout.stop();
    if (ui != null) {
      ui.webView = null;
      ui.prompting = false;
      ui.requestActive = false;
      DialogHolder holder = ui.dialogHolder;
      Dialog shownDialog = (AlertDialog) holder.dialog;
      if (shownDialog != null) {
        holder.dialog = null;
        shownDialog.dismiss();
      }
      Dialog dialog = ui.dialog;
      if (dialog != null) {
        ui.dialog = null;
        dialog.dismiss();
      }
    }
    generation++;
    currentUrl = null;
    completedKeys.clear();
    phoneEntered = false;
    checkpoint = -1L;
    loadedAt = -1L;
    webView = null;
    codeEntered = false;
    state = 8;
    setStage(9);
  }

  public final void abort() {
    loggingIn = false;
    state = 8;
    if (timeout != null) timeout.stop();
    setStage(9);
  }

  public final boolean matchesPage(WebView view, String url, long generation, long sequence) {
    return !cancelled
        && url != null
        && this.generation == generation
        && this.sequence == sequence
        && url.equals(currentUrl)
        && url.equals(view.getUrl());
  }

  public final boolean isSmsAuthorizing(WebView view, long generation, long sequence) {
    return checkpoint == this.generation
        && state == 4
        && matchesPage(view, currentUrl, generation, sequence)
        && pathMatches(currentUrl, "/sms-idp/authorize", "/sms-idp/login/start");
  }

  /**
   * For kind 2 the comparison ignores fragments, so an app-root URL whose part after # changed
   * still matches. Other kinds need exact equality through matchesPage.
   */
  public final boolean matchesExpected(WebView view, String url, int kind, long generation, long sequence) {
    return kind == 2
        ? !cancelled
            && this.generation == generation
            && this.sequence == sequence
            && sameHomeUrl(url, currentUrl)
            && sameHomeUrl(url, view.getUrl())
        : matchesPage(view, url, generation, sequence);
  }

  /**
   * Moves state from 5 to 6 before taking the code, so a repeated call stops at the state test.
   * The code is taken from timeout only when its sequence matches, and is then cleared so it is
   * used once. Everything is checked again after the main-thread test, and the submit also fails
   * if the code key was already used on this page.
   */
  public final void submitOtp(long generation, long sequence) {
    if (cancelled
        || state != 5
        || this.generation != generation
        || this.sequence != sequence
        || loadedAt != generation
        || webView == null) {
      return;
    }
    WebView view = webView;
    state = 6;
    String code = null;
    if (timeout != null && timeout.sequence == sequence) {
      code = timeout.code;
      timeout.code = null;
    }
    if (code == null || Looper.myLooper() != Looper.getMainLooper()) return;
    if (loadedAt != this.generation
        || !matchesPage(view, currentUrl, this.generation, this.sequence)
        || !pathMatches(currentUrl, "/sms-idp/login/start", "/sms-idp/login/verify")
        || state != 6) {
      return;
    }
    String script = buildOtpScript("/sms-idp/login/verify", "otp", code);
    checkAndRun(view, currentUrl, 6, 6, CODE_STATE, script, "submitted");
  }

  public final void resetIfCurrent(String url) {
    if (!cancelled && url != null && url.equals(currentUrl)) {
      reset();
    }
  }

  /**
   * While the flow stays on SMS pages the timeout keeps running, except that reaching the
   * authorize page in state 5 or 6 stops it. Any other URL stops it. For example, state 5 moving
   * to the verify page keeps it running.
   */
  public final void onNavigate(String url) {
    if (cancelled) return;
    if (timeout != null) {
      if (pathMatches(url, "/sms-idp/authorize", "/sms-idp/login/start")
          || pathMatches(url, "/sms-idp/login/verify", "/sms-idp/login/verify")) {
        if ((state == 5 || state == 6) && pathMatches(url, "/sms-idp/authorize", "/sms-idp/authorize")) {
          timeout.stop();
        }
      } else {
        timeout.stop();
      }
    }

    if (ui != null) {
      ui.webView = null;
      ui.prompting = false;
      ui.requestActive = false;
      DialogHolder holder = ui.dialogHolder;
      Dialog shownDialog = (AlertDialog) holder.dialog;
      if (shownDialog != null) {
        holder.dialog = null;
        shownDialog.dismiss();
      }
      Dialog dialog = ui.dialog;
      if (dialog != null) {
        ui.dialog = null;
        dialog.dismiss();
      }
    }
    generation++;
    currentUrl = url;
    int kind = classifyUrl(url);
    boolean external = false;
    if (url != null) {
      Uri uri = Uri.parse(url);
      external =
          "https".equals(uri.getScheme())
              && uri.getPort() == -1
              && ("auth.provider.example".equals(uri.getHost())
                  || "sms-idp.provider.example".equals(uri.getHost()));
    }
    // The auth or SMS hosts set it. Otherwise kind 7 clears it, the app root keeps the previous
    // value, and other known pages set it. So the login page followed by the app root leaves it
    // true, and an unknown URL afterwards clears it.
    externalAuth = external || (kind != 7 && (kind != 2 || externalAuth));
    completedKeys.clear();
    checkpoint = -1L;
    loadedAt = -1L;
    webView = null;
    // On the login page nothing proceeds until LoginClickListener confirms: loginPending is set
    // and stage 1 reported. The exceptions are a user who already declined, which gives stage 9,
    // and a login already under way, which gives stage 7.
    if (classifyUrl(url) == 1) {
      pendingView = null;
      if (userCancelled || loggingIn) {
        setStage(loggingIn ? 7 : 9);
      } else {
        loginPending = true;
        setStage(1);
      }
      return;
    }
    if (userCancelled || state == 8) {
      setStage(9);
      return;
    }
    if (state == 1 || state == 7 || state == 8) {
      setStage(2);
      return;
    }
    int nextStage = state == 5 || state == 6 ? 7 : state == 4 ? 4 : 3;
    setStage(nextStage);
  }

  public final void onPageFinished(final WebView view, final String finishedUrl) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      view.post(new PageFinishedTask(this, view, finishedUrl, 0));
      return;
    }
    if (cancelled || currentUrl == null) return;
    if (!currentUrl.equals(finishedUrl) && !sameHomeUrl(currentUrl, finishedUrl)) return;
    int kind = classifyUrl(finishedUrl);
    if (userCancelled && kind != 2) return;
    if (kind == 1 && loginPending) {
      pendingView = view;
      return;
    }
    if (kind == 3 || kind == 4) return;
    // && binds tighter than ||, so a login page is always polled, and other known pages only when
    // state is not 1.
    if (kind != 7 && state != 1 || kind == 1) {
      if (kind == 2 && state == 1) return;
      if (state == 8 && kind != 1 && kind != 2) return;
      pollPageState(view, finishedUrl, kind, generation, sequence, 0);
      return;
    }
    // Reached for unknown pages, and for known pages while state is 1. The flow aborts unless it
    // is still at stage 2 or already in state 7 or 8.
    if (stage != 2 && state != 7 && state != 8) {
      abort();
    }
  }

  public final void setStage(int stage) {
    this.stage = stage;
    if (listener != null) {
      // The listener gets the generation and sequence in force now, so work it schedules can later
      // check whether they still hold, as CancelIfCurrentTask does.
      listener.onStageChanged(stage, generation, sequence);
    }
  }

  public final void pollPageState(
      final WebView view,
      final String url,
      final int kind,
      final long generation,
      final long sequence,
      final int retries) {
    if (!matchesExpected(view, url, kind, generation, sequence)) return;
    // The script follows kind: 1 gets the login check, 2 the home check, 5 the auth-button check,
    // and any other kind the SMS state script. PageStateCallback receives retries, and a
    // PageCheckTask repeats the poll with one more.
    String script =
        kind == 1
            ? MEDIC_LOGIN_STATE_SCRIPT
            : kind == 2
                ? HOME_STATE_SCRIPT
                : kind == 5 ? EXTERNAL_AUTH_STATE_SCRIPT : STATE_SCRIPT;
    view.evaluateJavascript(
        script, new PageStateCallback(this, view, url, kind, generation, sequence, retries));
  }

  /**
   * reset runs first and sequence is raised after it, which makes every earlier snapshot stale.
   * state returns to 1, and userCancelled is cleared before onNavigate so the login page gets
   * stage 1 rather than 9. onNavigate runs before loadUrl so currentUrl already names the page
   * when it finishes loading.
   */
  public final void retryLogin(WebView view) {
    if (!cancelled && externalAuth) {
      reset();
      sequence++;
      userCancelled = false;
      state = 1;
      startedAt = -1L;
      view.stopLoading();
      onNavigate(MEDIC_LOGIN_URL);
      view.loadUrl(MEDIC_LOGIN_URL);
    }
  }

  /**
   * The key is added last, so a call rejected for any other reason does not use it up. A second
   * call with the same key on the same page returns false, for example two 'code' submissions
   * after one navigation.
   */
  public final boolean runOnce(int expectedState, long generation, long sequence, String key, Runnable task) {
    if (cancelled
        || state != expectedState
        || this.generation != generation
        || this.sequence != sequence
        || !completedKeys.add(key)) {
      return false;
    }
    task.run();
    return true;
  }

  public final boolean checkAndRun(
      WebView view,
      String url,
      int kind,
      int expectedState,
      String key,
      String script,
      String title) {
    long generation = this.generation;
    long sequence = this.sequence;
    return matchesPage(view, url, generation, sequence)
           && classifyUrl(url) == kind
           && runOnce(
               expectedState,
               generation,
               sequence,
               key,
               new StateScriptTask(
                   LoginFlow.this,
                   key,
                   view,
                   script,
                   url,
                   generation,
                   sequence,
                   expectedState,
                   title));
  }
}
