/*
 * Joins two partial JSONArrays of the collector, the second after the first.
 */
package app.smsauth;

import java.util.function.BinaryOperator;

import org.json.JSONArray;

public final class JsonArrayCombiner implements BinaryOperator<JSONArray> {
	@Override public final JSONArray apply(JSONArray first, JSONArray second) {
		for (int i = 0; i < second.length(); i++) {
			first.put(second.opt(i));
		}
		return first;
	}
}
