package app.vpn.ui;

import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import app.account.AccountInfo;
import app.binding.AccountCardBinding;
import app.binding.AddAccountCardBinding;
import app.core2.DatabaseHelper;
import download.cache.StorageManager;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.CustomViewPager;
import net.zenlevik.mobilenow.portal.PortalList;
import widget.LoadingDialog;

/**
 * Pager of PortalList: the add-account card first, so the pager is never empty, then one card per
 * stored account in the order the accounts were stored (a newly added account is the last page,
 * which TypedHolder.refreshPortalPager turns to). Each page is a AccountCardModel; the add-account
 * card is the one whose account is null.
 */
public final class AccountPresenter extends PagerAdapter {
    public final PortalList activity;
    public final CustomViewPager pager;
    public final ArrayList items = new ArrayList();
    // Registered with the VPN SDK while PortalList is resumed.
    public final PortalVpnListener vpnListener;
    // Account of the page in front; null on the add-account card.
    public AccountInfo currentAccount;
    // Progress shown while connecting when no card is in front.
    public LoadingDialog dialog;
    // Account whose web sign-in page is open (DispatchHandler message 1).
    public AccountInfo webAuthAccount;

    public AccountPresenter(PortalList portalList, CustomViewPager viewPager) {
        this.activity = portalList;
        this.pager = viewPager;
        this.vpnListener = new PortalVpnListener(this, portalList);
        updatePages();
    }

    /** Reloads the pages from the accounts table. */
    public final void updatePages() {
        items.clear();
        items.add(new AccountCardModel(this));
        ArrayList userIds = new ArrayList();
        StorageManager storage = StorageManager.loggingInstance;
        synchronized (storage) {
            Cursor cursor = null;
            try {
                cursor = ((DatabaseHelper) storage.dataRoot).getReadableDatabase().rawQuery("SELECT userId FROM accounts", null);
                while (cursor.moveToNext()) {
                    userIds.add(cursor.getString(0));
                }
            } catch (Exception e) {
                Log.e("Global", "getAllAccounts " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        for (Object userId : userIds) {
            AccountInfo account = storage.getAccount(Long.parseLong((String) userId));
            if (account == null) {
                continue;
            }
            AccountCardModel model = new AccountCardModel(this);
            model.account = account;
            model.host = account.portalName;
            model.username = account.address;
            model.port = String.valueOf(account.port);
            // The card's status line shows when the account last connected (PortalVpnListener).
            model.password = account.alias != null ? account.alias : "";
            items.add(model);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after every reload, as accounts may have been added or removed.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        AccountCardModel model = (AccountCardModel) items.get(position);
        return model.account != null ? model.host : activity.getString(R.string.add_account);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AccountCardModel model = (AccountCardModel) items.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view;
        if (model.account == null) {
            AddAccountCardBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_add_account_card, container, false);
            binding.updateRegistration(0, model);
            binding.viewModel = model;
            synchronized (binding) {
                binding.dirtyFlags |= 1L;
            }
            binding.requestRebind();
            model.addCardBinding = binding;
            view = binding.getRoot();
        } else {
            AccountCardBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_account_card, container, false);
            binding.updateRegistration(0, model);
            binding.viewModel = model;
            synchronized (binding) {
                binding.dirtyFlags |= 1L;
            }
            binding.requestRebind();
            model.cardBinding = binding;
            view = binding.getRoot();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentAccount = ((AccountCardModel) items.get(position)).account;
    }
}
