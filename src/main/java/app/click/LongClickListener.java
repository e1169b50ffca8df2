package app.click;

import android.view.View;

import app.binding.ItemDetailBinding;

/**
 * Long-press listener of an app row (ItemDetailBinding). The tree shows no long-press action for a
 * row, so the press is not consumed and the view's normal handling goes on.
 */
public final class LongClickListener implements View.OnLongClickListener {
    final ItemDetailBinding binding;

    public LongClickListener(ItemDetailBinding binding) {
        this.binding = binding;
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
