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

/**
 * First screen. It blocks on the privacy agreement until the user has accepted it once.
 */
public class FirstActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);
        setContentView(R.layout.activity_first);

        final Resources r = getResources();
        // Until IS_AGREE_PRIVACY_AGREEMENT is true the dialog is shown. Otherwise TaskRunner 19
        // runs after a 1000 ms delay.
        if (!TypedHolder.getInstance().getBooleanPref("IS_AGREE_PRIVACY_AGREEMENT")) {
            // The anchor is inserted into the privacy text through String.format. The split below
            // looks for this exact string.
            String eua = "<a href='" + getString(R.string.user_agreement_url) + "'>" + r.getString(R.string.user_agreement) + "</a>";
            String message_privacy_agreement = String.format(r.getString(R.string.privacy_agreement), eua);
            String message_privacy_agreement_tips = r.getString(R.string.privacy_agreement_tips);

            PrivacyAgreementCallback callback = new PrivacyAgreementCallback(this);

            // Content view
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_disclaimer, null);


            //Build dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialogTheme).setView(layout).setCancelable(false);
            AgreementDialog.dialog = dialogBuilder.show();
            TextView tv_disclaimer = (TextView) AgreementDialog.dialog.findViewById(R.id.tv_disclaimer);
            TextView tv_disclaimer_tips = (TextView) AgreementDialog.dialog.findViewById(R.id.tv_disclaimer_tips);
            // eua is quoted, so the split matches it literally. step2[1] is the text after the
            // link; the limit -1 keeps it, empty, when the message ends with the link.
            String[] step2 = message_privacy_agreement.split(Pattern.quote(eua), -1);
            if (!TextUtils.isEmpty(message_privacy_agreement)) {
                // The anchor is re-wrapped in a colored font tag, and LinkMovementMethod makes it
                // clickable.
                tv_disclaimer.setText(Html.fromHtml(step2[0] + "<font color=\"#007aff\">" + eua + "</font>" + step2[1]));
                tv_disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (!TextUtils.isEmpty(message_privacy_agreement_tips)) {
                tv_disclaimer_tips.setText(message_privacy_agreement_tips);
            }

            View button1 = AgreementDialog.dialog.findViewById(R.id.LinearLayout01);
            // The second constructor argument, 0 or 1, tells the shared callback which button was
            // pressed.
            button1.setOnClickListener(new DialogClickListener(callback, 0));

            View button2 = AgreementDialog.dialog.findViewById(R.id.LinearLayout02);
            button2.setOnClickListener(new DialogClickListener(callback, 1));
        } else {
            new Handler().postDelayed(new TaskRunner(19, this), 1000);
        }
    }
}
