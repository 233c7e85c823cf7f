/*
 * Click handler where kind 0 restarts the login and any other kind confirms a pending login on the
 * login page. Confirming clears loginPending, sets loggingIn and reports stage 3. If
 * onPageFinished had parked the page, the finish is replayed with this listener's view, so polling
 * starts now that the login is no longer pending.
 */
package app.login;

import android.view.View;
import android.webkit.WebView;

public final class LoginClickListener implements View.OnClickListener {
  public final int kind;
  public final LoginFlow login;
  public final WebView view;

  public LoginClickListener(LoginFlow login, WebView webView, int kind) {
    this.kind = kind;
    this.login = login;
    this.view = webView;
  }

  @Override
  public final void onClick(View dialogView) {
    switch (kind) {
      case 0:
        login.retryLogin(view);
        return;

      default:
        {
          LoginFlow loginFlow = login;
          if (loginFlow.cancelled
              || !loginFlow.loginPending
              || LoginFlow.classifyUrl(loginFlow.currentUrl) != 1) {
            return;
          }
          loginFlow.loginPending = false;
          loginFlow.loggingIn = true;
          loginFlow.setStage(3);
          if (loginFlow.pendingView != null) {
            loginFlow.onPageFinished(view, loginFlow.currentUrl);
          }
        }
    }
  }
}
