/*
 * Pairs a region code with a country name and a label, both rendered in displayLocale.
 */
package app.smsauth;

import p0.LocaleFormatter;

import java.util.Locale;

public final class LocaleItem
{
	public final String regionCode;
	public final String countryName;
	public final String label;

	public LocaleItem(String regionCode, Locale displayLocale)
	{
		this.regionCode = regionCode;
		// Prefixing "und-" parses the code as a region under an undetermined language, so "KE"
		// becomes "und-KE", whose display country in an English displayLocale is Kenya.
		this.countryName = Locale.forLanguageTag("und-" + regionCode).getDisplayCountry(displayLocale);
		this.label = LocaleFormatter.displayName(regionCode, displayLocale);
	}

	@Override
	public final String toString()
	{
		return this.label;
	}
}
