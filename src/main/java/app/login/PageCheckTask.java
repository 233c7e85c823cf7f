/*
 * Retries a page-state poll by calling pollPageState again with the captured view, url and kind,
 * and with retries raised by one. startTime and endTime fill the generation and sequence
 * parameters, so the retry is ignored once the flow has navigated, reset or restarted.
 */
package app.login;

import android.webkit.WebView;

public final class PageCheckTask implements Runnable {
  public final LoginFlow owner;
  public final WebView view;
  public final String url;
  public final int step;
  public final long startTime;
  public final long endTime;
  public final int retries;

  public PageCheckTask(
      LoginFlow owner,
      WebView view,
      String url,
      int page,
      long startTime,
      long endTime,
      int retries) {
    this.owner = owner;
    this.view = view;
    this.url = url;
    this.step = page;
    this.startTime = startTime;
    this.endTime = endTime;
    this.retries = retries;
  }

  @Override
  public final void run() {
    owner.pollPageState(view, url, step, startTime, endTime, retries + 1);
  }
}
