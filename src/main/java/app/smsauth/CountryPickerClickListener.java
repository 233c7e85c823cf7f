/*
 * Opens a searchable country list when the phone dialog's country button is tapped. It dismisses
 * any picker still open and builds one LocaleItem per supported phone region using the device
 * locale. The items are sorted case-insensitively on the key DisplayNameFunction extracts and
 * shown in an AlertDialog, with a filter box above the list. A tapped item goes through
 * CountryItemClickListener to a JsonBundleConsumer of kind 2, which holds the button and the same
 * single-slot countries array that ConfirmClickListener later reads.
 */
package app.smsauth;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import org.veldevia.webapp.mobile.EmbeddedBrowserActivity;

import p0.LocaleFormatter;

public final class CountryPickerClickListener implements View.OnClickListener {
	public final PhoneNumberDialog dialog;
	public final String[] countries;
	public final Button button;

	public CountryPickerClickListener(PhoneNumberDialog dialog, String[] countries, Button button) {
		this.dialog = dialog;
		this.countries = countries;
		this.button = button;
	}

	@Override
	public final void onClick(View v) {
		PhoneNumberDialog pd = dialog;

		JsonBundleConsumer onSelected = new JsonBundleConsumer(pd, countries, button, 2);
		LocaleFormatter lf = pd.countryPicker;
		// Only one picker exists at a time: a previous one is forgotten and dismissed before the
		// new one is built.
		AlertDialog existing = lf.dialog;
		if (existing != null) {
			lf.dialog = null;
			existing.dismiss();
		}
		Locale deviceLocale = Locale.getDefault();

		ArrayList<LocaleItem> list = new ArrayList<>();
		Set<String> regions = PhoneNumberUtil.getInstance().getSupportedRegions();
		// Iterates a read-only view, so the shared region set cannot be altered through this loop.
		Iterator<String> iterator = Collections.unmodifiableSet(regions).iterator();
		while (iterator.hasNext()) {
			String region = iterator.next();
			list.add(new LocaleItem(region, deviceLocale));
		}

		Comparator<String> byName = String.CASE_INSENSITIVE_ORDER;
		Function<LocaleItem, String> keyExtractor = new DisplayNameFunction(1);
		Comparator<LocaleItem> comparator = Comparator.comparing(keyExtractor, byName);
		list.sort(comparator);

		EmbeddedBrowserActivity a = lf.activity;
		ArrayAdapter<LocaleItem> adapter = new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, list);

		LinearLayout layout = new LinearLayout(a);
		layout.setOrientation(LinearLayout.VERTICAL);
		float density = a.getResources().getDisplayMetrics().density;
		// 16 dp in pixels, e.g. at density 2.0 this gives 32 px side padding and 16 px top
		// padding.
		int padding = (int) (16.0f * density);
		layout.setPadding(padding, padding / 2, padding, 0);

		EditText searchInput = new EditText(a);
		searchInput.setSingleLine(true);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
		searchInput.setHint(2131624013);
		searchInput.setContentDescription(a.getString(2131624013));
		layout.addView(searchInput);

		ListView listView = new ListView(a);
		listView.setAdapter(adapter);
		// A fixed 320 dp list height (e.g. 960 px at density 3.0) keeps the dialog from growing
		// with the number of regions.
		float listHeightDp = 320.0f * a.getResources().getDisplayMetrics().density;
		int listHeight = (int) listHeightDp;
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
		layout.addView(listView, listParams);

		// Typing in the search box filters the adapter the list shows.
		FilterTextWatcher watcher = new FilterTextWatcher(adapter, 0);
		searchInput.addTextChangedListener(watcher);

		CountryItemClickListener itemListener = new CountryItemClickListener(lf, adapter, onSelected);
		listView.setOnItemClickListener(itemListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setTitle(2131624014);
		builder.setView(layout);
		// Cancel has no listener and just closes the picker.
		builder.setNegativeButton(android.R.string.cancel, null);
		AlertDialog dialog = builder.create();
		// Stored so the next tap on the country button can dismiss this picker.
		lf.dialog = dialog;
		dialog.show();
	}
}
