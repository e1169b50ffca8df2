/*
 * Holds the title, icon and container views of one RecyclerView row. The constructor only passes
 * the row view up, so whoever creates the holder must assign these fields.
 */
package app.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView icon;
    public ConstraintLayout container;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
