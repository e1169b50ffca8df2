/*
 * Drives a gesture-pattern screen that either records a new pattern (set or change) or checks a
 * drawn one against a stored value (verify), chosen by intent extras read in onCreate. Each
 * drawing goes through the pattern listener: the first valid drawing is kept in recordedPoints and
 * flips firstDrawn, and the second drawing is compared with it. Results reach the caller only
 * through the static resultCallback, as code 0 with the pattern's hash or -1 with an empty string,
 * so that callback has to be assigned before this screen runs.
 */
package com.android.gesture.auth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import callback.ResultListener;
import net.zenlevik.mobilenow.R;

import java.util.ArrayList;
import java.util.List;

public class GestureLoginActivity extends Activity {
    public LockPatternView lockPatternView;
    public TextView messageView, titleView, helpView;
    public String operationType, oldPassword;

    /**
     * firstDrawn and recordedPoints carry state between the two drawings and are never reset here,
     * so after a mismatch in set or change mode the next drawing is again compared with the same
     * first one.
     */
    public boolean firstDrawn = false;
    public final ArrayList<LockPatternView.Cell> recordedPoints = new ArrayList<>();

    // 用来显示结果的静态变量
    public static ResultListener resultCallback;
    /**
     * Static like resultCallback, so it is shared by every instance; when it is non-null at
     * onCreate the help view is made visible and forwards its clicks to it.
     */
    public static View.OnClickListener helpClickListener;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // No waiting login is left to tell after the process was recreated.
        if (resultCallback != null) {
            // super.onBackPressed has already closed the screen; this sends the same failure
            // result that a wrong verify drawing sends.
            resultCallback.onResult(-1, "");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gesture_login_new);

        // Set up the LockPatternView
        lockPatternView = findViewById(R.id.view);

        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.title);
        // The operation type extra must be present, because equals is called on it just below and
        // a null value would throw. The old password extra is only used in verify mode, where it
        // is compared with the drawn pattern's hash.
        operationType = getIntent().getStringExtra("GESTURE_OPERATIon_TYPE");
        oldPassword = getIntent().getStringExtra("GESTURE_OLD_PASSWORD");
        if (operationType.equals("GESTURE_OPERATIon_TYPE_VERIFY") || operationType.equals("GESTURE_OPERATIon_TYPE_CHANGE")){
            messageView.setText(R.string.gesture_login_active);
        }
        switch (operationType) {
            case "GESTURE_OPERATIon_TYPE_SET":
                titleView.setText(R.string.gesture_login_title);
                break;
            case "GESTURE_OPERATIon_TYPE_VERIFY":
                titleView.setText(R.string.gesture_yzertitle);
                break;
            case "GESTURE_OPERATIon_TYPE_CHANGE":
                titleView.setText(R.string.gesture_cslock);
                break;
        }
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // A drawing of fewer than four cells leaves firstDrawn and recordedPoints
                // untouched, so it never counts as either the first or the second attempt.
                if(pattern.size()<4){
                    messageView.setTextColor(ContextCompat.getColor(GestureLoginActivity.this, R.color.secondText));
                    messageView.setText(R.string.gesture_errer);
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);  // 设置为错误状态
                    return;
                }
                // This hash is what gets compared with oldPassword and what the callback receives
                // on success.
                String patternHash = LockPatternUtils.getMD5(LockPatternUtils.cellsToString(pattern));

                if (operationType.equals("GESTURE_OPERATIon_TYPE_VERIFY")){
                    if (!firstDrawn) {
                        firstDrawn = true;
                        // 保存刚刚输入的手势密码
                        recordedPoints.addAll(pattern);

                        messageView.setText(R.string.gesture_null_reset_message);
                        lockPatternView.clearPattern();
                    } else {
                        try {
                            // Both drawings must match each other and the stored pattern (a
                            // pattern other than the stored one never matches). Either way the
                            // waiting login is told the result (0 = success).
                            if (!patternHash.equals(oldPassword)) recordedPoints.clear();
                            // Since pattern holds at least four cells, an emptied recordedPoints
                            // can never equal it, so a wrong hash always reaches the failure
                            // branch. The lists compare element by element in order, so the same
                            // cells drawn in another order fail.
                            if (recordedPoints.equals(pattern)) {
                                resultCallback.onResult(0, patternHash);
                                finish();
                            } else {
                                messageView.setText(R.string.gesture_null_login_message);
                                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                                // Verify allows a single pair of drawings: a mismatch reports -1
                                // and closes the screen at once.
                                resultCallback.onResult(-1, "");
                                finish();
                            }
                        }catch (Exception e){
                            // Any exception, such as one from a callback that was never set,
                            // closes the screen without sending a result.
                            finish();
                        }
                    }
                    return;
                }

                if (!firstDrawn) {
                    firstDrawn = true;
                    // 保存刚刚输入的手势密码
                    recordedPoints.addAll(pattern);

                    messageView.setText(R.string.gesture_reset_message);
                    lockPatternView.clearPattern();
                } else {
                    try {
                        // In set and change mode only the two drawings must match each other; no
                        // stored value is checked, and a mismatch keeps the screen open for
                        // another second drawing.
                        if (recordedPoints.equals(pattern)) {
                            resultCallback.onResult(0, patternHash);
                            finish();
                        } else {
                            messageView.setText(R.string.gesture_reset_message);
                            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        }
                    }catch (Exception e){
                        finish();
                    }
                }
            }
        });
        helpView = findViewById(R.id.help);
        // Without a listener the help view keeps whatever visibility the layout gives it and gets
        // no click handler.
        if (helpClickListener!=null) {
            helpView.setVisibility(View.VISIBLE);
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpClickListener.onClick(v);
                }
            });
        }
    }
}
