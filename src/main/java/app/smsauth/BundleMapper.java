/*
 * Maps each Bundle to its JSON form through the shared converter, for the stream that
 * JsonBundleConsumer builds from a list of Bundles.
 */
package app.smsauth;

import android.os.Bundle;

import java.util.function.Function;

public final class BundleMapper implements Function<Bundle, Object> {
    public final BundleToJsonConverter converter;

    public BundleMapper(BundleToJsonConverter converter) {
        this.converter = converter;
    }

    @Override
    public final Object apply(Bundle bundle) {
        return converter.toJson(bundle);
    }
}
