/*
 * Robolectric tests of the scripted sign-in across the login, provider, phone and code pages. Each
 * step answers the oldest probe script the app queued with what the page would report, and
 * navigate makes the page load. The checks read the controller's state and reportedState, the
 * overlay message and which views are shown.
 */
package org.veldevia.webapp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		assertEquals(1, flow.reportedState);
		assertTrue(b.shown(2131230837));
		assertEquals("Sign in automatically with a code sent to your phone?", b.message());

		b.click(2131230834);
		// answer returns the script it answers, so each check pins which probe received which
		// reply, in order.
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
		// Set by hand in place of the phone dialog's submit, so the code page's answer can be
		// checked alone.
		flow.phoneSubmitted = true;
		b.page.answer("code");
		assertEquals(6, flow.reportedState);
		b.page.navigate(Browser.APP_ROOT);
		assertTrue(b.page.answer("complete").contains("app-root > div.app-root.bootstrapped"));
		Browser.idle();
		assertEquals(7, flow.state);
		assertFalse(b.shown(2131230840));
	}

	@Test public void declineSuspendsTheFlowAndHidesTheOverlay() {
		Browser b = new Browser("KE");
		b.click(2131230836);
		assertTrue(b.activity.controller.suspended);
		assertFalse(b.shown(2131230840));
		b.page.navigate(Browser.LOGIN);
		assertEquals(9, b.activity.controller.reportedState);
		assertNull(b.page.pendingScript());
	}

	/**
	 * A "missing" reply to the click probe stops the flow at state 8 and reports 9; a retry that
	 * gets "ambiguous" on the provider page reports 10 and shows the failure message.
	 */
	@Test public void failuresOnThePagesStopTheFlow() {
		Browser b = new Browser("KE");
		b.confirmOnLoginPage();
		b.page.answer("login");
		b.page.answer("missing");
		assertEquals(8, b.activity.controller.state);
		assertEquals(9, b.activity.controller.reportedState);

		b.click(2131230842);
		assertEquals(Browser.LOGIN, b.page.getLastLoadedUrl());
		b.click(2131230834);
		b.page.answer("login");
		b.page.answer("clicked");
		b.page.navigate(Browser.PROVIDER);
		b.page.answer("ambiguous");
		assertEquals(10, b.activity.controller.reportedState);
		assertEquals("Sign-in failed.", b.message());
		assertFalse(b.shown(2131230841));
		assertTrue(b.activity.findViewById(2131230839).isFocused());
		b.click(2131230839);
		assertEquals(9, b.activity.controller.reportedState);
		assertFalse(b.shown(2131230840));
	}

	@Test public void aProbeThatFindsNothingIsRetriedThenFails() {
		Browser b = new Browser("KE");
		b.confirmOnLoginPage();
		// Each empty reply is followed by 250 ms of main-looper time for the retry; 19 loop turns
		// plus the reply after give 20 tries on the login page, and the later loop gives 60 on the
		// provider page before the flow fails.
		for (int attempt = 1; attempt < 20; attempt++) {
			b.page.answer("");
			ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		b.page.answer("");
		Browser.idle();
		assertNull(b.page.pendingScript());
		assertEquals(9, b.activity.controller.reportedState);

		b.click(2131230842);
		b.click(2131230834);
		b.page.answer("login");
		b.page.answer("clicked");
		b.page.navigate(Browser.PROVIDER);
		for (int attempt = 1; attempt < 60; attempt++) {
			assertTrue(b.page.answer("missing").endsWith("return 'rauthy'})()"));
			ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		b.page.answer("missing");
		assertEquals(10, b.activity.controller.reportedState);
	}

	@Test public void thirtySecondsOfProgressTimeOut() {
		Browser b = new Browser("KE");
		b.confirmOnLoginPage();
		// No probe is ever answered, so only the 30-second limit can end the flow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(8, b.activity.controller.state);
		assertEquals("Sign-in timed out.", ShadowToast.getTextOfLatestToast());
		assertFalse(b.shown(2131230840));
	}

	@Test public void answersFromAnOlderPageOrRoundAreIgnored() {
		Browser b = new Browser("KE");
		b.confirmOnLoginPage();
		// Starting another page load while the probe is pending makes its answer stale: state
		// stays 1 and no next probe is queued.
		b.page.getWebViewClient().onPageStarted(b.webView, Browser.PROVIDER, null);
		b.page.answer("login");
		assertEquals(1, b.activity.controller.state);
		assertNull(b.page.pendingScript());

		b.click(2131230842);
		b.click(2131230834);
		b.page.answer("login");
		// Restarting between the probe and its answer makes the "missing" reply stale, so it fails
		// nothing.
		b.activity.controller.restartLogin(b.webView);
		b.page.answer("missing");
		assertEquals(1, b.activity.controller.state);
	}
}
