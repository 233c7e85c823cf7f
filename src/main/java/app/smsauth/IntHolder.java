/*
 * An immutable holder for a single int value set at construction.
 */
package app.smsauth;

public final class IntHolder {
	public final int value;

	public IntHolder(int value) {
		this.value = value;
	}
}
