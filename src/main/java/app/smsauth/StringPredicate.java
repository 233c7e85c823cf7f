/*
 * A String predicate that picks its test by kind. Kind 0 accepts non-empty strings, and any other
 * kind accepts non-null ones.
 */
package app.smsauth;

import java.util.Objects;
import java.util.function.Predicate;

public final class StringPredicate implements Predicate<String> {
	public final int kind;

	public StringPredicate(int kind) {
		this.kind = kind;
	}

	@Override public final boolean test(String value) {
		switch (kind) {
		case 0: return !value.isEmpty();
		default: return Objects.nonNull(value);
		}
	}
}
