/*
 * Supplies the views for the bookmark expandable list, with one group per entry of groups, titled
 * from that list. Each group view gets a breadcrumb view that is built once per group position,
 * cached in breadCrumbs, and moved into the group's frame on every bind. updateColumnCount works
 * out how many columns fit the list width and the side padding. It refreshes the list only when
 * either value changes, and child rows are trimmed to that column count.
 */
package bookmark;

import widget.AdapterObserver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import data.VpnState;

import java.util.ArrayList;
import java.util.HashMap;

import net.zenlevik.mobilenow.browser.BreadCrumbView;
import net.zenlevik.mobilenow.browser.view.BookmarkExpandableView;

public final class BookmarkExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Per-group child data indexed by group position; getGroup returns the entry at that position.
     */
    public final ArrayList children;
    public final ArrayList groups;
    public final BookmarkExpandableView bookmarkView;
    public final LayoutInflater inflater;
    /**
     * Breadcrumb views keyed by Integer group position, so a group reuses the same breadcrumb
     * across rebinds and recycled rows.
     */
    public final HashMap breadCrumbs;
    /**
     * Cells per child row; starts at 1 until updateColumnCount replaces it.
     */
    public int columnCount;
    /**
     * Width seen by the last updateColumnCount call; -1 makes the first call with any real width
     * recompute.
     */
    public int lastWidth;
    public int padding;

    public BookmarkExpandableAdapter(BookmarkExpandableView bookmarkView, Context context) {
        this.bookmarkView = bookmarkView;
        columnCount = 1;
		lastWidth = -1;
        padding = -1;
        this.breadCrumbs = new HashMap();
        new AdapterObserver(3, this);
        // The context is stored on the view because getGroupView reads it back there for string
        // lookups.
        this.bookmarkView.context = context;
        this.inflater = LayoutInflater.from(context);
        this.children = new ArrayList();
        this.groups = new ArrayList();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        children.get(groupPosition).getClass();
        throw new ClassCastException();
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View childView;
        if (convertView == null) {
            childView = this.inflater.inflate(2131492912, parent, false);
        } else {
            childView = convertView;
        }
        if (children.get(groupPosition) != null) {
            throw new ClassCastException();
        }
        int columns = this.columnCount;
        LinearLayout row = (LinearLayout) childView;
        // Drops cells beyond the current column count, e.g. a recycled row with 4 cells and
        // columnCount 3 loses its last cell.
        if (row.getChildCount() > columns) {
            row.removeViews(columns, row.getChildCount() - columns);
        }
        if (columns > 0) {
            if (row.getChildCount() > 0) {
                row.getChildAt(0);
            }
            throw null;
        }
        return row;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        children.get(groupPosition).getClass();
        throw new ClassCastException();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.children.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView;
        TextView textView;
        LayoutInflater layoutInflater = this.inflater;
        BookmarkExpandableView bookmarkExpandableView = this.bookmarkView;
        // Only newly inflated group views get the click listener, because recycled ones already
        // carry it.
        if (convertView == null) {
            groupView = layoutInflater.inflate(2131492913, parent, false);
            groupView.setOnClickListener(bookmarkExpandableView.groupClickListener);
        } else {
            groupView = convertView;
        }
        // The position tag is reset on every bind because a recycled view may have shown another
        // group, and BookmarkClickListener reads this tag to choose the group to toggle.
        groupView.setTag(2131296597, Integer.valueOf(groupPosition));
        FrameLayout frameLayout = (FrameLayout) groupView.findViewById(2131296451);
        // Emptying the frame first leaves the breadcrumb added below as its only child.
        frameLayout.removeAllViews();
        Integer key = groupPosition;
        HashMap hashMap = this.breadCrumbs;
        BreadCrumbView breadCrumbView = (BreadCrumbView) hashMap.get(key);
        // On the first bind of a position, builds a hidden breadcrumb that starts with a root
        // crumb, tags it with the position and caches it.
        if (breadCrumbView == null) {
            breadCrumbView = (BreadCrumbView) layoutInflater.inflate(2131492916, null);
            breadCrumbView.setController(bookmarkExpandableView);
            breadCrumbView.setUseBackButton(true);
            breadCrumbView.setMaxVisible(2);
            breadCrumbView.pushCrumb(bookmarkExpandableView.context.getString(2131886171), false, VpnState.ROOT_FOLDER);
            breadCrumbView.setTag(2131296597, Integer.valueOf(groupPosition));
            breadCrumbView.setVisibility(View.GONE);
            hashMap.put(groupPosition, breadCrumbView);
        }
        // A view can have only one parent, so the cached breadcrumb is detached from whichever
        // frame held it before it is added here.
        if (breadCrumbView.getParent() != null) {
            ((ViewGroup) breadCrumbView.getParent()).removeView(breadCrumbView);
        }
        frameLayout.addView(breadCrumbView);
        TextView titleView = (TextView) groupView.findViewById(2131296596);
        String str = (String) this.groups.get(groupPosition);
        // A group with a null title shows a fallback string resource instead.
        if (str == null) {
            textView = titleView;
            str = bookmarkExpandableView.context.getString(2131886410);
        } else {
            textView = titleView;
        }
        textView.setText(str);
        return groupView;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final void updateColumnCount(int rootWidth) {
        if (lastWidth != rootWidth) {
            BookmarkExpandableView bookmarkExpandableView = this.bookmarkView;
            int columnWidth = bookmarkExpandableView.columnWidth;
            // Integer division gives the number of whole columns that fit, e.g. width 1000 with
            // column width 300 gives 3. A positive maxColumns caps this. columnWidth must be
            // non-zero or the division throws.
            int columns = rootWidth / columnWidth;
            int maxColumns = bookmarkExpandableView.maxColumns;
            if (maxColumns > 0) {
                columns = Math.min(columns, maxColumns);
            }
            // The leftover width is split evenly between both sides: (1000 - 3 * 300) / 2 = 50.
            int sidePadding = (rootWidth - (columns * columnWidth)) / 2;
            boolean changed = true;
            // The list is notified only when columns or padding actually change, so a new width
            // that yields the same layout still updates lastWidth but causes no redraw.
            if (columns == this.columnCount && sidePadding == this.padding) {
                changed = false;
            }
            this.columnCount = columns;
            this.padding = sidePadding;
            this.lastWidth = rootWidth;
            if (changed) {
                notifyDataSetChanged();
            }
        }
    }
}
