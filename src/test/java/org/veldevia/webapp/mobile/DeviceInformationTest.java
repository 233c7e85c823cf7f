package org.veldevia.webapp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRenderer.class)
public class DeviceInformationTest {
	/** The rows' texts: label, value, label, value … */
	static List<String> rows(Intent intent) {
		DeviceInformationActivity activity = Robolectric.buildActivity(DeviceInformationActivity.class, intent).setup().get();
		LinearLayout content = activity.findViewById(R.id.device_information_content);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++) texts.add(((TextView) content.getChildAt(i)).getText().toString());
		return texts;
	}

	static String value(List<String> rows, String label) {
		return rows.get(rows.indexOf(label) + 1);
	}

	@Test public void theMenuOpensTheScreenWithThePageValues() {
		Browser b = new Browser("KE");
		assertTrue(shadowOf(b.activity).clickMenuItem(R.id.menu_device_information));
		String script = b.page.answer("{\"userAgent\":\"Test agent\",\"viewportWidth\":412,\"viewportHeight\":915,"
				+ "\"devicePixelRatio\":2.625,\"itemContentOverflowY\":\"auto\",\"elementAtTouchPoint\":\"div#content.item-content\"}");
		assertTrue(script.contains("JSON.stringify({userAgent:navigator.userAgent"));
		List<String> rows = rows(shadowOf(b.activity).getNextStartedActivity());
		assertEquals("Test agent", value(rows, "User agent"));
		assertEquals("412 x 915", value(rows, "Viewport"));
		assertEquals("2.625", value(rows, "Device pixel ratio"));
		assertEquals("auto", value(rows, "Item content overflow-y"));
		assertEquals("div#content.item-content", value(rows, "Element at touch point"));
		assertEquals("not available", value(rows, "Inner width"));
		assertEquals("API 35", value(rows, "Android").replaceAll(".* / ", ""));
	}

	@Test public void missingNullOrUnparseableValuesShowAsNotAvailable() {
		Intent screen = new Intent(Intent.ACTION_MAIN);
		for (String values : new String[] { null, "null", "\"{not json\"", "[1,2" }) {
			List<String> rows = rows(new Intent(screen).putExtra("javascriptValues", values));
			assertEquals(values, "not available", value(rows, "User agent"));
			assertEquals(values, "not available", value(rows, "Viewport"));
			assertEquals(34, rows.size());
		}
	}
}
