/*
 * Robolectric tests of the SMS code step, with messages sent through Browser.sendSms or handed
 * straight to a SmsRetrieverReceiver, and the script that enters the code into the verify form.
 * Receivers carry the controller's generation and attempt id, and only the current pair may fill
 * or fail the attempt.
 */
package org.veldevia.webapp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.smsauth.AppHash;
import app.smsauth.SmsLoginController;
import app.smsauth.SmsRetrieverReceiver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRenderer.class)
public class SmsCodeTest {
	@Test public void theRetrievedCodeIsEnteredIntoTheCodeForm() throws Exception {
		Browser b = new Browser("KE");
		b.toCodeStep();
		assertEquals(6, b.activity.controller.reportedState);
		// The message has the expected prefix, a six-digit code and the app hash on the next line;
		// once the code is entered, both the code and the receiver are cleared.
		Browser.sendSms(0, "Acme login code: 123456\n" + AppHash.of(b.activity));
		String script = b.page.pendingScript();
		assertTrue(script.contains("form[action=\"/sms-idp/login/verify\"]"));
		assertTrue(script.contains("input[name=\"otp\"]"));
		assertTrue(script.contains("input.value=\"123456\";"));
		assertEquals(7, b.activity.controller.reportedState);
		assertNull(b.activity.smsController.code);
		assertNull(b.activity.smsController.receiver);
	}

	@Test public void aCodeThatArrivesBeforeTheCodePageIsEnteredThereOnce() throws Exception {
		Browser b = new Browser("KE");
		b.toPhoneStep();
		b.sendHintedNumber();
		b.page.answer("submitted");
		// Before the code page there is no form to fill, so the code is held. It is entered once
		// on the next code-page visit and then cleared, so a second visit queues nothing after the
		// code probe; the \r\n ending is accepted too.
		Browser.sendSms(0, "Acme login code: 654321\r\n" + AppHash.of(b.activity));
		assertEquals("654321", b.activity.smsController.code);
		assertNull(b.page.pendingScript());

		b.page.navigate(Browser.CODE_PAGE);
		b.page.answer("code");
		assertTrue(b.page.answer("submitted").contains("input.value=\"654321\";"));
		assertNull(b.activity.smsController.code);
		b.page.navigate(Browser.CODE_PAGE);
		b.page.answer("code");
		assertNull(b.page.pendingScript());
	}

	@Test public void aTimeoutOrAMessageOfAnotherFormFailsTheAttempt() throws Exception {
		Browser b = new Browser("KE");
		b.toCodeStep();
		SmsLoginController sms = b.activity.smsController;
		String hash = AppHash.of(b.activity);
		// Each case pairs a status with a body: a non-zero status, another prefix, and a suffix
		// other than the app hash.
		String[][] cases = {
				{ "15", "Acme login code: 123456\n" + hash },
				{ "0", "Your login code: 123456\n" + hash },
				{ "0", "Acme login code: 123456\nAAAAAAAAAAA" },
		};
		for (String[] rejected : cases) {
			// Reset before each case because the previous rejection cleared waiting; each case
			// must add exactly one failure toast.
			sms.waiting = true;
			sms.suffix = hash;
			int toasts = ShadowToast.shownToastCount();
			new SmsRetrieverReceiver(sms, sms.generation, sms.attemptId).onReceive(b.activity, Browser.sms(Integer.parseInt(rejected[0]), rejected[1]));
			assertFalse(rejected[1], sms.waiting);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("The SMS sign-in failed.", ShadowToast.getTextOfLatestToast());
		}
		assertNull(sms.code);
	}

	@Test public void otherStatusesAndOlderAttemptsAreIgnored() throws Exception {
		Browser b = new Browser("KE");
		b.toCodeStep();
		SmsLoginController sms = b.activity.smsController;
		String message = "Acme login code: 123456\n" + AppHash.of(b.activity);
		// Status 8, an older generation and an older attempt id are all ignored, so the attempt is
		// still waiting with no code and no toast.
		Browser.sendSms(8, message);
		new SmsRetrieverReceiver(sms, sms.generation - 1, sms.attemptId).onReceive(b.activity, Browser.sms(0, message));
		new SmsRetrieverReceiver(sms, sms.generation, sms.attemptId - 1).onReceive(b.activity, Browser.sms(0, message));
		assertTrue(sms.waiting);
		assertNull(sms.code);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test public void fiveMinutesWithoutACodeFailTheAttempt() {
		Browser b = new Browser("KE");
		b.toCodeStep();
		// Four minutes leave the attempt waiting; one more reaches the five-minute limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertTrue(b.activity.smsController.waiting);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(b.activity.smsController.waiting);
		assertEquals("The SMS sign-in failed.", ShadowToast.getTextOfLatestToast());
	}
}
