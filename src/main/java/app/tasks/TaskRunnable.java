/*
 * Carries a deferred delivery that is run later, with target, arg and payload interpreted
 * according to kind. Every branch casts target and payload without checks. The creator must
 * therefore pair them with the right kind, and a mismatch only shows up as ClassCastException when
 * run executes.
 */
package app.tasks;

import android.content.Intent;
import android.content.IntentSender;

import callbacks.ActivityResultListener;
import callbacks.CallbackEntry;

import java.io.Serializable;

import values.ValueHolder;

public final class TaskRunnable implements Runnable
{
    // 0 reports a profile install result, 1 delivers a pending activity result,
    // anything else reports a failed intent sender launch
    public final int kind;
    public final Object target;
    public final int arg;
    public final Object payload;

    public TaskRunnable(int arg, int kind, Object target, Object payload)
    {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.payload = payload;
    }

    @Override
    public final void run()
    {
        switch (this.kind)
		{
            case 0:
                ((ResultReporter) this.target).callback.reportResult(this.arg, (Serializable) this.payload);
                return;
            case 1:
                Serializable value = (Serializable) ((ValueHolder) this.payload).value;
				androidx.activity.j_2 registry = (androidx.activity.j_2) this.target;
                String key = (String) registry.a.get(this.arg);
                // A null key for arg ends the run without delivering the value.
                if (key != null)
				{
					CallbackEntry entry = (CallbackEntry) registry.e.get(key);
					// Without a callback, the value is stored under key in f_2 after key is
					// removed from g. With a callback, the value is delivered only if
					// d.remove(key) returns true, so each removal from d permits one delivery.
					if ((entry != null ? entry.callback : null) == null)
					{
						registry.g.remove(key);
						registry.f_2.put(key, value);
					}
					else
					{
						ActivityResultListener callback = entry.callback;
						if (registry.d.remove(key))
						{
							callback.deliverResult(value);
						}
					}
				}
                return;
            default:
				// The SendIntentException travels in the intent as an extra. The intent goes to
				// the target's a method with arg and result code 0, the value of
				// Activity.RESULT_CANCELED.
				Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.payload);
				((androidx.activity.j_2) this.target).a(this.arg, 0, intent);
				return;
        }
    }
}
