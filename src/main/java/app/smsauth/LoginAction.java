/*
 * An action the phone dialog's extra button or a ViewClickRouter runs.
 */
package app.smsauth;

public interface LoginAction {
	void run();
}
