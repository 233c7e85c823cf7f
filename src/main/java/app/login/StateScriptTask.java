/*
 * Records the login flow's progress for a page state, then runs a script in that page and hands
 * the result, with all captured context, to ScriptResultHandler. LoginFlow.checkAndRun builds this
 * task, passing its once-only key as stateName and its title argument as detail.
 */
package app.login;

import android.webkit.WebView;

public final class StateScriptTask implements Runnable {
  public final LoginFlow owner;
  public final String stateName;
  public final String detail;
  public final WebView view;
  public final String script;
  public final String url;
  public final long startTime;
  public final long endTime;
  public final int step;

  public StateScriptTask(
      LoginFlow owner,
      String stateName,
      WebView view,
      String script,
      String url,
      long startTime,
      long endTime,
      int step,
      String detail) {
    this.owner = owner;
    this.stateName = stateName;
    this.view = view;
    this.script = script;
    this.url = url;
    this.startTime = startTime;
    this.endTime = endTime;
    this.step = step;
    this.detail = detail;
  }

  @Override
  public final void run() {
    final LoginFlow owner = this.owner;
    final String stateName = this.stateName;
    // The stage is set before the script is evaluated, so the listener learns it first. For
    // example, "code" records codeEntered and reports stage 7, while any unknown name reports
    // stage 3.
    if ("phone".equals(stateName)) {
      owner.phoneEntered = true;
      owner.setStage(4);
    } else if ("code".equals(stateName)) {
      owner.codeEntered = true;
      owner.setStage(7);
    } else {
      owner.setStage(3);
    }

    final WebView view = this.view;
    view.evaluateJavascript(
        script,
        new ScriptResultHandler(
            owner, view, url, startTime, endTime, step, detail, stateName));
  }
}
