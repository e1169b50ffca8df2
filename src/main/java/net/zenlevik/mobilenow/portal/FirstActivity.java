/*
 * Shows the launch screen. Unless the IS_AGREE_PRIVACY_AGREEMENT preference is true, it also shows
 * a non-cancelable agreement dialog whose message embeds a colored, clickable link to the user
 * agreement URL. The two button views send choices 0 and 1 to a shared PrivacyAgreementCallback
 * through DialogClickListener, and the shown dialog is kept in the static AgreementDialog.dialog.
 * When the preference is already set, a TaskRunner is posted on a Handler for the current thread
 * to run after 1000 ms.
 */
package net.zenlevik.mobilenow.portal;

import app.compat.TypedHolder;
import app.dispatch.TaskRunner;
import format.AgreementDialog;
import app.vpn.ui.DialogClickListener;
import app.vpn.ui.PrivacyAgreementCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import net.zenlevik.mobilenow.R;

import net.zenlevik.mobilenow.base.BaseActivity;

public class FirstActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        final Resources appResources = getResources();
        if (!TypedHolder.getInstance().getBooleanPref("IS_AGREE_PRIVACY_AGREEMENT")) {
            String agreementLink = "<a href='" + getString(R.string.user_agreement_url) + "'>" + appResources.getString(R.string.user_agreement) + "</a>";
            // The privacy_agreement resource's format specifier receives the anchor markup built
            // above.
            String privacyText = String.format(appResources.getString(R.string.privacy_agreement), agreementLink);
            String privacyTips = appResources.getString(R.string.privacy_agreement_tips);

            PrivacyAgreementCallback callback = new PrivacyAgreementCallback(this);

            // Content view
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_disclaimer, null);


            //Build dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialogTheme).setView(layout).setCancelable(false);
            // Because the builder is not cancelable, back and outside touches do not dismiss the
            // dialog; the content views are looked up only after show() has created them.
            AgreementDialog.dialog = dialogBuilder.show();
            TextView tv_disclaimer = (TextView) AgreementDialog.dialog.findViewById(R.id.tv_disclaimer);
            TextView tv_disclaimer_tips = (TextView) AgreementDialog.dialog.findViewById(R.id.tv_disclaimer_tips);
            // agreementLink is quoted, so the split matches it literally. parts[1] is the text after the
            // link; the limit -1 keeps it, empty, when the message ends with the link.
            String[] parts = privacyText.split(Pattern.quote(agreementLink), -1);
            if (!TextUtils.isEmpty(privacyText)) {
                // For example, "Read %s first." splits into "Read " and " first."; the link is
                // rejoined inside a font tag, and Html.fromHtml with LinkMovementMethod turns the
                // anchor into a tappable link.
                tv_disclaimer.setText(Html.fromHtml(parts[0] + "<font color=\"#007aff\">" + agreementLink + "</font>" + parts[1]));
                tv_disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (!TextUtils.isEmpty(privacyTips)) {
                tv_disclaimer_tips.setText(privacyTips);
            }

            View agreeButton = AgreementDialog.dialog.findViewById(R.id.LinearLayout01);
            // LinearLayout01 sends choice 0 and LinearLayout02 sends choice 1, both to the same
            // callback.
            agreeButton.setOnClickListener(new DialogClickListener(callback, 0));

            View disagreeButton = AgreementDialog.dialog.findViewById(R.id.LinearLayout02);
            disagreeButton.setOnClickListener(new DialogClickListener(callback, 1));
        } else {
            new Handler().postDelayed(new TaskRunner(19, this), 1000);
        }
    }
}
