/*
 * Decides whether one list item, a Map, matches a search query. test streams the owning
 * ItemFilter's adapter searchFields and maps each field to its value in the item through
 * FieldValueFunction. It keeps values that pass StringPredicate(1), converts them with
 * ValueMapper(5), and stops at the first value QueryMatchPredicate accepts. and, negate and or
 * delegate to the library's default Predicate combinators.
 */
package app.search;

import app.smsauth.StringPredicate;
import app.ValueMapper;

import j$.util.Collection$_EL;
import j$.util.function.Predicate$_CC;

import java.util.Map;
import java.util.function.Predicate;

public final class MapMatchPredicate implements Predicate
{
	public final ItemFilter owner;
	public final String query;

	public MapMatchPredicate(ItemFilter owner, String query)
	{
		this.owner = owner;
		this.query = query;
	}

	public final Predicate and(Predicate other)
	{
		return Predicate$_CC.$default$and(this, other);
	}

	public final Predicate negate()
	{
		return Predicate$_CC.$default$negate(this);
	}

	public final Predicate or(Predicate other)
	{
		return Predicate$_CC.$default$or(this, other);
	}

	// True when one of the adapter's search fields of this item matches the query
	@Override
    public final boolean test(Object object)
    {
        // Every item must be a Map, or the cast throws ClassCastException.
        Map map = (Map) object;
        ItemFilter itemFilter = this.owner;
        return Collection$_EL.stream(itemFilter.adapter.searchFields).map(new FieldValueFunction(itemFilter, map)).filter(new StringPredicate(1)).map(new ValueMapper(5)).anyMatch(new QueryMatchPredicate(this.query));
    }
}
