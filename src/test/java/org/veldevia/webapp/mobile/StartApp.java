/*
 * Saves the country when one is given and builds the launcher activity. If that activity finished
 * after starting another, the started Intent builds the second one, then the visible view tree is
 * printed. Only one such hop is followed.
 */
package org.veldevia.webapp.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import deployment.PreferenceNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start command, not a test: starts the launcher under Robolectric, with the country
 * of -Dcountry=XX saved first (none without it), follows where it goes, and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRenderer.class)
public class StartApp {
	@Test public void start() {
		String country = System.getProperty("country", "");
		// Committed synchronously before the activity is built, so the saved value is already
		// there when it starts.
		if (!country.isEmpty()) {
			RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceNames.class.getName(), Context.MODE_PRIVATE)
					.edit().putString("fairvoice-deployment-country", country).commit();
		}
		Activity screen = Robolectric.buildActivity(EmbeddedBrowserActivity.class).setup().get();
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (screen.isFinishing() && next != null) {
			System.out.println("EmbeddedBrowserActivity finished and started " + next.getComponent().getShortClassName());
			screen = Robolectric.buildActivity(FairvoiceDeploymentActivity.class, next).setup().get();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title \"" + screen.getTitle() + "\"");
		print(screen.findViewById(android.R.id.content), "  ");
	}

	static void print(View view, String indent) {
		// A hidden view ends the walk for its whole subtree, since the return comes before the
		// children.
		if (!view.isShown()) return;
		if (view instanceof WebView) {
			System.out.println(indent + "WebView loaded " + ((WebView) view).getUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			TextView text = (TextView) view;
			// Checkable views print (x) or ( ), buttons print [button] or [disabled button], and
			// other text prints bare. Empty text is skipped but its children are still walked, and
			// indent never grows, so the listing is flat.
			String kind = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(x) " : "( ) ")
					: view instanceof Button ? "[" + (view.isEnabled() ? "" : "disabled ") + "button] " : "";
			System.out.println(indent + kind + text.getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
