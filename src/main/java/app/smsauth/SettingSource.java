/*
 * A PreferenceSource that is never persisted: isPersistent() is false and save() writes nothing.
 * It is built either from a plain key or from a ProviderConfig whose origin becomes the key. When
 * a fallback is set, a URL the fallback does not allow as a redirect resolves to the fallback
 * origin. Every other case is left to the base class.
 */
package app.smsauth;

import android.content.SharedPreferences;
import android.net.Uri;

public final class SettingSource extends PreferenceSource {
	public final String key;
	public final ProviderConfig fallback;

	public SettingSource(SharedPreferences preferences, String key) {
		super(preferences);
		this.key = key;
		fallback = null;
	}

	public SettingSource(SharedPreferences preferences, ProviderConfig fallback) {
		super(preferences);
		key = fallback.origin;
		this.fallback = fallback;
	}

	@Override public final boolean isPersistent() { return false; }
	@Override public final boolean hasKey() { return key != null; }
	@Override public final String getKey() { return key; }
	@Override public final ProviderConfig getFallback() { return fallback; }
	@Override public final void save(SharedPreferences.Editor editor, ServerUrl value) { }

	@Override public final String resolveValue(Uri url) {
		ProviderConfig fallback = this.fallback;
		// A null url skips the redirect check and goes straight to the base lookup.
		if (fallback != null && url != null && !fallback.isAllowedRedirect(url)) return fallback.origin;
		return super.resolveValue(url);
	}
}
