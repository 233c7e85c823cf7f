/*
 * Stand-in for Play services' Task (a device service, not rebuilt here): a task that is already
 * complete, with a result or an exception (made by Tasks). Listeners run on the main thread after
 * the call that adds them, as a completed Play services task runs them.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {
	private final TResult result;
	private final Exception exception;
	private final Handler handler = new Handler(Looper.getMainLooper());

	Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
		if (isSuccessful()) handler.post(() -> listener.onSuccess(result));
		return this;
	}

	public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
		if (!isSuccessful()) handler.post(() -> listener.onFailure(exception));
		return this;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		handler.post(() -> listener.onComplete(this));
		return this;
	}
}
