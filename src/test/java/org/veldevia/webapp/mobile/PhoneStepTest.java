/*
 * Robolectric tests of the phone-number step of the SMS sign-in and of the helpers behind it. The
 * flow tests take a Browser to the phone step and answer the phone-hint request through
 * onActivityResult. They drive the dialog and its country picker by finding views by type and
 * label, then read the script queued on the PageRenderer shadow to see what would reach the page.
 * Listeners built with a mismatched request id, or after a new page load, check that stale results
 * change nothing; plain checks cover number parsing, country detection and the JSON and Bundle
 * converters.
 */
package org.veldevia.webapp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.smsauth.AuthResultListener;
import app.smsauth.BundleToJsonConverter;
import app.smsauth.JsonToBundleConverter;
import app.smsauth.PhoneNumberDialog;
import app.smsauth.PhoneNumberHelper;
import app.smsauth.SmsLoginController;

import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRenderer.class)
public class PhoneStepTest {
	/**
	 * Depth-first, pre-order search that returns the first view of the type whose text equals the
	 * given text, or any view of the type when text is null, and null when nothing matches. With a
	 * non-null text the type must be a TextView or a subclass, since the view is cast to read its
	 * text.
	 */
	static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * The decor view is the window's root, so a search from it covers the title, message, custom
	 * content and buttons.
	 */
	static View content(AlertDialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** The picker filters on a background thread; waits until it has narrowed the list. */
	static void awaitCount(ListView list, int count) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, calling Browser.idle between sleeps;
		// the final assert reports the count if the list never narrowed.
		for (int i = 0; i < 500 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			Browser.idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test public void aChosenCountryAndNationalNumberReachThePageInE164() throws Exception {
		Browser b = new Browser("KE");
		b.toPhoneStep();
		// A cancelled hint result with null data makes getPhoneNumberFromIntent throw, and the
		// empty dialog opens instead.
		assertTrue(b.activity.phoneDialog.submitting);
		b.activity.onActivityResult(EmbeddedBrowserActivity.PHONE_HINT_REQUEST, Activity.RESULT_CANCELED, null);
		Browser.idle();
		AlertDialog dialog = b.activity.phoneDialog.dialog;
		assertNotNull(find(content(dialog), TextView.class, "Enter your phone number"));

		// The country button carries the current country's name; clicking it opens the picker.
		find(content(dialog), Button.class, "United States").performClick();
		Browser.idle();
		AlertDialog picker = b.activity.phoneDialog.countryPicker.dialog;
		find(content(picker), EditText.class, null).setText("keny");
		ListView list = find(content(picker), ListView.class, null);
		// Checked right after the query is typed, before the background filter has narrowed
		// anything, so this walks the full list in case-insensitive order.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			assertTrue(String.CASE_INSENSITIVE_ORDER.compare(list.getAdapter().getItem(i - 1).toString(), list.getAdapter().getItem(i).toString()) <= 0);
		}
		awaitCount(list, 1);
		// Position 0 of the one-entry list is Kenya; picking it closes the picker and relabels the
		// country button.
		list.performItemClick(null, 0, 0);
		Browser.idle();
		assertNull(b.activity.phoneDialog.countryPicker.dialog);
		assertNotNull(find(content(dialog), Button.class, "Kenya"));

		// With Kenya chosen, "0712 345678" loses its space and leading 0 and gains 254, giving
		// +254712345678 in the script that fills the start form.
		find(content(dialog), EditText.class, null).setText("0712 345678");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Browser.idle();
		assertTrue(b.page.pendingScript().contains("form[action=\"/sms-idp/login/start\"]"));
		assertTrue(b.page.pendingScript().contains("input.value=\"+254712345678\";"));
		assertNull(b.activity.phoneDialog.dialog);
	}

	/**
	 * Null comes back for letters, blank input, a national number with no region or an unknown
	 * one, and a number too short for its code. The region is taken in either case, and a number
	 * starting with + keeps its own code, so +256 stays Ugandan with KE given and +800 needs no
	 * region.
	 */
	@Test public void numbersAreCheckedAndWrittenInE164() {
		assertNull(PhoneNumberHelper.parseNumber("0712 abc", "KE"));
		assertNull(PhoneNumberHelper.parseNumber("  ", "KE"));
		assertNull(PhoneNumberHelper.parseNumber("0712 345678", null));
		assertNull(PhoneNumberHelper.parseNumber("0712 345678", "XX"));
		assertNull(PhoneNumberHelper.parseNumber("+254 12", "KE"));
		assertEquals("+254712345678", PhoneNumberHelper.parseNumber(" 0712-345 678 ", "ke"));
		assertEquals("+256772123456", PhoneNumberHelper.parseNumber("+256 (772) 123456", "KE"));
		assertEquals("+80012345678", PhoneNumberHelper.parseNumber("+800 1234 5678", null));

		assertEquals("UG", PhoneNumberHelper.countryFromNumber("+256772123456"));
		assertNull(PhoneNumberHelper.countryFromNumber("0772123456"));
		assertNull(PhoneNumberHelper.countryFromNumber("+999 1234"));
	}

	/**
	 * With both telephony features declared, the SIM country wins and is upper-cased; an
	 * unrecognised SIM value falls to the network country, and an empty network value falls to the
	 * locale, here US.
	 */
	@Test public void theCountryComesFromSimThenNetworkThenLocale() {
		Browser b = new Browser("KE");
		shadowOf(b.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION, true);
		shadowOf(b.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_RADIO_ACCESS, true);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) b.activity.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setSimCountryIso("ug");
		telephony.setNetworkCountryIso("ke");
		assertEquals("UG", PhoneNumberHelper.detectCountry(b.activity));
		telephony.setSimCountryIso("zz");
		assertEquals("KE", PhoneNumberHelper.detectCountry(b.activity));
		telephony.setNetworkCountryIso("");
		assertEquals("US", PhoneNumberHelper.detectCountry(b.activity));
	}

	/**
	 * The first listener's request id is one ahead of the dialog's, so its failure is dropped and
	 * no dialog opens; the matching one opens the empty dialog.
	 */
	@Test public void aFailedHintOpensTheDialogEmptyAndAHintedNumberPrefillsIt() {
		Browser b = new Browser("KE");
		b.toPhoneStep();
		PhoneNumberDialog pd = b.activity.phoneDialog;
		new AuthResultListener(pd, pd.requestId + 1, pd.stateId).onFailure(new Exception());
		assertNull(pd.dialog);
		new AuthResultListener(pd, pd.requestId, pd.stateId).onFailure(new Exception());
		assertNotNull(find(content(pd.dialog), TextView.class, "Enter your phone number"));

		// A hinted number turns the dialog into a confirmation prefilled with it, reads Uganda
		// from +256, and clears submitting.
		b.activity.onActivityResult(EmbeddedBrowserActivity.PHONE_HINT_REQUEST, Activity.RESULT_OK,
				new Intent().putExtra(SignInClient.EXTRA_PHONE_NUMBER, "+256772123456"));
		Browser.idle();
		assertFalse(pd.submitting);
		assertNotNull(find(content(pd.dialog), TextView.class, "Confirm your phone number"));
		assertNotNull(find(content(pd.dialog), Button.class, "Uganda"));
		assertEquals("+256772123456", find(content(pd.dialog), EditText.class, null).getText().toString());
	}

	/**
	 * Loading the login page makes the hint result and the failure for the earlier request both
	 * stale, so no dialog of any kind appears.
	 */
	@Test public void aStaleStepShowsNothing() {
		Browser b = new Browser("KE");
		b.toPhoneStep();
		PhoneNumberDialog pd = b.activity.phoneDialog;
		long requestId = pd.requestId;
		b.page.navigate(Browser.LOGIN);
		b.activity.onActivityResult(EmbeddedBrowserActivity.PHONE_HINT_REQUEST, Activity.RESULT_OK,
				new Intent().putExtra(SignInClient.EXTRA_PHONE_NUMBER, "+256772123456"));
		new AuthResultListener(pd, requestId, pd.stateId).onFailure(new Exception());
		Browser.idle();
		assertNull(pd.dialog);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * The error stays on the field with the dialog open, and the SMS controller never starts
	 * waiting.
	 */
	@Test public void anInvalidNumberKeepsTheDialogWithAnError() {
		Browser b = new Browser("KE");
		b.toPhoneStep();
		b.activity.onActivityResult(EmbeddedBrowserActivity.PHONE_HINT_REQUEST, Activity.RESULT_CANCELED, null);
		Browser.idle();
		AlertDialog dialog = b.activity.phoneDialog.dialog;
		EditText input = find(content(dialog), EditText.class, null);
		input.setText("555-abc");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Browser.idle();
		assertEquals("Enter a valid phone number for the chosen country.", input.getError().toString());
		assertTrue(dialog.isShowing());
		assertFalse(b.activity.smsController.waiting);
	}

	/**
	 * A task from Tasks.forException is unsuccessful, so the failure is toasted, waiting stops and
	 * the receiver is dropped.
	 */
	@Test public void aFailedSmsRetrieverStartShowsTheFailure() {
		Browser b = new Browser("KE");
		b.toPhoneStep();
		b.sendHintedNumber();
		SmsLoginController sms = b.activity.smsController;
		assertTrue(sms.waiting);
		new AuthResultListener(sms, sms.generation, sms.attemptId).onComplete(Tasks.forException(new Exception()));
		Browser.idle();
		assertEquals("The SMS sign-in failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(sms.waiting);
		assertNull(sms.receiver);
	}

	/**
	 * Start over closes the dialog and reloads the login page; the negative button afterwards
	 * moves the controller to state 8.
	 */
	@Test public void startOverRestartsTheLoginAndCancelResets() {
		Browser b = new Browser("KE");
		b.toPhoneStep();
		b.activity.onActivityResult(EmbeddedBrowserActivity.PHONE_HINT_REQUEST, Activity.RESULT_CANCELED, null);
		Browser.idle();
		find(content(b.activity.phoneDialog.dialog), Button.class, "Start over").performClick();
		Browser.idle();
		assertNull(b.activity.phoneDialog.dialog);
		assertEquals(Browser.LOGIN, b.page.getLastLoadedUrl());
		assertEquals(1, b.activity.controller.reportedState);

		b.toPhoneStep();
		b.activity.onActivityResult(EmbeddedBrowserActivity.PHONE_HINT_REQUEST, Activity.RESULT_CANCELED, null);
		Browser.idle();
		b.activity.phoneDialog.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Browser.idle();
		assertEquals(8, b.activity.controller.state);
	}

	/**
	 * Nested objects become Bundles and the array a List of Bundles stored as a Serializable; on
	 * the way back, the Uri is written as its string.
	 */
	@Test public void jsonAndBundlesConvertBothWays() throws Exception {
		JSONObject json = new JSONObject("{\"name\":\"Kenya\",\"code\":254,\"place\":{\"ok\":true},\"items\":[{\"a\":1},{\"a\":2}]}");
		Bundle bundle = new JsonToBundleConverter().toBundle(json);
		assertEquals("Kenya", bundle.getString("name"));
		assertEquals(254, bundle.getInt("code"));
		assertTrue(bundle.getBundle("place").getBoolean("ok"));
		assertEquals(2, ((Bundle) ((List<?>) bundle.getSerializable("items")).get(1)).getInt("a"));

		bundle.putParcelable("link", Uri.parse("https://ke.veldevia.example/"));
		JSONObject back = new BundleToJsonConverter().toJson(bundle);
		assertEquals("Kenya", back.getString("name"));
		assertEquals(254, back.getInt("code"));
		assertTrue(back.getJSONObject("place").getBoolean("ok"));
		assertEquals(2, back.getJSONArray("items").getJSONObject(1).getInt("a"));
		assertEquals("https://ke.veldevia.example/", back.getString("link"));
	}
}
