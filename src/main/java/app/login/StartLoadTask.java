/*
 * Hands a page's view and two snapshot values to the login UI, then sends a client request. The
 * request's success and its failure each get their own LoginResultHandler bound to the activity.
 */
package app.login;

import android.webkit.WebView;

import app.client.ClientRequest;
import app.view.ScriptTask;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

public final class StartLoadTask implements Runnable {
  public final LoginFlow owner;
  public final WebView view;
  public final long startTime;
  public final long endTime;

  public StartLoadTask(LoginFlow owner, WebView view, long startTime, long endTime) {
    this.owner = owner;
    this.view = view;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  public final void run() {
    final LoginUi ui = owner.ui;
    final EmbeddedBrowserActivity activity = ui.activity;
    ui.webView = view;
    ui.startTime = startTime;
    ui.endTime = endTime;
    ui.requestActive = true;
    // When the UI is already marked failed, the message is shown at once and no request is sent.
    if (ui.failed) {
      ui.showMessage(2131624036, null);
      return;
    }

    try {
      final ScriptTask task = ui.client.send(new ClientRequest(0));
      task.addSuccessListener(activity, new LoginResultHandler(ui, startTime, endTime));
      task.addFailureListener(activity, new LoginResultHandler(ui, startTime, endTime));
    } catch (RuntimeException | LinkageError e) {
      if (!ui.shouldReportError()) return;
      ui.showMessage(2131624036, null);
    }
  }
}
