package net.zenlevik.mobilenow.portal.syferlock;

import android.text.Editable;
import android.text.TextWatcher;

import app.auth.AuthAttribute;

/**
 * The app's TextWatcher. Kind 2: an edit of SyferLockAuthActivity's second field marks the
 * AuthAttribute tagged on it as changed.
 */
public final class AttributeChangeWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public AttributeChangeWatcher(Object target, int kind) {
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
