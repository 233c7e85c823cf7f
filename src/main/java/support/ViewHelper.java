/*
 * Pads a screen's root view by the system bars' insets, so its content stays clear of them.
 */
package support;

import android.view.View;

public final class ViewHelper {
	private ViewHelper() {
	}

	public static void configure(View view) {
		view.setOnApplyWindowInsetsListener((v, insets) -> {
			v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
					insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
			return insets;
		});
	}
}
