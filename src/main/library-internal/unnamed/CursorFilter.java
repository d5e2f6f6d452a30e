/*
 * Runs search-suggestion queries for a cursor-backed adapter and swaps the resulting cursor into
 * the adapter. performFiltering runs on Filter's worker thread, treats adapter as a
 * SuggestionsCursorAdapter, and queries only while its search view is shown. publishResults then
 * hands any new cursor to the adapter.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public final class CursorFilter extends Filter {

    /**
     * Must be set before filtering; performFiltering also requires it to be a
     * SuggestionsCursorAdapter.
     */
    public CursorAdapterBase adapter;

    @Override
    public CharSequence convertResultToString(Object obj) {
        CursorAdapterBase adapterBase = this.adapter;
        return adapterBase.convertToString((Cursor)obj);
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        SuggestionsCursorAdapter searchViewCursorAdapter = (SuggestionsCursorAdapter)this.adapter;
        View searchView = searchViewCursorAdapter.searchView;
        String filterText = charSequence == null ? "" : charSequence.toString();
        Cursor cursor = null;
        // 0 is View.VISIBLE; a hidden view or window skips the query and yields zero results.
        if ((searchView.getVisibility() == 0) && (searchView.getWindowVisibility() == 0)) {
            try {
                cursor = searchViewCursorAdapter.getSuggestions(searchViewCursorAdapter.searchable, filterText);
                if (cursor != null) {
                    // Calling getCount here makes the query run on the worker thread, so its
                    // failures reach the catch below.
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                // A failing query is logged and treated as no results; its cursor is closed.
                if (cursor != null) cursor.close();
                cursor = null;
            }
        }
        FilterResults filterResults = new FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        CursorAdapterBase cursorAdapterBase = this.adapter;
        Cursor oldCursor = cursorAdapterBase.cursor;
        Object newCursor = filterResults.values;
        // A null result or the same cursor leaves the adapter as it is, so earlier suggestions
        // stay shown when a query fails.
        if ((newCursor != null) && (newCursor != oldCursor)) {
            cursorAdapterBase.changeCursor((Cursor)newCursor);
        }
    }
}
