package org.veldevia.webapp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRenderer.class)
public class PhoneStepTest {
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

	static View content(AlertDialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** The picker filters on a background thread; waits until it has narrowed the list. */
	static void awaitCount(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 500 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			Browser.idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test public void aChosenCountryAndNationalNumberReachThePageInE164() throws Exception {
		Browser b = new Browser("KE");
		b.toPhoneStep();
		assertTrue(b.activity.phoneDialog.submitting);
		b.activity.onActivityResult(EmbeddedBrowserActivity.PHONE_HINT_REQUEST, Activity.RESULT_CANCELED, null);
		Browser.idle();
		AlertDialog dialog = b.activity.phoneDialog.dialog;
		assertNotNull(find(content(dialog), TextView.class, "Enter your phone number"));

		find(content(dialog), Button.class, "United States").performClick();
		Browser.idle();
		AlertDialog picker = b.activity.phoneDialog.countryPicker.dialog;
		find(content(picker), EditText.class, null).setText("keny");
		ListView list = find(content(picker), ListView.class, null);
		awaitCount(list, 1);
		list.performItemClick(null, 0, 0);
		Browser.idle();
		assertNull(b.activity.phoneDialog.countryPicker.dialog);
		assertNotNull(find(content(dialog), Button.class, "Kenya"));

		find(content(dialog), EditText.class, null).setText("0712 345678");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Browser.idle();
		assertTrue(b.page.pendingScript().contains("form[action=\"/sms-idp/login/start\"]"));
		assertTrue(b.page.pendingScript().contains("input.value=\"+254712345678\";"));
		assertNull(b.activity.phoneDialog.dialog);
	}
}
