package net.zenlevik.mobilenow.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;

/**
 * Base of the app's screens. The base context is wrapped so the language chosen in
 * ChangeLanguageActivity ("current_lanuage") applies to each screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }
}
