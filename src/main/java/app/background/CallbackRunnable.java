/*
 * Delivers one callback outcome on whatever thread runs it, chosen by type. Type 0 reports a font
 * retrieval failure code, type 1 notifies a copied list of callbacks, and any other code pushes a
 * new state into a UrlInputView and its listener.
 */
package app.background;

import android.support.v4.media.session.f;

import java.util.ArrayList;
import java.util.List;

import app.cache.IconCacheBrowser;
import app.colors.FontRequestCallback;
import net.zenlevik.mobilenow.browser.UrlInputListener;
import net.zenlevik.mobilenow.browser.UrlInputView;

public final class CallbackRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final int value;
    public final Throwable throwable;

    public CallbackRunnable(Object target, int value, int type) {
        this.type = type;
        this.target = target;
        this.value = value;
        this.throwable = null;
    }

    /**
     * The list constructor always uses type 1 and copies the list, so later changes to the
     * caller's list do not change who is notified.
     */
    public CallbackRunnable(List list, int value, Throwable throwable) {
        this.type = 1;
        f.j("initCallbacks cannot be null", list);
        this.target = new ArrayList(list);
        this.value = value;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        int type = this.type;
        int value = this.value;
        Object target = this.target;
        switch (type) {
            case 0:
                IconCacheBrowser holder = (IconCacheBrowser) target;
                FontRequestCallback callback = (FontRequestCallback) holder.target;
                // A holder with no FontRequestCallback makes this case a no-op.
                if (callback != null) {
                    callback.onFontRetrievalFailed(value);
                    return;
                }
                return;
            case 1:
                ArrayList list = (ArrayList) target;
                int size = list.size();
                int i = 0;
                // A value of 1 calls a() on every entry in list order. In the other path the
                // throwable is null whenever the first constructor built this instance.
                if (value != 1) {
                    // Any other value is a failed load: each entry is told of the throwable.
                    while (i < size) {
                        androidx.emoji2.text.h_2 h2 = (androidx.emoji2.text.h_2) list.get(i);
                        h2.b(this.throwable);
                        i++;
                    }
                    return;
                } else {
                    while (i < size) {
                        androidx.emoji2.text.h_2 h2 = (androidx.emoji2.text.h_2) list.get(i);
                        h2.a();
                        i++;
                    }
                    return;
                }
            default:
                UrlInputView urlInputView = (UrlInputView) this.target;
                int defaultState = UrlInputView.defaultState;
                // The state is stored before the listener is called, so the listener sees the new
                // value on the view. With a null listener only the stored state changes.
                urlInputView.state = value;
                UrlInputListener urlInputListener = urlInputView.listener;
                if (urlInputListener != null) {
                    urlInputListener.onStateChanged(value);
                }
        }
    }
}
