/*
 * A tap on a country in the picker: dismisses the picker and hands the item's region to the
 * callback, which sets the dialog's chosen country and its button label.
 */
package app.smsauth;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.function.Consumer;

import p0.LocaleFormatter;

public final class CountryItemClickListener implements AdapterView.OnItemClickListener {
	public final LocaleFormatter picker;
	public final ArrayAdapter<LocaleItem> adapter;
	public final Consumer<String> onSelected;

	public CountryItemClickListener(LocaleFormatter picker, ArrayAdapter<LocaleItem> adapter, Consumer<String> onSelected) {
		this.picker = picker;
		this.adapter = adapter;
		this.onSelected = onSelected;
	}

	@Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlertDialog dialog = picker.dialog;
		if (dialog != null) {
			picker.dialog = null;
			dialog.dismiss();
		}
		// getItem reads the filtered list, so the position matches the row the person tapped.
		onSelected.accept(adapter.getItem(position).regionCode);
	}
}
