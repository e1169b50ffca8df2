/*
 * Abstract base that keeps the list view passed in by a subclass constructor, plus the LogFlags
 * model that the subclass binds to.
 */
package app.binding;

import android.view.View;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.LogFlags;

public abstract class ListBinding extends ViewDataBinding {
    public final ListView listView;
    public LogFlags model;

    public ListBinding(View root, ListView listView) {
        super(null, root, 1);
        this.listView = listView;
    }
}
