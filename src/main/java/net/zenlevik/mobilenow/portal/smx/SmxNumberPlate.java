/*
 * Wraps one TextView inflated from a layout so that a matrix cell can be read and set as plain
 * text.
 */
package net.zenlevik.mobilenow.portal.smx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import net.zenlevik.mobilenow.R;

public class SmxNumberPlate extends RelativeLayout {

   public final TextView textView;

   public SmxNumberPlate(Context context, AttributeSet attrs) {
      super(context, attrs);
      LayoutInflater.from(context).inflate(R.layout.smx_number_plate, this);
      // The lookup must come after inflation, because inflation is what places number_text under
      // this view.
      this.textView = (TextView)this.findViewById(R.id.number_text);
   }

   public CharSequence getText() {
      return this.textView.getText();
   }

   public void setText(CharSequence text) {
      this.textView.setText(text);
   }
}
