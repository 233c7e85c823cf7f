/*
 * A list adapter whose rows are narrowed by its filter as the person types.
 */
package app;

import android.widget.BaseAdapter;
import android.widget.Filter;

public abstract class MapListAdapter extends BaseAdapter {
	public Filter filter;
}
