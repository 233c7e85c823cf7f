/* Stand-in for Play services' OnFailureListener (a device service, not rebuilt here). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
	void onFailure(Exception e);
}
