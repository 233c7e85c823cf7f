/* Stand-in for Play services' OnCompleteListener (a device service, not rebuilt here). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
