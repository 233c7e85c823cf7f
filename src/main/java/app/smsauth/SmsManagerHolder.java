/*
 * Supplies the platform's default SmsManager through the PlatformHelper hook, built around the
 * EmbeddedBrowserActivity handed to the super constructor.
 */
package app.smsauth;

import android.telephony.SmsManager;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

import shared.PlatformHelper;

public final class SmsManagerHolder extends PlatformHelper
{
	@Override
	public final SmsManager getSmsManager() {
		return SmsManager.getDefault();
	}

	public SmsManagerHolder(EmbeddedBrowserActivity activity)
	{
		super(activity);
	}
}
