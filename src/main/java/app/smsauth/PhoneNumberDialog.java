/*
 * Builds and owns the phone-number prompt for the SMS step of a LoginFlowController. The chosen
 * country, prefilled from the given number or from the device, lives in a one-element array shared
 * by the country button, the picker and the submit handler. webView, requestId and stateId tie the
 * dialog to one step: isCurrent and isCurrentRequest let every listener ignore events once the
 * page has moved on. busy is set by ConfirmClickListener and cleared by PendingSubmit.submit,
 * which blocks double submission.
 */
package app.smsauth;

import android.app.AlertDialog;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;

import java.util.Locale;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;
import org.veldevia.webapp.mobile.R;

import p0.LocaleFormatter;

public final class PhoneNumberDialog {
	public final EmbeddedBrowserActivity activity;
	public final LoginFlowController controller;
	public final SmsLoginController session;
	public final LocaleFormatter countryPicker;
	public boolean shown;
	/**
	 * The dialog on screen, or null. Listeners compare their DialogInterface against it to detect
	 * a replaced dialog.
	 */
	public AlertDialog dialog;
	public boolean busy;
	public long stateId;
	public long requestId;
	public WebView webView;
	/**
	 * When non-null, showDialog adds an extra button that runs it.
	 */
	public LoginAction onSuccess;
	public final SignInClient client;
	public boolean submitting;

	public PhoneNumberDialog(EmbeddedBrowserActivity activity, LoginFlowController controller, SmsLoginController session) {
		this.activity = activity;
		this.controller = controller;

		this.client = Identity.getSignInClient(activity);

		LocaleFormatter f = new LocaleFormatter();
		f.activity = activity;
		this.countryPicker = f;

		this.session = session;
	}

	/**
	 * False when no WebView is set. Otherwise the controller decides whether that WebView is still
	 * on the phone step with the stored ids.
	 */
	public final boolean isCurrent() {
		if (webView != null) {
			if (controller.isOnPhoneStep(webView, requestId, stateId)) return true;
		}
		return false;
	}

	/**
	 * Stricter than isCurrent: the caller's ids must also match the stored ones, and shown must be
	 * true.
	 */
	public final boolean isCurrentRequest(long requestId, long stateId) {
		if (!shown || this.requestId != requestId) return false;
		if (this.stateId != stateId) return false;
		return isCurrent();
	}

	public final void showDialog(int messageRes, String number) {
		// Does nothing when the step is no longer current.
		if (!isCurrent()) return;
		shown = false;

		EmbeddedBrowserActivity a = activity;
		LinearLayout outerLayout = new LinearLayout(a);
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		float density = a.getResources().getDisplayMetrics().density;
		// 24 dp of padding (e.g. 72 px at density 3.0), with half of that on top and for the label
		// margins.
		int padding = (int) (24.0f * density);
		int halfPadding = padding / 2;
		outerLayout.setPadding(padding, halfPadding, padding, 0);

		TextView messageText = new TextView(a);
		messageText.setText(messageRes);
		outerLayout.addView(messageText);

		// The country comes first from a +-prefixed number, then from the SIM, network or locale;
		// it can still end up null.
		String country = null;
		if (number != null) {
			country = PhoneNumberHelper.countryFromNumber(number);
		}
		if (country == null) {
			country = PhoneNumberHelper.detectCountry(a);
		}

		// A single-slot array, so the picker callback can replace the choice and the submit
		// handler reads the new value.
		final String[] selectedCountry = { country };

		TextView countryLabel = new TextView(a);
		countryLabel.setText(2131624012);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = halfPadding;
		outerLayout.addView(countryLabel, labelParams);

		Button countryBtn = new Button(a);
		countryBtn.setAllCaps(false);
		String countryBtnText;
		// With no country, the button shows a prompt string instead of a region name.
		if (selectedCountry[0] == null) {
			countryBtnText = a.getString(2131624011);
		} else {
			Locale deviceLocale = Locale.getDefault();
			countryBtnText = LocaleFormatter.displayName(selectedCountry[0], deviceLocale);
		}
		countryBtn.setText(countryBtnText);
		countryBtn.setOnClickListener(new CountryPickerClickListener(this, selectedCountry, countryBtn));
		outerLayout.addView(countryBtn);

		TextView phoneLabel = new TextView(a);
		phoneLabel.setText(2131624042);
		LinearLayout.LayoutParams phoneLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		phoneLabelParams.topMargin = halfPadding;
		outerLayout.addView(phoneLabel, phoneLabelParams);

		EditText phoneInput = new EditText(a);
		phoneInput.setSingleLine(true);
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.setHint(2131624040);
		phoneInput.setContentDescription(a.getString(2131624042));
		// setAutofillHints exists only from API 26.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			phoneInput.setAutofillHints("phone");
		}
		// A prefilled number is shown with the cursor placed at its end.
		if (number != null) {
			phoneInput.setText(number);
			phoneInput.setSelection(phoneInput.length());
		}
		outerLayout.addView(phoneInput);

		TextView hintText = new TextView(a);
		hintText.setText(2131624039);
		outerLayout.addView(hintText);

		Button secondaryBtn = new Button(a, null, 0, 2131689634);
		secondaryBtn.setText(2131624031);
		secondaryBtn.setTextSize(14.0f);
		secondaryBtn.setAllCaps(false);
		LinearLayout.LayoutParams secondaryBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		secondaryBtnParams.gravity = Gravity.END;
		outerLayout.addView(secondaryBtn, secondaryBtnParams);
		secondaryBtn.setOnClickListener(new DialogButtonListener(this, 0));

		// The alternative button appears only when onSuccess is set, and its click re-checks
		// isCurrent before running it.
		LoginAction onSuccess = this.onSuccess;
		if (onSuccess != null) {
			Button alternativeBtn = new Button(a);
			alternativeBtn.setId(R.id.sms_action);
			alternativeBtn.setText(2131624017);
			alternativeBtn.setAllCaps(false);
			alternativeBtn.setOnClickListener(new DialogButtonListener(this, 1));
			outerLayout.addView(alternativeBtn);
		}

		// The title depends on whether a number was prefilled.
		int titleToUse = (number == null) ? 2131624037 : 2131624036;

		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setTitle(titleToUse);
		builder.setView(outerLayout);
		// Null listener here; DialogShowListener installs ConfirmClickListener after show, so a
		// tap with bad input doesn't close the dialog.
		builder.setPositiveButton(2131624044, null);
		builder.setNegativeButton(2131624046, new DialogClickListener(0, this));
		AlertDialog alertDialog = builder.create();
		// Stored before show, so the show and cancel listeners, which compare against this field,
		// accept this dialog.
		this.dialog = alertDialog;

		alertDialog.setOnShowListener(new DialogShowListener(this, phoneInput, selectedCountry));
		alertDialog.setOnCancelListener(new DialogCancelListener(this));
		alertDialog.show();
	}
}
