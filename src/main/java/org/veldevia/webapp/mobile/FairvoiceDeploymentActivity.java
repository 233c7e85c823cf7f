/*
 * Lets the user choose a country deployment from the configured list and opens the chosen
 * deployment's login page. onCreate builds a DeploymentManager from app resources and private
 * preferences. It then picks a starting country: first a restored draft, then the saved
 * deployment, then a guess from telephony and locale. Finally it adds one radio button per
 * configured country. selectedCountry is the shared draft state: refreshCountryLabel shows it and
 * onSaveInstanceState keeps it across recreation. Back press ignores the draft and goes by the
 * saved preference alone.
 */
package org.veldevia.webapp.mobile;

import app.smsauth.CountryRadioListener;
import app.smsauth.DeploymentClickListener;
import app.smsauth.ProviderConfig;

import config.CountryConfig;

import deployment.DeploymentManager;
import deployment.PreferenceNames;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Set;

public class FairvoiceDeploymentActivity extends Activity {

	public static final int DEFAULT_VALUE = 0;

	public DeploymentManager deploymentManager;
	/**
	 * Current draft choice. It is null when nothing is chosen or the code has no deployment.
	 * refreshCountryLabel displays it and onSaveInstanceState preserves it.
	 */
	public String selectedCountry;

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CountryConfig countryConfig = CountryConfig.fromResources(getResources());
		SharedPreferences preferences = getSharedPreferences(PreferenceNames.class.getName(), MODE_PRIVATE);
		deploymentManager = new DeploymentManager();
		deploymentManager.countryConfig = countryConfig;
		deploymentManager.preferences = preferences;
		// With no configured countries the activity finishes before any layout is set, so nothing
		// is shown.
		if(deploymentManager.countryConfig.countries.keySet().isEmpty()) {
			finish();
			return;
		}

		ProviderConfig currentDeployment = null;
		try {
			currentDeployment = deploymentManager.findDeployment(
					deploymentManager.preferences.getString("fairvoice-deployment-country", null));
		} catch(ClassCastException e) {
			//- stored value is not a String: treat as no saved deployment
		}

		String initialCountry;
		// A restored draft always wins, even when it is null, so recreation never triggers a fresh
		// guess.
		if(savedInstanceState != null) {
			initialCountry = savedInstanceState.getString("deployment-draft-country");
		} else if(currentDeployment != null) {
			initialCountry = currentDeployment.country;
		} else {
			//- Guess the country from network, SIM and locale; only accept it
			//- when a single SIM is present and all known sources agree.
			TelephonyManager telephony = null;
			try {
				telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			} catch(RuntimeException e) {
				// no telephony available
			}
			boolean multiSim;
			String networkCountry;
			String simCountry;
			if(telephony != null) {
				// Starts true so that a failed modem-count query counts as multi-SIM and disables
				// guessing.
				multiSim = true;
				try {
					int modemCount;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						modemCount = telephony.getActiveModemCount();
					} else {
						modemCount = telephony.getPhoneCount();
					}
					// Only a count of 0 or 1 is single-SIM. Negative or larger counts keep
					// guessing off.
					if(modemCount <= 1 && modemCount >= 0) {
						multiSim = false;
					}
				} catch(RuntimeException e) {
					// modem count unknown: treated as multi-SIM
				}
				try {
					// In airplane mode the network country is ignored. A missing setting defaults
					// to 0, meaning not in airplane mode.
					if(Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0) {
						networkCountry = telephony.getNetworkCountryIso();
					} else {
						networkCountry = null;
					}
				} catch(RuntimeException e) {
					networkCountry = null;
				}
				simCountry = null;
				try {
					simCountry = telephony.getSimCountryIso();
				} catch(RuntimeException e) {
					// SIM country unavailable
				}
			} else {
				simCountry = null;
				networkCountry = null;
				// Without telephony the device is not treated as multi-SIM, so the locale alone
				// can still decide.
				multiSim = false;
			}
			Set<String> countries = deploymentManager.countryConfig.countries.keySet();
			String localeCountry = Locale.getDefault().getCountry();
			initialCountry = null;
			if(!multiSim) {
				String[] candidates = { networkCountry, simCountry, localeCountry };
				// Every non-blank source must name the same configured code. For example, network
				// "fr", SIM "" and locale "FR" with FR configured gives FR. If the locale were
				// "BE", or FR were not configured, the result would be null.
				for(String candidate : candidates) {
					if(candidate == null || candidate.trim().isEmpty()) continue;
					String code = candidate.trim().toUpperCase(Locale.ROOT);
					if(!countries.contains(code) || (initialCountry != null && !initialCountry.equals(code))) {
						initialCountry = null;
						break;
					}
					if(initialCountry == null) initialCountry = code;
				}
			}
		}

		selectedCountry = initialCountry;
		// Rechecked because a restored or guessed code may not map to a deployment.
		if(deploymentManager.findDeployment(selectedCountry) == null)
			selectedCountry = null;

		setContentView(R.layout.activity_deployment);
		RadioGroup deploymentForm = findViewById(R.id.deployment_form);
		//- RadioButtons' "checked" state is not restored by the views
		//- themselves: it is set below from the draft country saved in
		//- onSaveInstanceState().
		deploymentForm.setSaveEnabled(false);
		for(String countryCode : deploymentManager.countryConfig.countries.keySet()) {
			RadioButton r = new RadioButton(this);
			// Each button needs a unique id so the RadioGroup can track which one is checked.
			r.setId(View.generateViewId());
			r.setSaveEnabled(false);
			r.setTag(countryCode);
			r.setText(DeploymentManager.displayName(countryCode));
			deploymentForm.addView(r);
			// Checked only after addView, so the group registers the checked child.
			r.setChecked(countryCode.equals(selectedCountry));
		}
		// Attached after the loop, so the initial checks above do not reach the listener.
		deploymentForm.setOnCheckedChangeListener(new CountryRadioListener(this));
		findViewById(R.id.btn_deployment_save).setOnClickListener(new DeploymentClickListener(this, 0));
		findViewById(R.id.btn_deployment_cancel).setOnClickListener(new DeploymentClickListener(this, 1));
		// Sets the label and save-button state for the starting selection.
		refreshCountryLabel();
	}

	@Override public final void onSaveInstanceState(Bundle outState) {
		// A null draft is saved too, and onCreate then keeps null instead of guessing.
		outState.putString("deployment-draft-country", selectedCountry);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows a generic prompt, or the country name and URL. Save is enabled only when the selection
	 * resolves to a deployment.
	 */
	public final void refreshCountryLabel() {
		ProviderConfig deployment = deploymentManager.findDeployment(selectedCountry);
		TextView label = findViewById(R.id.deployment_country_label);
		label.setText(deployment == null
				? getString(R.string.deployment_country_label)
				: getString(R.string.deployment_country_selected,
						DeploymentManager.displayName(deployment.country),
						deployment.origin));
		findViewById(R.id.btn_deployment_save).setEnabled(deployment != null);
	}

	@Override public final void onBackPressed() {
		ProviderConfig deployment = null;
		try {
			deployment = deploymentManager.findDeployment(
					deploymentManager.preferences.getString("fairvoice-deployment-country", null));
		} catch(ClassCastException e) {
			//- stored value is not a String: treat as no saved deployment
		}
		if(deployment != null) {
			openLogin(deployment);
		} else {
			setTitle(R.string.deployment_region_required_title);
			Toast.makeText(this, R.string.deployment_region_required, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	public final void openLogin(ProviderConfig deployment) {
		Intent login = new Intent(this, EmbeddedBrowserActivity.class);
		// The login address is the deployment URL with "/medic/login" appended. finish removes
		// this chooser from the back stack.
		login.setData(Uri.parse(deployment.origin + "/medic/login"));
		startActivity(login);
		finish();
	}
}
