/*
 * Handles a click for one of several dialogs, chosen by kind, with owner and payload cast to the
 * types that kind expects. Kind 2 deletes a saved account: first its portal and user rows through
 * the content resolver, then icon, account and icon cache rows keyed by "address:port" in a local
 * database. Kind 3 hides the keyboard and closes a login dialog, and kind 4 answers an input
 * prompt whose thread is waiting. Any other kind, including the 5 set by the two-argument
 * constructor, opens payload as a URL.
 */
package net.zenlevik.mobilenow.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.widget.EditText;

import app.account.AccountInfo;
import contract.PortalContract;
import contract.UserContract;
import app.applist.VpnLoginDialog;
import app.compat.TypedHolder;
import app.core2.DatabaseHelper;
import download.cache.StorageManager;
import net.zenlevik.mobilenow.data.PasswordStore;
import app.rules.RuleDocument;
import app.rules.UserInputAction;
import app.rules.UserInputPrompt;

/**
 * OnClickListener implementation used for buttons in several dialogs.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
	/**
	 * Selects the branch in onClick and fixes the types that owner and payload must have; a
	 * mismatch throws ClassCastException.
	 */
	public final int kind;
	public final Object owner;
	public final Object payload;

	/**
     * Constructs a new DialogClickHandler.
     */
	public DialogClickHandler(Object owner, int kind, Object payload) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		switch (kind) {
		case 2:
			AccountInfo info = (AccountInfo) payload;
			String portal = info.address;
			PasswordStore passwordStore = PasswordStore.instance;
			// The portal id is looked up before its row goes, so the user row below is found.
			long portalId = passwordStore.findPortalId(portal);
			// A portal row that another account's user row shares stays.
			((ContentResolver) passwordStore.contentResolver).delete(PortalContract.CONTENT_URI,
					"portal = ? AND (select count(*) from users where users.portal_id = portals.id) < 2", new String[] { portal });
			passwordStore = PasswordStore.instance;
			String user = info.userName;
			((ContentResolver) passwordStore.contentResolver).delete(
					UserContract.CONTENT_URI,
					"(" + "portal_id" + " = ?) AND ("
							+ "user_value" + " = ?)",
					new String[] { String.valueOf(portalId), user });
			StorageManager specialStorage = StorageManager.loggingInstance;
			// The host key joins address and port with a colon, for example address a and port 443
			// give "a:443".
			String host = new StringBuilder(portal).append(":").append(info.port).toString();
			Log.i("Global", "deleteDDIconsByHost host: " + host);
			// Each database step locks the StorageManager and logs failures instead of throwing,
			// so a failed icon delete does not stop the account delete.
			synchronized (specialStorage) {
				try {
					SQLiteDatabase database = ((DatabaseHelper) specialStorage.dataRoot)
							.getWritableDatabase();
					database.execSQL("DELETE FROM icons_desktopapp where "
							+ "iconsdd_ag_host" + " = ?", new Object[] { host });
				} catch (Exception e) {
					Log.e("Global", "deleteDDIconsByHost " + e.getMessage());
				}
			}
			specialStorage = StorageManager.loggingInstance;
			host = new StringBuilder(portal).append(":").append(info.port).toString();
			Log.i("Global", "delAccount host: " + host);
			synchronized (specialStorage) {
				try {
					SQLiteDatabase database = ((DatabaseHelper) specialStorage.dataRoot)
							.getWritableDatabase();

					database.execSQL("DELETE FROM accounts WHERE url=?",
							new Object[] { host });
					database.execSQL("DELETE FROM iconscache WHERE owner=?",
							new Object[] { host });
					// The portal pager is refreshed only when a cache holder is present.
					if (specialStorage.cacheDir != null) {
						((TypedHolder) specialStorage.cacheDir)
								.refreshPortalPager();
					}
				} catch (Exception e) {
					Log.e("Global", "delAccount " + e.getMessage());
				}
			}
			dialog.dismiss();
			break;
		case 3:
			VpnLoginDialog loginDialog = (VpnLoginDialog) owner;
			Activity activity = (Activity) payload;
			// Without a user name field, the keyboard is left alone and the dialog just closes.
			if (loginDialog.userNameField != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService("input_method");
				imm.hideSoftInputFromWindow(
						loginDialog.userNameField.getWindowToken(), 0);
				imm.hideSoftInputFromInputMethod(
						loginDialog.userNameField.getWindowToken(), 0);
			}
			dialog.dismiss();
			break;
		case 4:
			UserInputPrompt prompt = (UserInputPrompt) owner;
			UserInputAction action = (UserInputAction) prompt.inputAction;
			Thread thread = (Thread) prompt.waitingThread;
			EditText editText = (EditText) payload;
			// Empty input only wakes the waiting thread, with nothing cached or logged.
			if (editText.getText().toString().length() == 0) {
				thread.interrupt();
			} else {
				String uid = action.defaultValue;
				// The typed text is cached only when defaultValue is a non-empty key.
				if (uid != null && 0 != uid.length()) {
					RuleDocument.cache.put(uid, editText.getText().toString());

				}
				((StorageManager) prompt.logger).writeLog(4, action.message);
				// The interrupt is what releases the thread waiting on this prompt, in both
				// branches.
				thread.interrupt();
				break;
			}
			break;
		default:
			intent = new Intent("android.intent.action.VIEW",
					Uri.parse((String) payload));
			// A missing browser is only logged, and the dialog still closes.
			try {
				((Activity) owner).startActivity(intent);
			} catch (ActivityNotFoundException notfound) {
				Log.e("InstalledApps", "startApp Cannot find browser!");
			}
			dialog.dismiss();
			break;
		}

	}

	/**
	 * Builds kind 5, which takes the default branch and opens url.
	 */
	public DialogClickHandler(Activity activity, String url) {
		this.kind = 5;
		payload = url;
		owner = activity;
	}

}
