/*
 * Shows the about screen. onCreate binds the settings_about layout to the activity's
 * AboutViewModel, then fills the model with the package version name, a build-time string and the
 * host address. A property change is announced after each assignment so that the bound views
 * refresh.
 */
package net.zenlevik.mobilenow.portal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.databinding.DataBindingUtil;

import app.binding.AboutBindingBase;
import app.binding.AboutBinding;
import app.core.AppUtils;
import app.vpn.ui.AboutViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    public static final int UNSET = 0;
    public final AboutViewModel viewModel = new AboutViewModel(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AboutBindingBase binding = (AboutBindingBase) DataBindingUtil
                .setContentView(this, R.layout.settings_about);

        AboutViewModel aboutModel = viewModel;
        AboutBinding aboutBinding = (AboutBinding) binding;
        // The model is registered at slot 0 and marked dirty before the rebind, so the first bind
        // reads from it and the later notifyPropertyChanged calls reach the views; dirtyFlags is
        // changed while holding the binding's monitor.
        aboutBinding.updateRegistration(0, aboutModel);
        aboutBinding.model = aboutModel;
        synchronized (aboutBinding) {
            aboutBinding.dirtyFlags |= 0x1L;
        }
        aboutBinding.notifyPropertyChanged(76);
        aboutBinding.requestRebind();
        // Starts empty, so the model receives "" instead of null when the package lookup fails.
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.i("AboutActivity", "Cannot find version name.");
        }

        aboutModel.versionName = versionName;
        aboutModel.notifyPropertyChanged(75);

        // Replace the year in the build time text with the current year
        String buildTimeText = getString(R.string.show_build_time).replaceAll("-[0-9][0-9][0-9][0-9]",
                "-" + new SimpleDateFormat("yyyy").format(new Date()));
        // For example, "Built 03-2019" becomes "Built 03-" followed by the current year;
        // replaceAll rewrites every dash that is followed by four digits, not only the first one.
        aboutModel.buildTime = buildTimeText;
        aboutModel.notifyPropertyChanged(13);

        aboutModel.serverUrl = AppUtils.hostAddress;
        aboutModel.notifyPropertyChanged(18);
    }
}
