/*
 * Vibrates once for 1500 milliseconds through the Vibrator that BaseVibrator looks up from the
 * activity.
 */
package app.work;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

public final class VibratorNotifier extends BaseVibrator
{
	@Override
	public final void vibrate() {
		getVibrator().vibrate(1500L);
	}

	public VibratorNotifier(EmbeddedBrowserActivity activity)
	{
		super(activity);
	}
}
