/*
 * Bridges an asynchronous font request back into a TextAppearance. Both outcomes mark its font as
 * loaded, so no new request is made, and then notify the wrapped callback.
 */
package text.appearance;

import android.graphics.Typeface;
import android.support.v4.media.session.f;

import app.colors.FontRequestCallback;

public final class TextAppearanceFontCallback extends FontRequestCallback {
    public final TextAppearance textAppearance;
    public final f callback;

    public TextAppearanceFontCallback(TextAppearance textAppearance, f callback) {
        this.textAppearance = textAppearance;
        this.callback = callback;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        this.textAppearance.fontLoaded = true;
        this.callback.Y(reason);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        TextAppearance textAppearance = this.textAppearance;
        // The retrieved typeface is restyled with textStyle and stored before the callback runs,
        // and the callback gets false as its second argument.
        textAppearance.font = Typeface.create(typeface, textAppearance.textStyle);
        this.textAppearance.fontLoaded = true;
        Typeface fontResources = textAppearance.font;
        this.callback.Z(fontResources, false);
    }
}
