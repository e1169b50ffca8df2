/*
 * Reads text appearance attributes from a style resource and applies them to a TextPaint: size,
 * colour, shadow, letter spacing and a typeface in the requested style. The typeface comes from a
 * font resource when one can be fetched at once. Failing that, it comes from a named or generic
 * family, while an asynchronous request later stores its result through
 * TextAppearanceFontCallback. updateDrawState and updateMeasureState are the entry points, and all
 * loading paths share the cached font and the fontLoaded flag.
 */
package text.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.media.session.f;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import attrs.StyleableAttrs;
import app.colors.FontRequestCallback;
import app.colors.FontResources;

public final class TextAppearance {
    public Typeface font;
    public boolean fontLoaded = false;
    public final int fontId;
    public final String fontFamily;
    public final int fontFamilyType;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final ColorStateList textColor;
    public final int textStyle;
    public float textSize;
    public final float letterSpacing;
    public final boolean letterSpacingSet;

    public TextAppearance(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(resId, StyleableAttrs.textAppearance);
        this.textSize = a.getDimension(0, 0.f);
        this.textColor = f.u(context, a, 3);
        f.u(context, a, 4);
        f.u(context, a, 5);
        this.textStyle = a.getInt(2, 0);
        this.fontFamilyType = a.getInt(1, 1);

        // Index 12 wins over index 10 when present, and both the font resource id and the family
        // string are read from that one index.
        int fontFamilyId = a.hasValue(12) ? 12 : 10;
        this.fontId = a.getResourceId(fontFamilyId, 0);
        this.fontFamily = a.getString(fontFamilyId);
        a.getBoolean(14, false);
        this.shadowColor = f.u(context, a, 6);
        this.shadowDx = a.getFloat(7, 0.f);
        this.shadowDy = a.getFloat(8, 0.f);
        this.shadowRadius = a.getFloat(9, 0.f);
        a.recycle();

        a = context.obtainStyledAttributes(resId, StyleableAttrs.letterSpacing);
        // letterSpacingSet records whether the attribute exists, so applyToPaint leaves the
        // paint's own spacing alone when the style sets none.
        this.letterSpacingSet = a.hasValue(0);
        this.letterSpacing = a.getFloat(0, 0.f);
        a.recycle();
    }

    public final void resolveTypeface() {
        if (this.font == null) {
            String fontFamily = this.fontFamily;
            if (fontFamily != null) {
                this.font = Typeface.create(fontFamily, this.textStyle);
            }
        }

        // If no family name was set, the generic family comes from fontFamilyType. Its default
        // read in the constructor is 1, which gives sans serif, and the result is then given
        // textStyle.
        if (this.font == null) {
            switch (this.fontFamilyType) {
                case 1:
                    this.font = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.font = Typeface.SERIF;
                    break;
                case 3:
                    this.font = Typeface.MONOSPACE;
                    break;
                default:
                    this.font = Typeface.DEFAULT;
                    break;
            }
            this.font = Typeface.create(this.font, this.textStyle);
        }
    }

    public final Typeface loadFont(Context context) {
        // Once fontLoaded is true the cached font is returned without another attempt, even if
        // only a fallback was found.
        if (this.fontLoaded) {
            return this.font;
        }
        if (!context.isRestricted()) {
            try {
                // Missing or unsupported font resources are ignored quietly and other errors are
                // logged. Either way, resolveTypeface supplies a fallback below.
                this.font = FontResources.getFont(context, this.fontId);
                Typeface typeface = this.font;
                if (typeface != null) {
                    this.font = Typeface.create(typeface, this.textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException ignored) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
            }
        }
        resolveTypeface();
        this.fontLoaded = true;
        return this.font;
    }

    public final void loadFontAsync(Context context, f callback) {
        if (hasFontResource(context)) {
            loadFont(context);
        } else {
            resolveTypeface();
        }
        int id = this.fontId;
        // A fontId of 0 means there is no resource to request, so the current font is treated as
        // final.
        if (id == 0) {
            this.fontLoaded = true;
        }
        if (this.fontLoaded) {
            // Fonts known without a request reach the callback synchronously, with true as the
            // second argument. TextAppearanceFontCallback passes false for fonts that arrive
            // later.
            callback.Z(this.font, true);
            return;
        }
        try {
            FontRequestCallback fontRequestCallback = new TextAppearanceFontCallback(this, callback);
            ThreadLocal threadLocal = FontResources.tempValue;
            if (context.isRestricted()) {
                fontRequestCallback.failAsync(-4);
            } else {
                FontResources.loadFont(context, id, new TypedValue(), 0, fontRequestCallback, false, false);
            }
        } catch (Resources.NotFoundException e) {
            // Either failure marks the font as loaded and reports reason 1 for a missing resource
            // or -3 for any other error.
            this.fontLoaded = true;
            callback.Y(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
            this.fontLoaded = true;
            callback.Y(-3);
        }
    }

    public final boolean hasFontResource(Context context) {
        Typeface typeface = null;
        int id = this.fontId;
        if (id != 0) {
            ThreadLocal threadLocal = FontResources.tempValue;
            if (!context.isRestricted()) {
                // Only a font that this no-callback load returns at once counts. A fontId of 0 or
                // a restricted context gives false.
                typeface = FontResources.loadFont(context, id, new TypedValue(), 0, null, false, true);
            }
        }
        return typeface != null;
    }

    public final void updateDrawState(Context context, TextPaint paint, f callback) {
        updateMeasureState(context, paint, callback);
        ColorStateList textColor = this.textColor;
        // The text colour follows the paint's drawableState, falling back to the list's default
        // colour, or to a fixed constant when no list exists. The shadow colour falls back to 0 in
        // the same way.
        int currentTextColor = textColor != null ? textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()) : -16777216;
        paint.setColor(currentTextColor);
        ColorStateList shadowColor = this.shadowColor;
        int currentShadowColor = shadowColor != null ? shadowColor.getColorForState(paint.drawableState, shadowColor.getDefaultColor()) : 0;
        paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, currentShadowColor);
    }

    public final void updateMeasureState(Context context, TextPaint paint, f callback) {
        // When the font is not available at once, the paint first gets the fallback typeface. It
        // is updated again through PaintFontCallback when the request completes.
        if (hasFontResource(context)) {
            applyToPaint(context, paint, loadFont(context));
        } else {
            resolveTypeface();
            applyToPaint(context, paint, this.font);
            loadFontAsync(context, new PaintFontCallback(this, context, paint, callback));
        }
    }

    public final void applyToPaint(Context context, TextPaint paint, Typeface typeface) {
        Typeface newTypeface = f.V(context.getResources().getConfiguration(), typeface);
        if (newTypeface != null) {
            typeface = newTypeface;
        }
        paint.setTypeface(typeface);

        // Fake the bold/italic parts of the style that the typeface lacks.
        int fake = this.textStyle & ~typeface.getStyle();
        paint.setFakeBoldText((fake & 1) != 0);
        paint.setTextSkewX((fake & 2) != 0 ? -0.25f : 0.f);
        paint.setTextSize(this.textSize);

        if (this.letterSpacingSet) {
            paint.setLetterSpacing(this.letterSpacing);
        }
    }
}
