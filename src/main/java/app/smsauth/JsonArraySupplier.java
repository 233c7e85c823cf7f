/*
 * Starts an empty JSONArray for the collector that JsonBundleConsumer builds; kind 0 is the only
 * kind.
 */
package app.smsauth;

import java.util.function.Supplier;

import org.json.JSONArray;

public final class JsonArraySupplier implements Supplier<JSONArray> {
	public final int kind;

	public JsonArraySupplier(int kind) {
		this.kind = kind;
	}

	@Override public final JSONArray get() {
		return new JSONArray();
	}
}
