/*
 * Records the x coordinates of the first two pointers; the event needs at least two pointers.
 */
package app.smsauth;

import android.view.MotionEvent;

public final class PinchPoints {
	public final float firstX, secondX;

	public PinchPoints(MotionEvent event) {
		firstX = event.getX(0);
		secondX = event.getX(1);
	}
}
