/*
 * A single Consumer whose kind chooses one of three jobs. Kind 0 copies one JSON key into a
 * Bundle, and kind 1 copies one Bundle key into a JSONObject; both convert nested values through
 * the owning converter. Any other kind takes the result from a PhoneNumberDialog and shows it on a
 * button. The owner, target and sink fields are cast to a different type for each kind. A
 * conversion error is logged and only that key is skipped.
 */
package app.smsauth;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collector;

import logging.Logger;
import p0.LocaleFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.veldevia.webapp.mobile.R;

public final class JsonBundleConsumer implements Consumer {
	public final int kind;
	public final Object owner;
	public final Object target;
	public final Object sink;

	public JsonBundleConsumer(Object owner, Object target, Object sink, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.target = target;
		this.sink = sink;
	}

	@Override public final void accept(Object value) {
		Object sink = this.sink;
		Object target = this.target;
		Object owner = this.owner;
		switch (kind) {
		case 0: {
			JSONObject json = (JSONObject) target;
			String key = (String) value;
			JsonToBundleConverter converter = (JsonToBundleConverter) owner;
			Object jsonObj;
			boolean objectValue;
			try {
				jsonObj = json.get(key);
				objectValue = (jsonObj instanceof JSONObject);
			} catch (Exception cause) {
				Logger.error(cause, "ChtExternalApp :: Problem converting from JSON to Bundle. Key=%s, JSON=%s", key, json);
				// If the value cannot be read, the key is skipped and the bundle is left
				// unchanged.
				break;
			}
			Bundle bundle = (Bundle) sink;
			try {
				// A nested object becomes a child Bundle, and an array goes through the
				// converter's serializable form. Any other value is cast to Serializable; if the
				// cast fails, the error is logged below.
				if (objectValue) { bundle.putBundle(key, converter.toBundle((JSONObject) jsonObj));
				} else if (jsonObj instanceof JSONArray) { bundle.putSerializable(key, converter.toSerializable((JSONArray) jsonObj));
				} else { bundle.putSerializable(key, (Serializable) jsonObj); }
			} catch (Exception cause) {
				Logger.error(cause, "ChtExternalApp :: Problem converting from JSON to Bundle. Key=%s, JSON=%s", key, json);
			}
			break;
		}
		case 1: {
			Bundle bundle = (Bundle) sink;
			String key = (String) value;
			BundleToJsonConverter converter = (BundleToJsonConverter) owner;
			Object entry;
			boolean bitmap;
			try {
				entry = bundle.get(key);
				bitmap = (entry instanceof Bitmap);
			} catch (Exception cause) {
				Logger.error(cause, "ChtExternalApp :: Problem parsing bundle to json. Key=%s, Bundle=%s", key, bundle);
				break;
			}
			JSONObject json = (JSONObject) target;
			try {
				if (bitmap) { json.put(key, BundleToJsonConverter.encodeBitmap((Bitmap) entry));
				} else if (entry instanceof Bundle) { json.put(key, converter.toJson((Bundle) entry));
				} else if (entry instanceof List && !((List<?>) entry).isEmpty() && ((List<?>) entry).get(0) instanceof Bundle) {
					json.put(key, ((List) entry).stream().map(new BundleMapper(converter))
							.collect(Collector.of(new JsonArraySupplier(0), new JsonArrayAccumulator(), new JsonArrayCombiner())));
				} else {
					// Values that asUri recognises are written in their Uri JSON form. Anything
					// else goes through JSONObject.wrap.
					Optional optional = BundleToJsonConverter.asUri(entry);
					if (optional.isPresent()) { json.put(key, converter.uriToJson((Uri) optional.get()));
					} else { json.put(key, JSONObject.wrap(entry)); }
				}
			} catch (Exception cause) {
				Logger.error(cause, "ChtExternalApp :: Problem parsing bundle to json. Key=%s, Bundle=%s", key, bundle);
			}
			break;
		}
		default: {
			String region = (String) value;
			PhoneNumberDialog phoneDialog = (PhoneNumberDialog) owner;
			// The result is applied only while the dialog is still current. The region is stored in
			// target[0], and the button shows the unset label for null or the region's country
			// name otherwise.
			if (phoneDialog.isCurrent()) {
				((String[]) target)[0] = region;
				String label = (region == null) ? phoneDialog.activity.getString(R.string.location_unset)
				                                : LocaleFormatter.displayName(region, Locale.getDefault());
				((Button) sink).setText(label);
			}
			break;
		}
		}
	}
}
