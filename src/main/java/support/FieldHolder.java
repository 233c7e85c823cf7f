/*
 * Holds a reflected field for the support helpers. DeviceInformationActivity reads it on start;
 * nothing sets it, so it stays null.
 */
package support;

import java.lang.reflect.Field;

public final class FieldHolder {
	public static Field field;

	private FieldHolder() {
	}
}
