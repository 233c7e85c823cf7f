/*
 * A preference source whose URL is stored under the "app-url" key. It reports the URL valid when
 * ServerUrl validation passes.
 */
package app.smsauth;

import android.content.SharedPreferences;

public final class AppUrlPreference
		extends PreferenceSource {

	public final Boolean enabled;

	public AppUrlPreference(SharedPreferences preferences, Boolean b) {
		super(preferences);

		enabled = b;
	}

	/**
	 * Unboxes the stored flag, so a null Boolean from the constructor throws NullPointerException
	 * here.
	 */
	@Override public boolean isEnabled() { return enabled; }
	@Override public boolean isSupported() { return true; }
	@Override public String getUrl() { return preferences.getString("app-url", null); }
	@Override public boolean isValid() {
		ServerUrl serverUrl = new ServerUrl(getUrl());
		try {
			serverUrl.validate();
			return true;
		} catch (ListWrapper e) {
			return false;
		}
	}

	@Override public void write(SharedPreferences.Editor editor, ServerUrl serverUrl) {
		editor.putString("app-url", serverUrl.url);
	}
}
