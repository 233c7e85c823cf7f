/*
 * Adapts WebView's visual-state callback to a VisualStateTask, running it when the requested frame
 * is ready; requestId is not used.
 */
package app.smsauth;

import android.webkit.WebView;

public final class VisualStateListener extends WebView.VisualStateCallback {
	public final VisualStateTask task;

	public VisualStateListener(VisualStateTask task) {
		this.task = task;
	}

	public final void onComplete(long requestId) {
		task.run();
	}
}
