package app.click;

import android.view.View;

/**
 * Receives the clicks of a binding's views; id tells which view (the id given to its ClickListener).
 */
public interface ClickHandler {
    void onClick(View view, int id);
}
