/*
 * Runs one of several focus or keyboard actions on a material SearchView's input view as a
 * Runnable, with the action chosen by the kind fixed at construction.
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.search.SearchView;

public final class SearchViewFocusRunnable
implements Runnable {
    public final int kind;
    public final SearchView searchView;

    public SearchViewFocusRunnable(SearchView searchView, int kind) {
        this.kind = kind;
        this.searchView = searchView;
    }

    // Kind 0 focuses the input and shows the keyboard, kind 1 clears focus and hides it,
    // any other kind is handed back to the search view.
    @Override
    public final void run() {
        InsetsHolder insetsHolder;
        int kind = this.kind;
        SearchView searchView = this.searchView;
        // Java matches cases by value, not order, so default sits first harmlessly, and case 0 has
        // no body and leaves the switch to reach the focus code below.
        switch (kind) {
            default: {
                searchView.j();
                return;
            }
            case 2: {
                searchView.l();
                return;
            }
            case 1: {
                View view = searchView.q;
                view.clearFocus();
                // When G is set and the view carries an insets holder, its controller hides the
                // keyboard and the InputMethodManager path is skipped.
                if (searchView.G) {
                    insetsHolder = ViewTagStore.get(view);
                    if (insetsHolder != null) {
                        insetsHolder.controller.hide(8);
                        return;
                    }
                }
                InputMethodManager inputMethodManager = view.getContext().getSystemService(InputMethodManager.class);
                // The manager lookup may return null, in which case nothing is hidden.
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return;
            }
            case 0: 
        }
        View view = searchView.q;
        // The accessibility event is sent only if the view actually took focus.
        if (view.requestFocus()) {
            view.sendAccessibilityEvent(8);
        }
        // When G is set and the view has an insets holder, the keyboard is shown through the
        // controller; otherwise it falls through to InputMethodManager.
        if (searchView.G) {
            insetsHolder = ViewTagStore.get(view);
            if (insetsHolder != null) {
                insetsHolder.controller.showIme();
                return;
            }
        }
        view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, 1);
    }
}
