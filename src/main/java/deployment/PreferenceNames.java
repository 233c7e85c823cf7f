/*
 * Its class name names the private preferences file that holds the saved deployment country.
 */
package deployment;

public final class PreferenceNames {
	private PreferenceNames() {
	}
}
