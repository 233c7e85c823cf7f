/*
 * Converts a Bundle into a JSONObject, one key at a time through JsonBundleConsumer kind 1.
 * Bitmaps become Base64 PNG text and Uris their string form.
 */
package app.smsauth;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Optional;

import org.json.JSONObject;

public final class BundleToJsonConverter {
	public final JSONObject toJson(Bundle bundle) {
		JSONObject json = new JSONObject();
		bundle.keySet().forEach(new JsonBundleConsumer(this, json, bundle, 1));
		return json;
	}

	public static String encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
	}

	public static Optional<Uri> asUri(Object value) {
		return value instanceof Uri ? Optional.of((Uri) value) : Optional.empty();
	}

	public final String uriToJson(Uri uri) {
		return uri.toString();
	}
}
