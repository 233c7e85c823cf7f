/*
 * An action that a ConfirmDialogFragment runs when its positive button is tapped.
 */
package tasks;

public interface DeferredAction {
	void run();
}
