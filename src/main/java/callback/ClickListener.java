package callback;

import android.view.View;

/**
 * View.OnClickListener that forwards a click to its ClickHandler together with a fixed id.
 */
public final class ClickListener implements View.OnClickListener {
    final ClickHandler listener;
    final int id;

    public ClickListener(ClickHandler listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        this.listener.onClick(view, this.id);
    }
}
