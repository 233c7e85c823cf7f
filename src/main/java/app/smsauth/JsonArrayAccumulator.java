/*
 * Appends one converted value to the collector's JSONArray.
 */
package app.smsauth;

import java.util.function.BiConsumer;

import org.json.JSONArray;

public final class JsonArrayAccumulator implements BiConsumer<JSONArray, Object> {
	@Override public final void accept(JSONArray array, Object value) {
		array.put(value);
	}
}
