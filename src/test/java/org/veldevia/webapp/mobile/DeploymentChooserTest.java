package org.veldevia.webapp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.TextView;

import deployment.PreferenceNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRenderer.class)
public class DeploymentChooserTest {
	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceNames.class.getName(), Context.MODE_PRIVATE);
	}

	static ActivityController<FairvoiceDeploymentActivity> chooser() {
		return Robolectric.buildActivity(FairvoiceDeploymentActivity.class).setup();
	}

	static String label(FairvoiceDeploymentActivity activity) {
		return ((TextView) activity.findViewById(R.id.deployment_country_label)).getText().toString();
	}

	static RadioButton radio(FairvoiceDeploymentActivity activity, String country) {
		return activity.findViewById(R.id.deployment_form).findViewWithTag(country);
	}

	static void sources(String network, String sim, int modems) {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setNetworkCountryIso(network);
		telephony.setSimCountryIso(sim);
		telephony.setActiveModemCount(modems);
	}

	@Test public void changeRegionSavesTheChosenCountryAndOpensItsLogin() {
		Browser browser = new Browser("KE");
		assertTrue(shadowOf(browser.activity).clickMenuItem(R.id.menu_change_region));
		assertTrue(browser.activity.isFinishing());
		Intent opened = shadowOf(browser.activity).getNextStartedActivity();
		FairvoiceDeploymentActivity activity = Robolectric.buildActivity(FairvoiceDeploymentActivity.class, opened).setup().get();
		assertTrue(radio(activity, "KE").isChecked());

		radio(activity, "UG").performClick();
		assertEquals("Uganda: https://ug.veldevia.example", label(activity));
		activity.findViewById(R.id.btn_deployment_save).performClick();
		assertEquals("UG", preferences().getString("fairvoice-deployment-country", null));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmbeddedBrowserActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("https://ug.veldevia.example/medic/login", login.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test @Config(qualifiers = "en-rKE")
	public void aGuessNeedsOneSimAndAllSourcesAgreeing() {
		sources("ke", "", 1);
		FairvoiceDeploymentActivity agreed = chooser().get();
		assertTrue(radio(agreed, "KE").isChecked());
		assertTrue(agreed.findViewById(R.id.btn_deployment_save).isEnabled());

		sources("ug", "ke", 1);
		FairvoiceDeploymentActivity disagreed = chooser().get();
		assertNull(disagreed.selectedCountry);
		assertEquals("Choose the country you work in.", label(disagreed));
		assertFalse(disagreed.findViewById(R.id.btn_deployment_save).isEnabled());

		sources("ke", "ke", 2);
		assertNull(chooser().get().selectedCountry);
	}

	@Test public void cancelWithNothingSavedAsksForARegionAndFinishes() {
		preferences().edit().putInt("fairvoice-deployment-country", 7).commit();
		FairvoiceDeploymentActivity activity = chooser().get();
		activity.findViewById(R.id.btn_deployment_cancel).performClick();
		assertEquals("Region required", activity.getTitle().toString());
		assertEquals("Choose a region to use the app.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test public void backOpensTheSavedDeploymentWhateverTheDraft() {
		preferences().edit().putString("fairvoice-deployment-country", "KE").commit();
		FairvoiceDeploymentActivity activity = chooser().get();
		radio(activity, "UG").performClick();
		activity.onBackPressed();
		assertEquals("https://ke.veldevia.example/medic/login", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test @Config(qualifiers = "en-rKE")
	public void recreationKeepsTheDraftANullOneToo() {
		ActivityController<FairvoiceDeploymentActivity> controller = chooser();
		radio(controller.get(), "UG").performClick();
		controller.recreate();
		assertTrue(radio(controller.get(), "UG").isChecked());

		sources("ug", "ke", 1);
		ActivityController<FairvoiceDeploymentActivity> undecided = chooser();
		sources("ke", "ke", 1);
		undecided.recreate();
		assertNull(undecided.get().selectedCountry);
	}
}
