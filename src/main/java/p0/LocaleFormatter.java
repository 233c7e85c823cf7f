/*
 * The phone dialog's country picker holder, and the country names it shows.
 */
package p0;

import android.app.AlertDialog;

import java.util.Locale;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

public final class LocaleFormatter {
	public EmbeddedBrowserActivity activity;
	/**
	 * The open country picker, or null.
	 */
	public AlertDialog dialog;

	/**
	 * The region's country name in the given locale, e.g. "KE" in English gives Kenya.
	 */
	public static String displayName(String region, Locale locale) {
		return new Locale("", region).getDisplayCountry(locale);
	}
}
