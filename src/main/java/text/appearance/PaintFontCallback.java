/*
 * Wraps another callback so that a font delivered later is first applied to one TextPaint through
 * its TextAppearance and only then passed on. Failure reasons pass through unchanged.
 */
package text.appearance;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.media.session.f;
import android.text.TextPaint;

public final class PaintFontCallback extends f {
    public final TextAppearance textAppearance;
    public final Context context;
    public final TextPaint paint;
    public final f callback;

    public PaintFontCallback(TextAppearance textAppearance, Context context, TextPaint textPaint, f callback) {
        this.textAppearance = textAppearance;
        this.context = context;
        this.paint = textPaint;
        this.callback = callback;
    }

    @Override
    public final void Y(int reason) {
        this.callback.Y(reason);
    }

    @Override
    public final void Z(Typeface typeface, boolean fontResourcesParseResult) {
        Context context = this.context;
        TextPaint paint = this.paint;
        // Applying before forwarding means the wrapped callback already sees the paint updated
        // with the new typeface.
        this.textAppearance.applyToPaint(context, paint, typeface);
        this.callback.Z(typeface, fontResourcesParseResult);
    }
}
