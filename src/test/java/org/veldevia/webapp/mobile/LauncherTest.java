package org.veldevia.webapp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import deployment.PreferenceNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test public void savedCountryLoadsItsLoginPage() {
		RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceNames.class.getName(), Context.MODE_PRIVATE)
				.edit().putString("fairvoice-deployment-country", "UG").commit();
		ActivityController<EmbeddedBrowserActivity> controller = Robolectric.buildActivity(EmbeddedBrowserActivity.class).setup();
		EmbeddedBrowserActivity activity = controller.get();
		WebView webView = activity.findViewById(R.id.web_view);
		assertEquals("https://ug.veldevia.example/medic/login", shadowOf(webView).getLastLoadedUrl());
		controller.destroy();
		assertTrue(activity.panel.closed);
		assertTrue(activity.controller.disposed);
	}

	@Test public void theUrlItWasStartedWithIsLoaded() {
		RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceNames.class.getName(), Context.MODE_PRIVATE)
				.edit().putString("fairvoice-deployment-country", "KE").commit();
		Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ke.veldevia.example/"));
		EmbeddedBrowserActivity activity = Robolectric.buildActivity(EmbeddedBrowserActivity.class, start).setup().get();
		assertEquals("https://ke.veldevia.example/", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test public void noSavedCountryOpensTheChooser() {
		ActivityController<EmbeddedBrowserActivity> controller = Robolectric.buildActivity(EmbeddedBrowserActivity.class).setup();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(FairvoiceDeploymentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}
}
