/*
 * Handles the result of the privacy agreement prompt on FirstActivity. Result 0 stores the
 * agreement flag as true and, one second later, runs TaskRunner 19 with the activity as context.
 * Any other result shows a notice that the agreement must be accepted.
 */
package app.vpn.ui;

import android.content.Context;
import android.os.Handler;

import app.cache.IconCacheBrowser;
import callback.ResultListener;
import app.compat.TypedHolder;
import app.dispatch.TaskRunner;

import java.io.Serializable;

import net.zenlevik.mobilenow.portal.FirstActivity;
import net.zenlevik.mobilenow.R;

public final class PrivacyAgreementCallback implements ResultListener, Serializable {
    public final FirstActivity activity;

    public PrivacyAgreementCallback(FirstActivity firstActivity) {
        this.activity = firstActivity;
    }

    @Override
    public final void onResult(int resultCode, String message) {
        Context context = this.activity;
        if (resultCode == 0) {
            TypedHolder instance = TypedHolder.getInstance();
            instance.putBooleanPref("IS_AGREE_PRIVACY_AGREEMENT", true);
            // new Handler() binds to the calling thread's looper, so the task runs on that thread
            // after 1000 ms.
            new Handler().postDelayed(new TaskRunner(19, context), 1000L);
            return;
        }
        IconCacheBrowser.getInstance().showDialog(context, context.getString(R.string.notice_title), context.getString(R.string.must_accept_agreement), context.getString(R.string.ok));
    }
}
