/* Stand-in for Play services' ApiException (a device service, not rebuilt here). */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	public ApiException(Status status) {
		super(status.getStatusCode() + ": no result");
	}
}
