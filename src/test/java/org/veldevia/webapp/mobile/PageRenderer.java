package org.veldevia.webapp.mobile;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayDeque;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The renderer's part of a WebView under Robolectric: reports each load to the WebViewClient as
 * started and finished, keeps each script the app evaluates until the test answers it as the page
 * would, and reports each requested frame as drawn.
 */
@Implements(WebView.class)
public class PageRenderer extends ShadowWebView {
	@RealObject WebView webView;
	final ArrayDeque<String> scripts = new ArrayDeque<>();
	final ArrayDeque<ValueCallback<String>> callbacks = new ArrayDeque<>();

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		new Handler(Looper.getMainLooper()).post(() -> {
			getWebViewClient().onPageStarted(webView, url, null);
			getWebViewClient().onPageFinished(webView, url);
		});
	}

	@Implementation
	protected void evaluateJavascript(String script, ValueCallback<String> callback) {
		scripts.add(script);
		callbacks.add(callback);
	}

	@Implementation
	protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(requestId));
	}

	/** The oldest script still waiting for its answer. */
	public String pendingScript() {
		return scripts.peek();
	}

	/** Answers the oldest waiting script with the JSON text of the value; returns that script. */
	public String answer(String value) {
		String script = scripts.remove();
		callbacks.remove().onReceiveValue(value == null ? "null" : JSONObject.quote(value));
		return script;
	}

	/** The page goes to the URL, as a click or a redirect takes it there. */
	public void navigate(String url) {
		webView.loadUrl(url);
		Browser.idle();
	}
}
