/*
 * Groups nine SyferLockNumberBox views from an inflated layout and styles them. Box 4 gets its own
 * color, a larger size and bold, and the boxes at odd indexes get another color.
 * SyferlockGridPINActivity writes one character into each box through the boxes array.
 */
package net.zenlevik.mobilenow.portal.syferlock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class SyferLockMatrix extends RelativeLayout {

    public final SyferLockNumberBox[] boxes = new SyferLockNumberBox[9];


    public SyferLockMatrix(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(2131493066, this);

        boxes[0] = (SyferLockNumberBox) this.findViewById(2131296769);
        boxes[1] = (SyferLockNumberBox) this.findViewById(2131296777);
        boxes[2] = (SyferLockNumberBox) this.findViewById(2131296778);
        boxes[3] = (SyferLockNumberBox) this.findViewById(2131296779);
        boxes[4] = (SyferLockNumberBox) this.findViewById(2131296780);
        // Only box 4 is styled this way: its own color, 20sp and bold.
        boxes[4].setTextColor(Color.parseColor("#DB4311"));
        boxes[4].setTextSize(20);
        boxes[4].setTextStyle(Typeface.DEFAULT_BOLD);
        boxes[5] = (SyferLockNumberBox) this.findViewById(2131296781);
        boxes[6] = (SyferLockNumberBox) this.findViewById(2131296782);
        boxes[7] = (SyferLockNumberBox) this.findViewById(2131296783);
        boxes[8] = (SyferLockNumberBox) this.findViewById(2131296784);

        for (int i = 0; i < boxes.length; i++) {
            // The odd indexes are 1, 3, 5 and 7; index 4 is even, so box 4 keeps the color set
            // above.
            if (i % 2 == 1) {
                boxes[i].setTextColor(Color.parseColor("#6EC3C8"));
            }
        }
    }

}
