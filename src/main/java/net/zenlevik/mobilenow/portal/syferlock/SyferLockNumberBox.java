/*
 * Wraps one TextView inflated from a layout so that SyferLockMatrix can set a cell's text, color,
 * size and typeface without reaching into the layout.
 */
package net.zenlevik.mobilenow.portal.syferlock;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import net.zenlevik.mobilenow.R;

public class SyferLockNumberBox extends RelativeLayout {

    public final TextView textView;


    public SyferLockNumberBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.syferlock_number_box, this);
        this.textView = (TextView) this.findViewById(R.id.number_text);
    }

    public CharSequence getText() {
        return this.textView.getText();
    }

    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

    /**
     * color is a packed ARGB int, the form Color.parseColor returns.
     */
    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public void setTextSize(int size) {
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * This replaces the whole typeface; passing Typeface.DEFAULT_BOLD, as SyferLockMatrix does,
     * makes the text bold.
     */
    public void setTextStyle(Typeface typeface) {
        this.textView.setTypeface(typeface);
    }
}
