/*
 * Pairs a language tag with a country name and a label, both rendered in displayLocale.
 */
package app.smsauth;

import p0.LocaleFormatter;

import java.util.Locale;

public final class LocaleItem
{
	public final String languageTag;
	public final String countryName;
	public final String label;

	public LocaleItem(String languageTag, Locale displayLocale)
	{
		this.languageTag = languageTag;
		// Prefixing "und-" parses the tag as a region under an undetermined language, so "KE"
		// becomes "und-KE", whose display country in an English displayLocale is Kenya.
		this.countryName = Locale.forLanguageTag("und-" + languageTag).getDisplayCountry(displayLocale);
		this.label = LocaleFormatter.displayName(languageTag, displayLocale);
	}

	@Override
	public final String toString()
	{
		return this.label;
	}
}
