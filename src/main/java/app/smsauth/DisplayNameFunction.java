/*
 * The sort key of the country picker's items: the country name. Kind 1 is the only kind.
 */
package app.smsauth;

import java.util.function.Function;

public final class DisplayNameFunction implements Function<LocaleItem, String> {
	public final int kind;

	public DisplayNameFunction(int kind) {
		this.kind = kind;
	}

	@Override public final String apply(LocaleItem item) {
		return item.countryName;
	}
}
