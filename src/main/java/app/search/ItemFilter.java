/*
 * Filters a MapListAdapter's items off the UI thread and swaps the shown list on the UI thread, as
 * android.widget.Filter arranges. performFiltering lowercases the query in the default locale and
 * keeps every item of allItems that MapMatchPredicate accepts. publishResults then replaces the
 * contents of shownItems with that list and tells the adapter its data changed.
 */
package app.search;

import app.MapListAdapter;

import android.widget.Filter;

import j$.util.Collection$_EL;
import j$.util.stream.Collectors;

import java.util.List;
import java.util.Locale;

public final class ItemFilter extends Filter
{
	public final MapListAdapter adapter;

	public ItemFilter(MapListAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	public final Filter.FilterResults performFiltering(CharSequence charSequence)
	{
		String lowercase = charSequence.toString().toLowerCase(Locale.getDefault());
		List list = (List)Collection$_EL.stream(adapter.allItems)
				.filter(new MapMatchPredicate(this, lowercase))
				.collect(Collectors.toList());
		Filter.FilterResults filterResults = new Filter.FilterResults();
		filterResults.values = list;
		filterResults.count = list.size();
		return filterResults;
	}

	@Override
	public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults)
	{
		MapListAdapter adapter = this.adapter;
		// Clearing and refilling keeps the same shownItems list object in place rather than
		// assigning a new one.
		adapter.shownItems.clear();
		adapter.shownItems.addAll((List)filterResults.values);
		adapter.notifyDataSetChanged();
	}
}
