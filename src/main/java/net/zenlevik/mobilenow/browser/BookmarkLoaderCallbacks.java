/*
 * Creates a BookmarkLoader fed with the page's args and applies its result to AddBookmarkPage. A
 * found bookmark puts the page in edit mode, with the delete button, title, folder, account and
 * parent filled in. The last used folder is then offered as a pending folder choice, or for a new
 * bookmark its account is applied, unless the user has already edited the form.
 */
package net.zenlevik.mobilenow.browser;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

/**
 * LoaderManager.LoaderCallbacks impl for loading bookmark information for the selected bookmark.
 */
public final class BookmarkLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    public final AddBookmarkPage page;

    /**
     * Constructs a new BookmarkLoaderCallbacks.
     */
    public BookmarkLoaderCallbacks(AddBookmarkPage page) {
        this.page = page;
    }

    public Loader onCreateLoader(int id, Bundle args) {
        BookmarkLoader loader = new BookmarkLoader(page);
        loader.context = page.getApplicationContext();
        // Shares the page's Bundle, so the _id written back below makes a later load skip the
        // duplicate check and read the same bookmark.
        loader.args = page.args;
        return loader;
    }

    public void onLoaderReset(Loader loader) {
    }

    public void onLoadFinished(Loader loader, Object result) {
        final BookmarkLoadResult res = (BookmarkLoadResult) result;
        boolean selected = false;
        if (res.id != -1) {
            selected = true;
            page.bookmarkExists = true;
            page.findViewById(R.id.existing_bookmark_text).setVisibility(View.VISIBLE);
            page.deleteButton = page.findViewById(R.id.delete_button);
            page.deleteButton.setVisibility(View.VISIBLE);
            page.deleteButton.setOnClickListener(page);
            page.titleLabel.setText(R.string.bookmark);
            page.titleField.setText(res.title);
            page.folderAdapter.title = res.parentTitle;
            page.folderAdapter.notifyDataSetChanged();
            page.args.putLong("_id", res.id);
            page.setAccount(res.accountName, res.accountType);
            page.parentId = res.parentId;
            page.refreshFolders();
        }
        // Skipped when no last folder was found, when it is the bookmark itself, or once the user
        // has edited the form.
        if (res.lastId != -1 && res.lastId != res.id && !page.userEdited) {
            // For an existing bookmark, the last folder is only offered when it is in the same
            // account and differs from page.lastParentId.
            if (selected && res.lastId != page.lastParentId &&
                    TextUtils.equals(res.lastAccountName, res.accountName) &&
                    TextUtils.equals(res.lastAccountType, res.accountType)) {
                page.folderAdapter.hasPending = true;
                page.folderAdapter.pendingId = res.lastId;
                page.folderAdapter.pendingTitle = res.lastTitle;
            } else if (!selected) {
                page.setAccount(res.lastAccountName, res.lastAccountType);
                if (res.lastId != page.lastParentId) {
                    page.folderAdapter.hasPending = true;
                    page.folderAdapter.pendingId = res.lastId;
                    page.folderAdapter.pendingTitle = res.lastTitle;
                }
                // The last used account is applied, so the list keeps its selection.
                selected = true;
            }
        }
        // Falls back to the first folder row only when neither an existing bookmark nor a last
        // used account was applied.
        if (!selected) {
            page.folderList.setSelection(0);
        }
    }
}
