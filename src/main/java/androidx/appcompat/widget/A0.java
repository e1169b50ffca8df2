package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import app.auth.AuthAttribute;
import net.zenlevik.mobilenow.portal.syferlock.SyferLockAuthActivity;

/**
 * The app's TextWatcher (not an AppCompat class). Kind 2: an edit of SyferLockAuthActivity's
 * second field marks the AuthAttribute tagged on it as changed.
 */
public final class A0 implements TextWatcher {
    public final Object target;
    public final int kind;

    public A0(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Object tag = ((SyferLockAuthActivity) target).secondInput.getTag();
        if (tag != null) {
            ((AuthAttribute) tag).changed = true;
        }
    }
}
