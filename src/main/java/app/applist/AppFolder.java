/*
 * Models a folder in a tree of app items. A folder keeps an ordered list of children, which can be
 * app items or nested folders. `addToTree` walks an item's `parts` path one segment per recursion
 * level. At each level it reuses or creates the subfolder named by that segment, then places the
 * item in the last folder. `findChild` guards against adding an item twice by comparing app ids,
 * and `sortChildren` orders a whole subtree.
 */
package app.applist;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;

import app.core2.ItemComparator;
import net.zenlevik.mobilenow.R;

public final class AppFolder extends AppItem {

    /**
     * Children start empty. Nested folders get their `parent` only from `addToTree`.
     */
    public AppFolder(String title) {
        super();
        this.children = new ArrayList();
        this.title = title;
    }

    public final AppItem getChild(int i) {
        return (AppItem) this.children.get(i);
    }

    @Override
    public final void launch() {
    }

    /**
     * Linear scan in list order. The first child whose `getAppId` equals `itemId` wins. Returns
     * null when `itemId` is null or nothing matches.
     */
    public final AppItem findChild(String itemId) {

        final int childCount = children.size();
        for (int i = 0; children != null && itemId != null && i < childCount; i++) {
            AppItem item = (AppItem) children.get(i);
            if (itemId.equals(item.getAppId())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public final void bindIcon(ImageView target) {

        target.setBackgroundResource(R.drawable.icon_folder);
    }

    /**
     * Sorts this level with the comparator, then recurses into each child folder, so the whole
     * subtree ends up ordered.
     */
    public final void sortChildren() {
        ItemComparator comparator = new ItemComparator(5);
        Collections.sort(children, comparator);

        final int childCount = children.size();
        for (int itemIdx = 0; itemIdx < childCount; itemIdx++) {

            AppItem child = (AppItem) children.get(itemIdx);
            final Object item = child;
            if ((item instanceof AppFolder)) {
                ((AppFolder) item).sortChildren();
            }
        }

    }

    /**
     * `partIdx` indexes `item.parts`. For example, with parts {"A","B"} and `partIdx` 0, the call
     * finds or creates folder A, then folder B inside A, then adds the item to B. Returns true
     * only when the item itself was added, and false when a same-id child already exists.
     */
    public static boolean addToTree(AppFolder folder, AppItem item, int partIdx) {

        item.ensureParts();

        String[] parts = item.parts;
        int partCount = parts.length;

        if (partIdx < partCount) {

            AppFolder nextFolder = null;

            item.ensureParts();
            String folderName = item.parts[partIdx];

            // searchFolder - here is the search part
            boolean found = false;
            // Picks the first child folder whose title equals this segment. If none matches,
            // `nextFolder` is replaced by a new folder below.
            for (int i = 0; i < folder.children.size(); i++) {
                AppItem child = folder.getChild(i);
                if (child instanceof AppFolder) {
                    nextFolder = (AppFolder) child;
                    if (folderName.equals(nextFolder.title)) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                nextFolder = new AppFolder(folderName);
                // If the current folder already holds a child with this item's app id, the walk
                // stops here and returns false, and no new folder is added.
                AppItem oldAdded = folder.findChild(item.getAppId());
                if (oldAdded != null) {
                    return false;
                }
                folder.children.add(nextFolder);
                // a nested folder remembers its parent, for "back"; a section's own folders have none (back shows all)
                nextFolder.parent = partIdx > 0 ? folder : null;
            }

            // Pre-increment hands the next segment index to the deeper call. Recursion ends once
            // the index reaches `parts.length`.
            return addToTree(nextFolder, item, ++partIdx);
        }

        String appId = item.getAppId();
        // The duplicate check is by app id, not by object identity.
        AppItem existing = folder.findChild(appId);

        if (existing == null) {
            folder.children.add(item);
            return true;
        }
        return false;
    }

    /**
     * Raw list that holds `AppItem` objects. `getChild` and `findChild` cast each element back to
     * `AppItem`.
     */
    public final ArrayList children;
}
