/*
 * Binds the LanguageOption list to item_language rows, with a check mark for the selected flag.
 * The list is shared: select rewrites every flag in place before the rows are redrawn, so only the
 * tapped option stays checked. The activity given to the constructor starts the new task and is
 * then finished.
 */
package language;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.core.AppUtils;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.PortalList;

/**
 * Language list of ChangeLanguageActivity. A tap stores the row's code under "current_lanuage",
 * applies it to the application's resources and restarts the screens from the portal list, so
 * every screen is created again in the new language (BaseActivity wraps each one with it).
 */
public final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    public final Activity activity;
    /**
     * Raw list: onBindViewHolder and select cast each element to LanguageOption, so it must hold
     * only those.
     */
    public final ArrayList languages;

    public LanguageAdapter(Activity activity, ArrayList languages) {
        this.activity = activity;
        this.languages = languages;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LanguageOption option = (LanguageOption) languages.get(position);
        holder.name.setText(option.name);
        holder.check.setVisibility(option.selected ? View.VISIBLE : View.INVISIBLE);
        // The listener captures this position's option, and binding the holder again replaces it
        // with the current row's option.
        holder.itemView.setOnClickListener(v -> select(option));
    }

    private void select(LanguageOption option) {
        // Identity comparison, so only the tapped object is selected even if two options share a
        // name or code.
        for (Object item : languages) {
            ((LanguageOption) item).selected = item == option;
        }
        notifyDataSetChanged();
        // With no editor the code is not stored, but the locale update and the restart still run.
        if (AppUtils.preferencesEditor != null) {
            AppUtils.preferencesEditor.putString("current_lanuage", option.code).commit();
        }
        AppUtils.updateLocale(activity.getApplicationContext());
        Intent intent = new Intent(activity, PortalList.class);
        // CLEAR_TASK finishes every screen of the task, so each one is created again with the new
        // locale.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView check;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.language_name);
            check = view.findViewById(R.id.language_check);
        }
    }
}
