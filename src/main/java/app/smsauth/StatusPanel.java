/*
 * Drives the activity's login status overlay from LoginFlowController state changes: a progress
 * view with a message, retry and secondary buttons, and focus and accessibility handling. The
 * constructor wires the buttons, registers itself as the controller's listener and renders the
 * current state at once. Each onStateChanged bumps sequence, so HideTimeoutTask and
 * VisualStateTask runs queued earlier can tell they are stale. close() detaches from the
 * controller and bumps sequence once more, so nothing queued can act afterwards.
 */
package app.smsauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import app.callbacks.TimeoutAction;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

public final class StatusPanel {
	public final EmbeddedBrowserActivity activity;
	public final LoginFlowController controller;
	public final WebView webView;
	public final View progressView;
	public final View retryView;
	public final TextView messageView;
	public final View secondaryView;
	public final Handler handler;
	public final TimeoutAction timeoutRunnable;
	/**
	 * Incremented on every accepted state change and on close. Queued tasks compare their captured
	 * copy against it.
	 */
	public long sequence;
	/**
	 * The WebView's importantForAccessibility value, saved when the progress view appears and
	 * restored when it is hidden.
	 */
	public int savedAccessibility;
	/**
	 * True while timeoutRunnable is posted, so showMessage schedules it once rather than once per
	 * message.
	 */
	public boolean timerActive;
	public boolean closed;

	public StatusPanel(EmbeddedBrowserActivity activity, WebView webView, LoginFlowController controller) {
		this.handler = new Handler(Looper.getMainLooper());
		this.activity = activity;
		this.webView = webView;
		this.controller = controller;
		this.progressView = activity.findViewById(2131230840);
		this.retryView = activity.findViewById(2131230842);
		this.retryView.setOnClickListener(new PanelClickListener(controller, webView, 0));
		this.messageView = activity.findViewById(2131230843);
		this.secondaryView = activity.findViewById(2131230835);
		activity.findViewById(2131230834).setOnClickListener(new PanelClickListener(controller, webView, 1));
		activity.findViewById(2131230836).setOnClickListener(new ViewClickRouter(1, controller));
		activity.findViewById(2131230839).setOnClickListener(new ViewClickRouter(2, this));
		this.timeoutRunnable = new TimeoutAction(1, this, activity);
		// Registering before the first render means later controller changes reach this panel. The
		// call below shows whatever state the controller is already in.
		controller.listener = this;
		onStateChanged(controller.reportedState, controller.sessionId, controller.navigationId);
	}

	public final void close() {
		closed = true;
		// Bumping sequence makes any pending HideTimeoutTask or VisualStateTask skip its hide.
		sequence += 1L;
		controller.listener = null;
		retryView.setVisibility(View.GONE);
		secondaryView.setVisibility(View.GONE);
		hideProgress();
	}

	public final void hideProgress() {
		// Cancels the pending timeout whether or not the progress view is showing.
		handler.removeCallbacks(timeoutRunnable);
		timerActive = false;
		if (isProgressVisible()) {
			progressView.clearFocus();
			progressView.setVisibility(View.GONE);
			// Restores the value saved by showMessage. This happens only when the view was
			// visible, because savedAccessibility is set only then.
			webView.setImportantForAccessibility(savedAccessibility);
		}
	}

	public final boolean isProgressVisible() {
		if (progressView.getVisibility() != View.VISIBLE) return false;
		return true;
	}

	public final void onStateChanged(int newState, long sessionId, long navigationId) {
		if (closed) return;
		// Events stamped with an older session or navigation are dropped.
		if (sessionId != controller.sessionId || navigationId != controller.navigationId) return;
		retryView.setVisibility(controller.pendingRestart ? View.VISIBLE : View.GONE);
		secondaryView.setVisibility(controller.pendingRestart ? View.VISIBLE : View.GONE);
		long seq = sequence + 1L;
		sequence = seq;
		// The reported state's ordinal, newState - 1, selects the message and which buttons show.
		// Values not listed below just hide the progress view.
		switch (newState - 1) {
			case 2: showMessage(2131624028); break;
			case 3: showMessage(2131624030); break;
			// Keeps the message up with no timer and moves focus to the button wired to reset the
			// controller.
			case 9: {
				showMessage(2131624029);
				activity.findViewById(2131230841).setVisibility(View.GONE);
				handler.removeCallbacks(timeoutRunnable);
				timerActive = false;
				activity.findViewById(2131230839).requestFocus();
				break;
			}
			// Stops the timer, swaps which views are shown, and focuses the button wired to
			// PanelClickListener kind 1.
			case 0: {
				showMessage(2131624025);
				handler.removeCallbacks(timeoutRunnable);
				timerActive = false;
				activity.findViewById(2131230841).setVisibility(View.GONE);
				activity.findViewById(2131230839).setVisibility(View.GONE);
				activity.findViewById(2131230837).setVisibility(View.VISIBLE);
				activity.findViewById(2131230834).requestFocus();
				break;
			}
			case 6: showMessage(2131624032); break;
			// Shows a message, then hides it after 2 seconds. The captured seq lets
			// HideTimeoutTask skip if another state change lands first.
			case 10: {
				showMessage(2131624034);
				activity.findViewById(2131230841).setVisibility(View.GONE);
				handler.removeCallbacks(timeoutRunnable);
				timerActive = false;
				handler.postDelayed(new HideTimeoutTask(this, seq), 2000L);
				break;
			}
			case 4:
			case 5:
			case 7: {
				// If progress is showing, it is hidden only after the WebView has drawn its
				// current content, using seq as the callback id. If nothing is showing, there is
				// nothing to hide.
				if (!isProgressVisible()) break;
				VisualStateTask vsTask = new VisualStateTask(this, seq, sessionId, navigationId);
				VisualStateListener callback = new VisualStateListener(vsTask);
				webView.postVisualStateCallback(seq, callback);
				break;
			}
			default: hideProgress(); break;
		}
	}

	public final void showMessage(int messageRes) {
		EmbeddedBrowserActivity a = activity;
		a.findViewById(2131230841).setVisibility(View.VISIBLE);
		a.findViewById(2131230839).setVisibility(View.VISIBLE);
		a.findViewById(2131230837).setVisibility(View.GONE);
		// Runs on first show only: saves the WebView's accessibility setting and hides it and its
		// descendants from accessibility services, dismisses the soft keyboard and moves focus to
		// the overlay. Repeat calls only update the text.
		if (!isProgressVisible()) {
			savedAccessibility = webView.getImportantForAccessibility();
			webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			progressView.setVisibility(View.VISIBLE);
			View currentFocus = a.getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && currentFocus != null) {
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
			progressView.requestFocus();
		}
		String newText = a.getString(messageRes);
		// The text is set only when it differs, so repeated calls with the same message leave the
		// view untouched.
		if (!newText.contentEquals(messageView.getText())) {
			messageView.setText(messageRes);
		}
		// Starts the 30-second timeout on the first message. Later messages don't restart it, so
		// the timeout runs from when progress first appeared until hideProgress or states 9, 0 or
		// 10 clear timerActive.
		if (!timerActive) {
			timerActive = true;
			handler.postDelayed(timeoutRunnable, 30000L);
		}
	}
}
