package org.veldevia.webapp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.smsauth.AppHash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRenderer.class)
public class SmsCodeTest {
	@Test public void theRetrievedCodeIsEnteredIntoTheCodeForm() throws Exception {
		Browser b = new Browser("KE");
		b.toCodeStep();
		assertEquals(6, b.activity.controller.reportedState);
		Browser.sendSms(0, "Acme login code: 123456\n" + AppHash.of(b.activity));
		String script = b.page.pendingScript();
		assertTrue(script.contains("form[action=\"/sms-idp/login/verify\"]"));
		assertTrue(script.contains("input[name=\"otp\"]"));
		assertTrue(script.contains("input.value=\"123456\";"));
		assertEquals(7, b.activity.controller.reportedState);
		assertNull(b.activity.smsController.code);
		assertNull(b.activity.smsController.receiver);
	}
}
