/*
 * Fetches the system Vibrator from the wrapped activity by the "vibrator" service name, which
 * equals Context.VIBRATOR_SERVICE, for subclasses such as VibratorNotifier to use.
 */
package app.work;

import app.smsauth.BundleToJsonConverter;

import android.os.Vibrator;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

public class BaseVibrator extends BundleToJsonConverter
{
	@Override
	public final Vibrator getVibrator()
	{
		return (Vibrator)activity.getSystemService("vibrator");
	}

	public BaseVibrator(EmbeddedBrowserActivity activity)
	{
		super(activity);
	}
}
