package app.click;

import android.view.View;

import app.binding.AppItemBinding;

/**
 * Long-press listener of an app row (AppItemBinding). The tree shows no long-press action for a
 * row, so the press is not consumed and the view's normal handling goes on.
 */
public final class LongClickListener implements View.OnLongClickListener {
    final AppItemBinding binding;

    public LongClickListener(AppItemBinding binding) {
        this.binding = binding;
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
