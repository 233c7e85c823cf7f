package org.veldevia.webapp.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.common.api.Status;

import deployment.PreferenceNames;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * The browser as the launcher starts it, with a saved country and a signing certificate, and the
 * page steps a sign-in goes through. Needs the PageRenderer shadow.
 */
final class Browser {
	static final String ORIGIN = "https://ke.veldevia.example";
	static final String LOGIN = ORIGIN + "/medic/login";
	static final String PROVIDER = "https://auth.exampleco.example/auth/v1/oidc/authorize?client_id=medic";
	static final String PHONE_PAGE = "https://sms.ke.veldevia.example/sms-idp/authorize?login=1";
	static final String CODE_PAGE = "https://sms.ke.veldevia.example/sms-idp/login/verify";
	static final String APP_ROOT = ORIGIN + "/";

	final EmbeddedBrowserActivity activity;
	final WebView webView;
	final PageRenderer page;

	Browser(String savedCountry) {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(PreferenceNames.class.getName(), Context.MODE_PRIVATE)
				.edit().putString("fairvoice-deployment-country", savedCountry).commit();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 48, 1, 2, 3 }) };
		activity = Robolectric.setupActivity(EmbeddedBrowserActivity.class);
		webView = activity.findViewById(R.id.web_view);
		page = Shadow.extract(webView);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}

	String message() {
		return ((TextView) activity.findViewById(2131230843)).getText().toString();
	}

	/** The person confirms the automatic sign-in on the login page. */
	void confirmOnLoginPage() {
		click(2131230834);
	}

	/** From the login page through the provider to the phone form, which opens the phone step. */
	void toPhoneStep() {
		confirmOnLoginPage();
		page.answer("login");
		page.answer("clicked");
		page.navigate(PROVIDER);
		page.answer("rauthy");
		page.answer("clicked");
		page.navigate(PHONE_PAGE);
		page.answer("phone");
		idle();
	}

	/** On the phone step, the person takes the hinted number and sends it. */
	void sendHintedNumber() {
		activity.onActivityResult(EmbeddedBrowserActivity.PHONE_HINT_REQUEST, Activity.RESULT_OK,
				new Intent().putExtra(SignInClient.EXTRA_PHONE_NUMBER, "+254712345678"));
		idle();
		activity.phoneDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Through the phone step; the page takes the number and shows the code form. */
	void toCodeStep() {
		toPhoneStep();
		sendHintedNumber();
		page.answer("submitted");
		page.navigate(CODE_PAGE);
		page.answer("code");
	}

	/** The SMS Retriever's broadcast, as Play services sends it on a device. */
	static Intent sms(int status, String message) {
		return new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
				.putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(status))
				.putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message);
	}

	static void sendSms(int status, String message) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
		app.sendBroadcast(sms(status, message));
		idle();
	}
}
