/*
 * Shows which matrix cells make up the SMX position password and asks the user to confirm it.
 * onCreate parses SmxInfo.posPass into P position tokens and numbers those cells 1, 2, 3 and so on
 * in a 64-cell string of zeros. It spreads that string over the SmxMatrix grids and shows a mask
 * in which each position is '*' and each literal character appears as it is. Confirm notifies
 * VpnState with null, while cancel and back store a canceled request and notify with it; every
 * path finishes the activity.
 */
package net.zenlevik.mobilenow.portal.smx;

import app.vpn.VpnState;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.StringTokenizer;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;

import app.auth.SmxInfo;
import app.auth.AuthRequestBuilder;


public class SmxPasswordConfirm extends BaseActivity {


    public void cancel(View view) {
        AuthRequestBuilder authInput = new AuthRequestBuilder();
        authInput.canceled = true;
        VpnState.getSdkData().mSmxAuthInput = authInput;
        VpnState.setConfigAndNotify(authInput);
        this.finish();
    }

    public void confirm(View view) {
        // Unlike cancel, nothing is stored in the SDK data and null is passed to the notification.
        VpnState.setConfigAndNotify(null);
        this.finish();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, then the same canceled request as the Cancel button is
        // sent.
        this.cancel((View)null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmxInfo info = vpn.sdk.VpnState.getSmxInfo();
        this.setContentView(R.layout.activity_smx_confirm);
        // 'P' is followed by a two-digit cell position, 'F' by a literal character
        String pattern = info.posPass;
        String positions;
        // Keeps only the P tokens and ignores F tokens and any other characters. For example,
        // "P03FaP12" becomes "P03P12": each F skips itself and the character after it.
        if(pattern == null || pattern.length() == 0) {
            positions = "";
        } else {
            StringBuilder builder = new StringBuilder();
            int index = 0;

            int length;
            char ch;
            for(length = pattern.length(); index < length; ++index) {
                ch = pattern.charAt(index);
                // 80 and 70 are the chars 'P' and 'F'. A 'P' needs two characters after it or
                // charAt throws.
                if(ch == 80 || ch == 70) {
                    if(ch == 80) {
                        builder.append(ch);
                        builder.append(pattern.charAt(index + 1));
                        builder.append(pattern.charAt(index + 2));
                        index += 2;
                    } else {
                        ++index;
                    }
                }
            }

            if(builder.length() > 0) {
                positions = builder.toString();
            } else {
                positions = "";
            }
        }

        if(positions.length() != 0) {
            String digits;
            StringBuilder cells = new StringBuilder();
            // 64 zero cells, enough for four matrices of 16.
            cells.append("0000000000000000000000000000000000000000000000000000000000000000");

            try {
                StringTokenizer tokenizer = new StringTokenizer(positions, "P");

                // Splitting "P03P12" on P gives "03" and "12", so cell 3 becomes '1' and cell 12
                // becomes '2'. Only the first digit of the counter is written, so a tenth position
                // would show '1'.
                for(int number = 1; tokenizer.hasMoreElements(); ++number) {
                    cells.setCharAt(Integer.parseInt((String)tokenizer.nextElement()), String.valueOf(number).charAt(0));
                }

                digits = cells.toString();
            } catch (Exception e) {
                digits = cells.toString();
            }

            if(pattern != null) {
                int matrixCount = info.boxCount;
                SmxMatrix[] matrices = new SmxMatrix[matrixCount];

                // Matrix i shows cells i*16 to i*16+15 of the 64.
                for(int i = 0; i < matrixCount; ++i) {
                    String idName = "matrix" + (i + 1);
                    matrices[i] = (SmxMatrix)this.findViewById(this.getResources().getIdentifier(idName, "id", this.getPackageName()));
                    matrices[i].fillDigits(i * 16, digits);
                }

                // With three matrices the row for the fourth matrix is hidden.
                if(matrixCount == 3) {
                    ((RelativeLayout)this.findViewById(R.id.matrix4_row)).setVisibility(View.GONE);
                }
            }

            TextView maskView = (TextView)this.findViewById(R.id.smx_mask);
            if(maskView != null) {
                String maskText;
                if(pattern == null || pattern.length() == 0) {
                    maskText = "";
                } else {
                    StringBuilder maskBuilder = new StringBuilder();
                    int index = 0;

                    // The same scan as above, except each P token adds '*' and each F adds the
                    // character after it, so "P03FaP12" gives "*a*".
                    for(int length = pattern.length(); index < length; ++index) {
                        char ch = pattern.charAt(index);
                        if(ch == 80 || ch == 70) {
                            if(ch == 80) {
                                maskBuilder.append("*");
                                index += 2;
                            } else {
                                ++index;
                                maskBuilder.append(pattern.charAt(index));
                            }
                        }
                    }

                    if(maskBuilder.length() > 0) {
                        maskText = maskBuilder.toString();
                    } else {
                        maskText = "";
                    }
                }

                maskView.setText(maskText);
            }
        }

    }
}
