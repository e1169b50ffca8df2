/*
 * Passes the outcome of a font load to the holder's target, cast to b_2, unless cancelled has been
 * set.
 */
package text.appearance;

import android.graphics.Typeface;
import android.support.v4.media.session.f;

import app.cache.IconCacheBrowser;

public final class ViewFontCallback extends f {
    public boolean cancelled;
    public final Typeface typeface;
    public final IconCacheBrowser holder;

    public ViewFontCallback(IconCacheBrowser holder, Typeface typeface) {
        this.typeface = typeface;
        this.holder = holder;
    }

    @Override
    public final void Y(int reason) {
        // On failure, the typeface given at construction is used in place of a loaded one. In both
        // methods, helper.h(false) runs only when helper.j returns true.
        if (!this.cancelled) {
            com.google.android.material.internal.b_2 helper =
                    (com.google.android.material.internal.b_2) this.holder.target;
            if (helper.j(this.typeface)) {
                helper.h(false);
            }
        }
    }

    @Override
    public final void Z(Typeface typeface, boolean fontResourcesParseResult) {
        if (!this.cancelled) {
            com.google.android.material.internal.b_2 helper =
                    (com.google.android.material.internal.b_2) this.holder.target;
            if (helper.j(typeface)) {
                helper.h(false);
            }
        }
    }
}
