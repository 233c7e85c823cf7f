/*
 * Click handler with three actions chosen by kind: 0 declines a pending login, 1 resets an open
 * controller's flow, and any other kind retries through the UI's flow. Declining sets
 * userCancelled before reset, and reset leaves it set, so later pages report stage 9 until
 * retryLogin clears it.
 */
package app.login;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
  public final int kind;
  public final Object target;

  public ButtonClickListener(int i, Object target) {
    this.kind = i;
    this.target = target;
  }

  @Override
  public final void onClick(View dialogView) {
    switch (kind) {
      case 0:
        {
          LoginFlow login = (LoginFlow) target;
          if (!login.cancelled && login.loginPending) {
            login.userCancelled = true;
            login.loginPending = false;
            login.pendingView = null;
            login.reset();
          }
          break;
        }
      case 1:
        {
          final LoginController controller = (LoginController) target;
          if (!controller.closed) controller.flow.reset();
          break;
        }
      default:
        {
          LoginUi ui = (LoginUi) target;
          ui.flow.retryLogin(ui.webView);
        }
    }
  }
}
