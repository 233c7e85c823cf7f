/*
 * Narrows a list while the user types by passing each new text to the adapter's filter from
 * onTextChanged. The before and after callbacks take no action for either mode. An ArrayAdapter
 * receives the CharSequence through its built-in Filter, while a MapListAdapter's filter field
 * receives it as a String.
 */
package app.smsauth;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import app.MapListAdapter;

public final class FilterTextWatcher implements TextWatcher
{
	// 0 filters a plain ArrayAdapter, anything else a MapListAdapter
	public final int mode;
	/**
	 * The adapter must match mode, because onTextChanged casts it without checking and a mismatch
	 * throws ClassCastException on the first keystroke.
	 */
	public final BaseAdapter adapter;

	public FilterTextWatcher(BaseAdapter adapter, int mode)
	{
		super();
		this.mode = mode;
		this.adapter = adapter;
	}

	private final void notifyAfterChange(Editable editable) {
	}

	private final void notifyBeforeChange(Editable editable) {
	}

	private final void notifyTextChanging(int i, int i2, int i3, CharSequence charSequence) {
	}

	private final void notifyTextChanged(int i, int i2, int i3, CharSequence charSequence) {
	}

	@Override
	public final void afterTextChanged(Editable text)
	{
		switch (this.mode) {
			case 0:
				break;
			default:
				break;
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after)
	{
		switch (this.mode) {
			case 0:
				break;
			default:
				break;
		}
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count)
	{
		switch (this.mode) {
			case 0:
				((ArrayAdapter) this.adapter).getFilter().filter(text);
				break;
			default:
				((MapListAdapter) this.adapter).filter.filter(text.toString());
				break;
		}
	}
}
