/*
 * Reacts to page changes of two kinds of pager: kind 0 drives the tab strip and title of
 * MainActivity, any other kind moves the active account card in PortalList. Only page selection
 * does work; the scroll and scroll-state callbacks land in empty methods. For MainActivity the
 * selected tab is marked, the title is set and the matching page's toggle state is copied into the
 * shared tab model. For PortalList the connect and save-login flags move from the previous card to
 * the new one, and the new index is saved to preferences.
 */
package app.vpn.ui;

import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import download.cache.StorageManager;

import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ToggleState;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import net.zenlevik.mobilenow.R;

public final class PageChangeHandler implements ViewPager.OnPageChangeListener {
    /**
     * 0 casts activity to MainActivity, anything else to PortalList.
     */
    public final int kind;
    public final BaseActivity activity;

    public PageChangeHandler(BaseActivity baseActivity, int kind) {
        this.kind = kind;
        this.activity = baseActivity;
    }

    /**
     * The four ignore methods have empty bodies, so scroll and scroll-state events change nothing
     * for either kind.
     */
    private final void ignorePageScroll(int pageIndex, float offset) {
    }

    private final void ignorePageOffset(int pageIndex, float offset) {
    }

    private final void ignorePageSelected(int pageIndex) {
    }

    private final void ignorePageScrollState(int scrollState) {
    }

    @Override
    public final void onPageScrollStateChanged(int scrollState) {
        switch (this.kind) {
            case 0:
                ignorePageScrollState(scrollState);
                return;
            default:
                ignorePageScrollState(scrollState);
                return;
        }
    }

    @Override
    public final void onPageSelected(int pageIndex) {
        VpnFragment vpnFragment;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                MainViewModel mainViewModel = mainActivity.tabsModel;
                // Page 0 is the VPN tab, 1 the status tab and 2 the settings tab; any other index
                // is ignored.
                if (pageIndex != 0) {
                    if (pageIndex == 1) {
                        // Exactly one of the three tab views is left selected.
                        mainActivity.binding.statusTab.setSelected(true);
                        mainActivity.binding.vpnTab.setSelected(false);
                        mainActivity.binding.settingsTab.setSelected(false);
                        mainViewModel.text = mainActivity.getString(R.string.page_title_status);
                        mainViewModel.notifyPropertyChanged(14);
                        // The status page has no toggle state, so the model's checked and expanded
                        // flags are both cleared.
                        mainViewModel.setChecked(false);
                        mainViewModel.setExpanded(false);
                        return;
                    } else if (pageIndex == 2) {
                        mainActivity.binding.settingsTab.setSelected(true);
                        mainActivity.binding.vpnTab.setSelected(false);
                        mainActivity.binding.statusTab.setSelected(false);
                        mainViewModel.text = mainActivity.getString(R.string.page_title_settings);
                        mainViewModel.notifyPropertyChanged(14);
                        SettingsFragment settingsFragment = mainActivity.settingsPage;
                        // Before the settings page exists, the title and tabs change but checked
                        // and expanded keep their previous values.
                        if (settingsFragment != null) {
                            ToggleState switchState = settingsFragment.switchState;
                            mainViewModel.setChecked(switchState.checked);
                            mainViewModel.setExpanded(switchState.expanded);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    mainActivity.binding.vpnTab.setSelected(true);
                    mainActivity.binding.statusTab.setSelected(false);
                    mainActivity.binding.settingsTab.setSelected(false);
                    mainViewModel.text = mainActivity.getString(R.string.page_title_vpn);
                    mainViewModel.notifyPropertyChanged(14);
                    vpnFragment = mainActivity.vpnPage;
                    // Likewise, before vpnPage exists only the title and tabs change.
                    if (vpnFragment != null) {
                        ToggleState stateFlags = vpnFragment.stateFlags;
                        mainViewModel.setChecked(stateFlags.checked);
                        mainViewModel.setExpanded(stateFlags.expanded);
                        return;
                    }
                    return;
                }
            default:
                PortalList portalList = (PortalList) this.activity;
                AccountPresenter accountPresenter = portalList.portalPagerAdapter;
                // Deselect the page selected until now, before or after the new one.
                int previousPosition = portalList.currentPosition;
                ArrayList models = accountPresenter.items;
                // The bounds check skips a stored position past the list. Only the page selected
                // until now is cleared, not every other page.
                if (previousPosition < models.size() && previousPosition >= 0) {
                    AccountCardModel previousModel = (AccountCardModel) models.get(previousPosition);
                    previousModel.connectEnabled = false;
                    previousModel.notifyPropertyChanged(62);
                    previousModel.saveLogin = false;
                    previousModel.notifyPropertyChanged(39);
                }
                // Assumes pageIndex is within the list; the pager supplies the position.
                AccountCardModel selectedModel = (AccountCardModel) models.get(pageIndex);
                selectedModel.connectEnabled = true;
                selectedModel.notifyPropertyChanged(62);
                selectedModel.saveLogin = true;
                selectedModel.notifyPropertyChanged(39);
                // Stored before saving so the next selection clears this card.
                portalList.currentPosition = pageIndex;
                // The index is saved under current_portal with commit, which writes synchronously
                // on the calling thread rather than in the background as apply would.
                SharedPreferences.Editor editor = ((SharedPreferences) StorageManager.loggingInstance.externalDir).edit();
                editor.putInt("current_portal", pageIndex);
                editor.commit();
                return;
        }
    }

    @Override
    public final void onPageScrolled(int pageIndex, float offset, int offsetPixels) {
        switch (this.kind) {
            case 0:
                ignorePageScroll(pageIndex, offset);
                return;
            default:
                ignorePageOffset(pageIndex, offset);
                return;
        }
    }
}
