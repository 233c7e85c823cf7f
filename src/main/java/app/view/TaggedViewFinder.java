/*
 * Searches a view tree depth-first, entering only views that are keys of trackedViews. A null map
 * or any untracked view ends that branch with null.
 */
package app.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class TaggedViewFinder {
  public static final ArrayList ACTIVE_VIEWS = new ArrayList<>();

  public WeakHashMap trackedViews;
  public SparseArray tagValues;
  public WeakReference hostRef;

  /**
   * Children are tried from the highest index down, for example 2, 1, 0 for three children, and
   * the first non-null result wins. The view's own tag is read only after none of them returned
   * anything.
   */
  public final View findTaggedView(View view) {
    if (trackedViews != null && trackedViews.containsKey(view)) {
      if (view instanceof ViewGroup) {
        final ViewGroup viewGroup = (ViewGroup) view;
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
          final View found = findTaggedView(viewGroup.getChildAt(i));
          if (found != null) return found;
        }
      }

      ArrayList tagList = (ArrayList) view.getTag(2131230940);
      if (tagList != null) {
        int i = tagList.size() - 1;
        if (i >= 0) {
          // Any entry stored under this tag fails the cast to a listener.
          tagList.get(i).getClass();
          throw new ClassCastException();
        }
      }
    }

    return null;
  }
}
