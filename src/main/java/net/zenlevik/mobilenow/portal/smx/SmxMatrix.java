/*
 * Groups sixteen SmxNumberPlate views from an inflated layout into one grid and shows one
 * character of a shared digit string on each. The activities call fillDigits with offset i*16, so
 * consecutive matrices show consecutive 16-character slices of the same string.
 */
package net.zenlevik.mobilenow.portal.smx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import java.util.Random;

public class SmxMatrix extends RelativeLayout {

   /**
    * The order in which the constructor fills this array decides which character of a slice each
    * plate shows.
    */
   public final SmxNumberPlate[] plates = new SmxNumberPlate[16];

   static {
      new Random();
   }


   public SmxMatrix(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Inflating into this view makes the plates its children, which lets the findViewById calls
      // below find them.
      LayoutInflater.from(context).inflate(2131492991, this);
      this.plates[0] = (SmxNumberPlate)this.findViewById(2131296769);
      this.plates[1] = (SmxNumberPlate)this.findViewById(2131296777);
      this.plates[2] = (SmxNumberPlate)this.findViewById(2131296778);
      this.plates[3] = (SmxNumberPlate)this.findViewById(2131296779);
      this.plates[4] = (SmxNumberPlate)this.findViewById(2131296780);
      this.plates[5] = (SmxNumberPlate)this.findViewById(2131296781);
      this.plates[6] = (SmxNumberPlate)this.findViewById(2131296782);
      this.plates[7] = (SmxNumberPlate)this.findViewById(2131296783);
      this.plates[8] = (SmxNumberPlate)this.findViewById(2131296784);
      this.plates[9] = (SmxNumberPlate)this.findViewById(2131296770);
      this.plates[10] = (SmxNumberPlate)this.findViewById(2131296771);
      this.plates[11] = (SmxNumberPlate)this.findViewById(2131296772);
      this.plates[12] = (SmxNumberPlate)this.findViewById(2131296773);
      this.plates[13] = (SmxNumberPlate)this.findViewById(2131296774);
      this.plates[14] = (SmxNumberPlate)this.findViewById(2131296775);
      this.plates[15] = (SmxNumberPlate)this.findViewById(2131296776);
   }

   /**
    * Plate i shows digits.charAt(offset+i), so offset 32 fills plates 0 to 15 with characters 32
    * to 47. The string needs at least offset+16 characters or subSequence throws
    * IndexOutOfBoundsException.
    */
   public final void fillDigits(int offset, String digits) {
      for(int i = 0; i < 16; ++i) {
         CharSequence digit = digits.subSequence(offset + i, offset + i + 1);
         this.plates[i].setText(digit);
      }

   }
}
