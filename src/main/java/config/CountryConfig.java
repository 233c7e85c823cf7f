/*
 * The configured country deployments, read in order from the deployment_* string arrays in res:
 * one entry per index across the four arrays, each validated by ProviderConfig.
 */
package config;

import android.content.res.Resources;

import app.smsauth.ProviderConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.veldevia.webapp.mobile.R;

public final class CountryConfig {
	/**
	 * Normalized country code to deployment, in the order the resources list them.
	 */
	public final Map<String, ProviderConfig> countries = new LinkedHashMap<>();

	public static CountryConfig fromResources(Resources resources) {
		String[] codes = resources.getStringArray(R.array.deployment_countries);
		String[] origins = resources.getStringArray(R.array.deployment_origins);
		String[] smsOrigins = resources.getStringArray(R.array.deployment_sms_origins);
		String[] providerNames = resources.getStringArray(R.array.deployment_provider_names);
		CountryConfig config = new CountryConfig();
		for(int i = 0; i < codes.length; i++) {
			ProviderConfig deployment = new ProviderConfig(codes[i], origins[i], smsOrigins[i], providerNames[i]);
			config.countries.put(deployment.country, deployment);
		}
		return config;
	}

	public ProviderConfig require(String code) {
		ProviderConfig deployment = countries.get(code);
		if(deployment == null) throw new IllegalArgumentException("No deployment for country " + code);
		return deployment;
	}
}
