package org.veldevia.webapp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.smsauth.LoginFlowController;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRenderer.class)
public class SignInFlowTest {
	@Test public void signsInFromTheLoginPageToTheAppRoot() {
		Browser b = new Browser("KE");
		LoginFlowController flow = b.activity.controller;
		b.page.navigate(Browser.LOGIN);
		assertEquals(1, flow.reportedState);
		assertTrue(b.shown(2131230837));
		assertEquals("Sign in automatically with a code sent to your phone?", b.message());

		b.click(2131230834);
		assertTrue(b.page.answer("login").contains("button#login-sso')&&"));
		assertTrue(b.page.answer("clicked").contains("button.click()"));
		b.page.navigate(Browser.PROVIDER);
		assertTrue(b.page.answer("rauthy").endsWith("return 'rauthy'})()"));
		assertTrue(b.page.answer("clicked").endsWith("button.click();return 'clicked'})()"));
		b.page.navigate(Browser.PHONE_PAGE);
		b.page.answer("phone");
		Browser.idle();
		assertEquals(5, flow.reportedState);
		assertEquals(4, flow.state);

		// the phone and code steps, which their own tests follow, done as the page sees them
		b.page.navigate(Browser.CODE_PAGE);
		flow.phoneSubmitted = true;
		b.page.answer("code");
		assertEquals(6, flow.reportedState);
		b.page.navigate(Browser.APP_ROOT);
		assertTrue(b.page.answer("complete").contains("app-root > div.app-root.bootstrapped"));
		Browser.idle();
		assertEquals(7, flow.state);
		assertFalse(b.shown(2131230840));
	}
}
