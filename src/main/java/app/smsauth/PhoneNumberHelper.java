/*
 * Static phone-number helpers built on the shared phoneUtil instance. parseNumber validates and
 * formats user input for ConfirmClickListener. countryFromNumber and detectCountry pick a default
 * country for PhoneNumberDialog. normalizeRegion gates every region through phoneUtil's supported
 * regions and returns null for anything outside them.
 */
package app.smsauth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

public abstract class PhoneNumberHelper {
	public static final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

	public static String parseNumber(String rawNumber, String preferredRegion) {
		if (rawNumber == null) return null;
		String trimmed = rawNumber.trim();
		// Allows only digits, spaces, parentheses and hyphens, with an optional leading +. For
		// example, "+1 (555) 010-0000" passes, while "555-abc" returns null.
		if (trimmed.isEmpty() || !trimmed.matches("\\+?[\\p{Nd} ()-]+")) return null;
		String region = normalizeRegion(preferredRegion);
		// A number without a leading + needs a supported region to be read against.
		if (!trimmed.startsWith("+") && region == null) return null;

		try {
			PhoneNumberUtil util = phoneUtil;
			String defaultRegion = (region == null) ? "ZZ" : region;
			Phonenumber.PhoneNumber parsed = util.parse(trimmed, defaultRegion);
			String resolvedRegion = util.getRegionCodeForNumber(parsed);
			int countryCode = parsed.getCountryCode();
			// A number that fits no region has no metadata.
			if (resolvedRegion == null) return null;

			// Unless the resolved region is "001", its own country code must equal the parsed one;
			// otherwise the result is null.
			if (!"001".equals(resolvedRegion)) {
				int regionCountryCode = util.getCountryCodeForRegion(resolvedRegion);
				if (regionCountryCode == 0) {
					throw new IllegalArgumentException("Invalid region code: " + resolvedRegion);
				}
				if (countryCode != regionCountryCode) return null;
			}

			if (util.getNumberType(parsed) == PhoneNumberUtil.PhoneNumberType.UNKNOWN) return null;
			// Returns the parsed number in E164; a parse failure falls through to null.
			return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
		} catch (NumberParseException parseFailure) {
		}
		return null;
	}

	public static String countryFromNumber(String rawNumber) {
		if (rawNumber == null) return null;
		String trimmed = rawNumber.trim();
		// Only +-prefixed numbers are read without a region, so any other number gives null.
		if (!trimmed.startsWith("+")) return null;

		String region;
		try {
			PhoneNumberUtil util = phoneUtil;
			Phonenumber.PhoneNumber parsed = util.parse(rawNumber, "ZZ");
			region = util.getRegionCodeForNumber(parsed);
		} catch (NumberParseException parseFailure) {
			return null;
		}
		return normalizeRegion(region);
	}

	public static String detectCountry(EmbeddedBrowserActivity activity) {
		String simCountryIso = null;
		// Each source is read only when the device has that telephony feature. A SecurityException
		// or UnsupportedOperationException leaves it null.
		if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION)) {
			TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null) {
				try {
					simCountryIso = telephony.getSimCountryIso();
				} catch (SecurityException | UnsupportedOperationException e) {
				}
			}
		}

		String networkCountryIso = null;
		if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_RADIO_ACCESS)) {
			TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null) {
				try {
					networkCountryIso = telephony.getNetworkCountryIso();
				} catch (SecurityException | UnsupportedOperationException e) {
				}
			}
		}

		String deviceCountry = Locale.getDefault().getCountry();

		// The first supported candidate wins, in the order SIM, network, locale. For example, a
		// null SIM value and network "gb" give "GB", provided GB is in the supported set.
		String[] candidates = { simCountryIso, networkCountryIso, deviceCountry };
		for (String candidate : candidates) {
			String resolved = normalizeRegion(candidate);
			if (resolved != null) return resolved;
		}
		return null;
	}

	public static String normalizeRegion(String region) {
		if (region == null) return null;
		// Upper-cases with Locale.ROOT, so locale rules such as the Turkish dotless i cannot alter
		// the code.
		String upper = region.trim().toUpperCase(Locale.ROOT);
		Set<String> supported = phoneUtil.getSupportedRegions();
		Set<String> unmodifiable = Collections.unmodifiableSet(supported);
		if (unmodifiable.contains(upper)) return upper;
		return null;
	}
}
