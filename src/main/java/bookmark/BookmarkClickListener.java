/*
 * Handles clicks in the bookmark list, choosing its action by the index fixed at construction.
 * Index 0 acts only on a visible view and reads the group and child positions from its tags. Any
 * other index toggles the group whose position the adapter stored on the group view, expanding it
 * with animation or collapsing it.
 */
package bookmark;

import android.view.View;
import android.widget.ExpandableListView;

import net.zenlevik.mobilenow.browser.view.BookmarkExpandableView;

public final class BookmarkClickListener implements View.OnClickListener{
	public final int index;
	public final BookmarkExpandableView bookmarkView;
	
	public BookmarkClickListener(BookmarkExpandableView view, int index){
		this.index = index;
		this.bookmarkView = view;
	}
	
	
	@Override
	public final void onClick(View view){
		switch(index){
		case 0:
			if(view.getVisibility() == 0){
				int groupNumber = (Integer) view.getTag(2131296597);
				int childIndex = (Integer) view.getTag(2131296416);
				BookmarkExpandableView expandable = this.bookmarkView;
				if(expandable.adapter.groups.size() > groupNumber){
					expandable.adapter.children.get(groupNumber).getClass();
					throw new ClassCastException();
				}
			}
			break;
		default: {
			int groupNumber = (Integer) view.getTag(2131296597);
			ExpandableListView listView = this.bookmarkView;
			// The group's current state picks the direction, so repeated clicks alternate between
			// expand and collapse.
			if(!listView.isGroupExpanded(groupNumber)){
				listView.expandGroup(groupNumber, true);
			}else{
				listView.collapseGroup(groupNumber);
			}
		}
		}
	}
}
