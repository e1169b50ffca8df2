/*
 * Adapts a cursor of bookmark rows into autocomplete list items for AddBookmarkPage, inflating one
 * layout per row and filling its text1 view from the title column. It starts with no cursor, so
 * rows appear only once a cursor is supplied, and it reports empty only after the page has
 * finished loading.
 */
package net.zenlevik.mobilenow.browser;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * CursorAdapter that shows the title column of each row in AddBookmarkPage.
 */
public final class BookmarkCursorAdapter extends CursorAdapter {
    public final AddBookmarkPage page;

    /**
     * Constructs a new BookmarkCursorAdapter.
     */
    public BookmarkCursorAdapter(AddBookmarkPage page, AddBookmarkPage context) {
        super(context, null);
        this.page = page;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        // Looked up by name on each bind, so the column position in the cursor does not matter,
        // but a cursor without a title column throws.
        text.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
    }

    @Override
    public boolean isEmpty() {
        // Stays non-empty while page.loaded is false, even with no rows.
        return super.isEmpty() && page.loaded;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.add_bookmark_autocomplete, null);
        v.setBackgroundDrawable(context.getResources().getDrawable(
                android.R.drawable.list_selector_background));
        return v;
    }
}
