package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import net.zenlevik.mobilenow.R;

/**
 * Has no bindable properties: onFieldChange returns false for every id. executeBindings only clears the flags, and the
 * constructor leaves them at 0, so hasPendingBindings stays false unless something else sets them.
 */
public final class WebViewBinding extends WebViewBindingBase {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.web_title, 1);
        sViewsWithIds.put(R.id.web_back, 2);
        sViewsWithIds.put(R.id.webview, 3);
        sViewsWithIds.put(R.id.web_progress, 4);
    }

    public WebViewBinding(View view) {
        this(view, mapBindings(null, view, 5, null, sViewsWithIds));
    }

    private WebViewBinding(View view, Object[] bindings) {
        this(view, (RelativeLayout) bindings[2], (WebView) bindings[3]);
        setRootTag(view);
    }

    public WebViewBinding(View view, RelativeLayout container, WebView web) {
        super(view, container, web);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean onFieldChange(int localField, Object obj, int fieldId) {
        return false;
    }
}
