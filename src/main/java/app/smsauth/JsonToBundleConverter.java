/*
 * Converts a JSONObject into a Bundle, one key at a time through JsonBundleConsumer kind 0. Nested
 * objects become Bundles and arrays become ArrayLists, with the objects inside them as Bundles.
 */
package app.smsauth;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonToBundleConverter {
	public final Bundle toBundle(JSONObject json) {
		Bundle bundle = new Bundle();
		json.keys().forEachRemaining(new JsonBundleConsumer(this, json, bundle, 0));
		return bundle;
	}

	public final ArrayList<Object> toSerializable(JSONArray array) throws JSONException {
		ArrayList<Object> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			Object item = array.get(i);
			if (item instanceof JSONObject) list.add(toBundle((JSONObject) item));
			else if (item instanceof JSONArray) list.add(toSerializable((JSONArray) item));
			else list.add(item);
		}
		return list;
	}
}
