package ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.vpn.ui.SettingsFragment;
import app.vpn.ui.StatusFragment;
import app.vpn.ui.VpnFragment;
import net.zenlevik.mobilenow.portal.MainActivity;

/**
 * The three pages of MainActivity: 0 VPN and apps, 1 status, 2 account settings. Each page, new or
 * restored by the fragment manager, is stored in the activity's field for it and wired to the
 * activity's header listeners.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    public final MainActivity activity;

    public MainPagerAdapter(MainActivity activity, FragmentManager fragmentManager) {
        // The one-argument form keeps setUserVisibleHint calls, which StatusFragment reads.
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return 3;
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new VpnFragment();
            case 1:
                return new StatusFragment();
            default:
                return new SettingsFragment();
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        MainActivity mainActivity = this.activity;
        if (fragment instanceof VpnFragment) {
            VpnFragment vpnFragment = (VpnFragment) fragment;
            vpnFragment.statusListener = mainActivity.exitListener;
            mainActivity.vpnPage = vpnFragment;
        } else if (fragment instanceof StatusFragment) {
            mainActivity.statusPage = (StatusFragment) fragment;
        } else {
            SettingsFragment connectFragment = (SettingsFragment) fragment;
            connectFragment.vpnSwitchListener = mainActivity.refreshTrigger;
            mainActivity.settingsPage = connectFragment;
        }
        return fragment;
    }
}
