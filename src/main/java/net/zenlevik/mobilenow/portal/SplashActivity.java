/*
 * On launch, this activity shows a splash layout and then either holds the user at a privacy
 * notice dialog that cannot be cancelled, or waits one second and runs the e_2 task. The dialog
 * appears only when the stored agreement flag is false and the device language is Chinese. Every
 * other case goes straight to scheduleNavigation. The dialog is kept in the static
 * DialogHolder.dialog, and its confirm and cancel views both report to one
 * PrivacyAgreementHandler, with codes 0 and 1.
 */
package net.zenlevik.mobilenow.portal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.appcompat.app.AppCompatActivity;

import settings.AppPreferences;

import listeners.DialogClickListener;

import dialogs.DialogHolder;

import net.zenlevik.mobilenow.browser.R;

import handlers.PrivacyAgreementHandler;

public class SplashActivity extends AppCompatActivity {

    public static final int INITIAL_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        if (!AppPreferences.getInstance().getBoolean("IS_AGREE_PRIVACY_AGREEMENT")) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            String language = configuration.locale.getLanguage();
            // The locale language is a short code such as "zh", and any language ending in it
            // takes the dialog branch.
            if (language.endsWith("zh")) {
                String url = getString(R.string.privacy_policy_url);
                String pre = "<a href='" + url + "'>";
                String str = "尊敬的用户：<br>您好，感谢您对示例软件公司（以下简称示例软件或我们)的关注与支持。为了更好地保护您的权益，同时遵守相关监管要求，我们制定了" + pre + "《" +
                        "示例软件隐私声明" +
                        "》</a>，特向您说明如下：<br>1.为了向您提供基本服务，我们会根据您的授权内容，收集和使用对应的必要信息（例如相机、相册、设备信息等）；<br>2.未经您的授权同意，我们不会将您的信息共享给第三方或用于您未授权的其他用途。";
                String desc = pre + "《" +
                        "示例软件隐私声明" +
                        "》</a>";
                PrivacyAgreementHandler mHandler = new PrivacyAgreementHandler(this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_layout_privacyagreement, null);
                // With cancelling disabled, the dialog can only close through its confirm or
                // cancel views. show() must run before the findViewById calls below, because they
                // search the shown dialog's content.
                DialogHolder.dialog = new AlertDialog.Builder(this, R.style.TransparentDialog)
                        .setView(layout)
                        .setCancelable(false)
                        .show();
                TextView text = DialogHolder.dialog.findViewById(R.id.txtSvrCertErr);
                // Split around the link so it can be highlighted
                String[] sHtml = str.split(desc);
                if (!TextUtils.isEmpty(str)) {
                    // sHtml[0] holds the greeting up to the link and sHtml[1] the numbered points
                    // after it, so rejoining them around a font-wrapped desc colours only the
                    // link.
                    CharSequence cs = Html.fromHtml(sHtml[0] + "<font color=\"#007aff\">" + desc + "</font>" + sHtml[1]);
                    text.setText(cs);
                    // LinkMovementMethod makes the anchor in the rendered HTML respond to taps.
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                }
                DialogHolder.dialog.findViewById(R.id.textConfirm).setOnClickListener(
                        new DialogClickListener(mHandler, 0));
                DialogHolder.dialog.findViewById(R.id.textCancel).setOnClickListener(
                        new DialogClickListener(mHandler, 1));
            } else {
                scheduleNavigation();
            }
        } else {
            scheduleNavigation();
        }
    }

    public final void scheduleNavigation() {
        final Handler h = new Handler();
        // The no-argument Handler binds to the calling thread's looper, here the main thread from
        // onCreate, and runs the task after 1000 ms.
        h.postDelayed(new e_2(16, SplashActivity.this), 1000L);
    }

}
