/*
 * Creates String arrays of the requested length, for use as an IntFunction array generator.
 */
package app.smsauth;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction<String[]> {
    @Override
    public final String[] apply(int length) {
        return new String[length];
    }
}
