/*
 * Orders objects by a rule chosen by kind. Kind 0 compares Long values, 2 sorts views by their top
 * edge, 3 lists directories before files and then sorts by name, 5 lists folders before other
 * items and then sorts by title, and any other kind sorts views by falling elevation.
 */
package app.core2;

import android.view.View;

import app.applist.AppFolder;
import app.applist.AppItem;

import androidx.core.view.ViewCompat;

import java.io.File;
import java.util.Comparator;

public final class ItemComparator implements Comparator {
	public final int kind;

	public ItemComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		int result;
		switch (kind) {
			case 0:
				// Both objects must be Long values, and unboxing throws on null.
				if ((long)o1 > (long)o2) {
					result = 1;
				} else if ((long)o1 < (long)o2) {
					result = -1;
				} else {
					result = 0;
				}
				return result;
			case 2:
				View view1 = (View) o1;
				View view2 = (View) o2;
				return view1.getTop() - view2.getTop();
			case 3:
				File file1 = (File) o1;
				File file2 = (File) o2;
				if (file1.isDirectory() != file2.isDirectory()) {
					return file1.isDirectory()?-1:1;	// Directories first
				}
				return file1.getName().compareTo(file2.getName());	// Sort files according to name
			case 5:
				AppItem item1 = (AppItem) o1;
				AppItem item2 = (AppItem) o2;
				boolean isFolder = item1 instanceof AppFolder;
				// Folders come before other items
				if (!isFolder && item2 instanceof AppFolder) {
					return 1;
				}
				if (isFolder && !(item2 instanceof AppFolder)) {
					return -1;
				}

				// Among items of the same kind, a null title sorts before any set title and two
				// null titles tie. compareTo is therefore reached only when both titles are set.
				if (item1.title == null && item2.title == null) {
					return 0;
				}
				if (item1.title == null) {
					if (item2.title != null) {
						return -1;
					}
				} else if (item2.title == null) {
					return 1;
				}

				return item1.title.compareTo(item2.title);
			// Higher elevation sorts first: views at 8 and 2 compare as -1, which puts the 8
			// before the 2.
			default:
				View elevated1 = (View)o1;
				View elevated2 = (View)o2;
				float elevation1 = ViewCompat.getElevation(elevated1);
				float elevation2 = ViewCompat.getElevation(elevated2);
				if(elevation1 > elevation2)
					result = -1;
				else if(elevation1 < elevation2)
					result = 1;
				else
					result = 0;
				return result;
		}
	}
}
