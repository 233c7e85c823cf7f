/*
 * Builds a read-only diagnostics screen that lists Android system details and page measurements
 * sent from JavaScript. onCreate parses the intent's JSON text into deviceInfo, and it must do so
 * before any rows are added, because getInfoValue reads that field. Each addRow call appends a
 * bold label and a selectable value to the content layout. Missing values show a shared
 * placeholder.
 */
package org.veldevia.webapp.mobile;

import support.ViewHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows device, Android, WebView and page information passed in from JavaScript.
 */
public class DeviceInformationActivity extends Activity {

	/**
	 * Holds the parsed JavaScript values, and is always a JSONObject, even when parsing fails.
	 */
	public JSONObject deviceInfo = new JSONObject();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_information_activity);

		ViewHelper.configure(findViewById(R.id.device_information_container));

		Intent intent = getIntent();
		String rawValues = intent.getStringExtra("javascriptValues");

		// Wrapping the text in brackets lets getString(0) decode a quoted JSON string, such as
		// "\"{\\\"a\\\":1}\"", into its plain text before that text is parsed as an object.
		try {
			// The extra may be absent, or may be the literal text "null". Both cases give an empty
			// object.
			if(rawValues == null || "null".equals(rawValues)) {
				deviceInfo = new JSONObject();
			} else {
				// in case of failure to parse the JSON this will trigger the catch-branch
				deviceInfo = new JSONObject(new JSONArray("[" + rawValues + "]").getString(0));
			}
		} catch (JSONException ex) {
			Log.w("VeldeVia", "Unable to parse device information from JavaScript", ex);
			// After a parse failure, every JavaScript-sourced row shows the not-available text,
			// while the system rows still appear.
			deviceInfo = new JSONObject();
		}

		// ── Android system data ─────────────────────────────────────
		addRow(R.string.debug_information_device, capitalise(Build.MANUFACTURER) + " "
				+ Build.MODEL);
		addRow(R.string.debug_information_android, Build.VERSION.RELEASE
				+ " / API " + Build.VERSION.SDK_INT);
		addRow(R.string.debug_information_build, Build.DISPLAY);
		// WebView.getCurrentWebViewPackage exists only from API 26, so on older devices both
		// WebView rows fall back to the placeholder.
		PackageInfo webViewPkg = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				WebView.getCurrentWebViewPackage() : null;
		addRow(R.string.debug_information_webview_package,
				webViewPkg != null ? webViewPkg.packageName : null);
		addRow(R.string.debug_information_webview_version,
				webViewPkg != null ? webViewPkg.versionName : null);

		// ── Values reported by JavaScript ────────────────────────────────────
		addRow(R.string.debug_information_user_agent, getInfoValue("userAgent"));
		String viewportWidth = getInfoValue("viewportWidth");
		String viewportHeight = getInfoValue("viewportHeight");
		// The viewport row is filled only when both dimensions are present, for example "360 x
		// 640". Otherwise it shows the placeholder.
		addRow(R.string.debug_information_viewport,
				viewportWidth != null && viewportHeight != null
						? viewportWidth + " x " + viewportHeight
						: null);
		addRow(R.string.debug_information_device_pixel_ratio, getInfoValue("devicePixelRatio"));
		addRow(R.string.debug_information_inner_width, getInfoValue("innerWidth"));
		addRow(R.string.debug_information_inner_height, getInfoValue("innerHeight"));
		addRow(R.string.debug_information_document_scroll_height, getInfoValue("documentScrollHeight"));
		addRow(R.string.debug_information_body_scroll_height, getInfoValue("bodyScrollHeight"));
		addRow(R.string.debug_information_item_content_client_height, getInfoValue("itemContentClientHeight"));
		addRow(R.string.debug_information_item_content_scroll_height, getInfoValue("itemContentScrollHeight"));
		addRow(R.string.debug_information_item_content_scroll_top, getInfoValue("itemContentScrollTop"));
		addRow(R.string.debug_information_item_content_overflow_y, getInfoValue("itemContentOverflowY"));
		addRow(R.string.debug_information_element_at_touch_point, getInfoValue("elementAtTouchPoint"));
	}

	private String capitalise(String s) {
		// The guard prevents substring(0, 1) from failing on empty text. For example, "samsung"
		// becomes "Samsung".
		if (s.isEmpty()) return s;
		return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
	}

	public final String getInfoValue(String key) {
		Object value = deviceInfo.opt(key);
		// Missing keys and JSON null both map to null. Other values are turned into text, so the
		// number 2.5 becomes "2.5".
		return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
	}

	public final void addRow(int labelResourceId, String value) {
		// Rows are appended in call order, so the order of calls in onCreate is the order on
		// screen.
		LinearLayout content = findViewById(R.id.device_information_content);

		TextView label = new TextView(this);
		label.setText(labelResourceId);
		label.setTextSize(14f);
		label.setTypeface(label.getTypeface(), android.graphics.Typeface.BOLD);
		content.addView(label);

		TextView valueView = new TextView(this);
		// Null and empty values both show the not-available string.
		String displayValue = value == null || value.isEmpty() ? getString(R.string.debug_information_not_available) : value;
		valueView.setText(displayValue);
		valueView.setTextIsSelectable(true);
		valueView.setTextSize(16f);
		valueView.setPadding(0, 4, 0, 24);
		content.addView(valueView);
	}
}
