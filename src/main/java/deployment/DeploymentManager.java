/*
 * Looks up country deployments in the configured list; the activity that creates it sets both
 * fields.
 */
package deployment;

import android.content.SharedPreferences;

import app.smsauth.ProviderConfig;

import config.CountryConfig;

import java.util.Locale;

import p0.LocaleFormatter;

public final class DeploymentManager {
	public CountryConfig countryConfig;
	/**
	 * Holds the saved country under "fairvoice-deployment-country".
	 */
	public SharedPreferences preferences;

	/**
	 * The deployment configured for the code, or null for a null or unconfigured code.
	 */
	public ProviderConfig findDeployment(String code) {
		return code == null ? null : countryConfig.countries.get(code);
	}

	/**
	 * The country's name in the device language.
	 */
	public static String displayName(String code) {
		return LocaleFormatter.displayName(code, Locale.getDefault());
	}
}
