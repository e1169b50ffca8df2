/*
 * Lets the user pick a stored certificate alias and either accept or decline it. onCreate reads
 * the launch mode and alias from the intent, stretches the window to full screen, and builds a
 * certificate adapter over the shared CertStore with an empty entry list. It then hands further
 * work to AppUtils.execute. Both button handlers finish the activity. When INTENT_TYPE is 1,
 * accepting forwards the selected alias to AddNewAccount; in any other mode it is returned to the
 * caller as a result.
 */
package net.zenlevik.mobilenow.vpnview;

import app.cache.IconCacheBrowser;
import app.core.AppUtils;
import app.core2.CertStore;
import app.dispatch.TaskRunner;
import app.vpn.ipc.CertListAdapter;
import download.cache.StorageManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.AddCertActivity;
import net.zenlevik.mobilenow.portal.AddNewAccount;

public class KeyManagerAct extends BaseActivity {
	/**
	 * Read from the INTENT_TYPE extra; 1 selects the AddNewAccount path, and any other value,
	 * including the default 0, selects the result path.
	 */
	public int intentType = 0;
	public String alias;
	public ListView keyList;
	public CertStore keyStore;
	public final IconCacheBrowser listener = new IconCacheBrowser(24, this);
	public CertListAdapter certAdapter;

	public void clickAddCert(View view) {
		startActivity(new Intent(this, AddCertActivity.class));
	}

	public void clickAllow(View view) {
		Intent intent;
		if (1 == this.intentType) {
			intent = new Intent( this, AddNewAccount.class);
			// 603979776 is 0x24000000, the sum of FLAG_ACTIVITY_SINGLE_TOP and
			// FLAG_ACTIVITY_CLEAR_TOP.
			intent.addFlags(603979776);
			String alias = this.certAdapter.getSelectedAlias();
			if (alias != null) {
				intent.putExtra("alias", alias);
			}
			startActivity(intent);
		} else {
			intent = new Intent();
			String alias2 = this.certAdapter.getSelectedAlias();
			if (alias2 != null) {
				intent.putExtra("alias", alias2);
			}
			// Result code 100 means accepted and 101 means declined; the alias extra is absent
			// when nothing is selected.
			setResult(100, intent);
		}
		finish();
	}

	public void clickDeny(View view) {
		Intent intent;
		// In mode 1, declining sets no result and only finishes.
		if (1 != this.intentType) {
			intent = new Intent();
			setResult(101, intent);
		}
		finish();
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.intentType = getIntent().getIntExtra( "INTENT_TYPE", 0);
		this.alias = getIntent().getStringExtra("alias");
		setContentView(R.layout.activity_key_manager);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attributes);
		this.keyList = (ListView) findViewById(R.id.cert_list);
		// Installs this activity's listener as the worker of the shared StorageManager logging
		// instance, replacing whatever was set before.
		StorageManager.loggingInstance.worker = this.listener;
		this.keyStore = CertStore.getInstance();
		CertStore certStore = this.keyStore;
		CertListAdapter certAdapter = new CertListAdapter();
		certAdapter.activity = this;
		certAdapter.settings = certStore;
		certAdapter.entries = new ArrayList<>();
		this.certAdapter = certAdapter;
		AppUtils.execute(new TaskRunner(28, this));
	}
}
