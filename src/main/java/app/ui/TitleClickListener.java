/*
 * Handles clicks on a title view. Kind 0 finishes the `ListActivity` reached through the title
 * view's `c.b` reference; other kinds ignore the click.
 */
package app.ui;

import android.view.View;

import com.android.qmui.activity.ListActivity;
import com.android.qmui.view.QMUITitleView;

public final class TitleClickListener implements View.OnClickListener {

    public final int kind;

    public final QMUITitleView titleView;

    public TitleClickListener(QMUITitleView qMUITitleView, int i) {
        this.kind = i;
        this.titleView = qMUITitleView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {

        switch (this.kind) {

            case 0:
                ((ListActivity) this.titleView.c.b).finish();
                break;

            default:
                // Clicks for any other kind do nothing.
                break;
        }
    }
}
