/*
 * When the user picks a date, writes it as a zero-padded year-month-day string into the page
 * element matching elementId, then triggers its change event through the web view script runner.
 */
package app.smsauth;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	public final WebViewOwner owner;
	public final String elementId;

	public DatePickerListener(WebViewOwner owner, String elementId) {
		this.owner = owner;
		this.elementId = elementId;
	}

	@Override public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
		// DatePicker months are zero-based, so 1 is added. Locale.UK keeps the digits ASCII.
		String dateString = String.format(Locale.UK, "%04d-%02d-%02d", year, month + 1, day);
		String js = "$('" + elementId + "').val('" + dateString + "').trigger('change')";
		owner.webView.runScript(js, true);
	}
}
