/*
 * Binds the add/edit-account form layout to an AddAccountViewModel and carries out the form's
 * save, cancel and certificate actions. Model property changes reach onFieldChange, which sets one
 * bit per property in dirtyFlags. executeBindings takes and clears those bits under the lock and
 * pushes only the affected values into the text fields and switches; it attaches listeners only on
 * the initial pass. Clicks and switch toggles come back through numbered ClickListener and
 * SwitchCheckCallback instances to onClick and onSwitchChanged, which forward to the view model or
 * its activity. Saving validates the form, then either inserts new portal, user and accounts rows
 * or updates the rows for the activity's userId.
 */
package app.binding;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.core2.DatabaseHelper;
import app.vpn.ui.AddAccountViewModel;
import callback.ClickHandler;
import callback.ClickListener;
import callback.SwitchCheckHandler;
import net.zenlevik.mobilenow.data.PasswordStore;
import app.account.AccountInfo;
import contract.PortalContract;
import contract.UserContract;
import app.compat.TypedHolder;
import download.cache.StorageManager;
import toggle.SwitchCheckCallback;
import app.flags.FlagUtils;
import net.zenlevik.mobilenow.R;

import net.zenlevik.mobilenow.browser.AddCertActivity;
import net.zenlevik.mobilenow.data.TrafficDBProvider;
import net.zenlevik.mobilenow.portal.AddNewAccount;
import net.zenlevik.mobilenow.portal.ShSwitchView;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;

public final class AddAccountBinding extends SettingsBindingBase implements ClickHandler, SwitchCheckHandler {
    /**
     * Maps R.id.cert_arrow to slot 15, so mapBindings places that view in bindings[15] even though
     * it carries no binding tag of its own.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * These listeners are handed to the text fields and switches in the initial pass of
     * executeBindings. Each class and id pair is used once, so the pair identifies one widget. For
     * example, SettingsFieldListener 0 goes to gridPinSwitch and SettingsStateListener 0 goes to
     * webAuthSwitch.
     */
    public final SettingsFieldListener portalNameChanged = new SettingsFieldListener(this, 1);
    public final SettingsStateListener savePasswordChanged = new SettingsStateListener(this, 1);
    public final SettingsFieldListener showLoginWindowChanged = new SettingsFieldListener(this, 2);
    public final SettingsStateListener webSsoChanged = new SettingsStateListener(this, 2);
    public final SettingsFieldListener hostChanged = new SettingsFieldListener(this, 3);
    public final SettingsStateListener userNameChanged = new SettingsStateListener(this, 3);
    public final SettingsFieldListener portChanged = new SettingsFieldListener(this, 4);
    public final SettingsStateListener certAliasChanged = new SettingsStateListener(this, 4);
    public final SettingsFieldListener startVpnChanged = new SettingsFieldListener(this, 5);
    public final SettingsFieldListener gridPinChanged = new SettingsFieldListener(this, 0);
    public final SettingsStateListener webAuthChanged = new SettingsStateListener(this, 0);
    /**
     * Starts with every bit set and is narrowed to the initial-pass bit at the end of the
     * constructor. After that, onFieldChange ORs bits in and executeBindings clears them; every
     * access holds the lock on this binding.
     */
    public long dirtyFlags = -1L;
    public final LinearLayout cancelRow;
    public final ShSwitchView savePasswordSwitch;
    public final ShSwitchView showLoginWindowSwitch;
    public final ShSwitchView webSsoSwitch;
    public final LinearLayout saveRow;
    public final EditText hostField;
    public final EditText userNameField;
    public final EditText portNumberField;
    public final RelativeLayout certPickerRow;
    public final TextView certLabel;
    public final ShSwitchView startVpnSwitch;
    /**
     * The ids given to these callbacks select the branch in onClick or onSwitchChanged. Cancel is
     * 1, save is 2 and the certificate row is 3; web auth is 4 and grid PIN is 5.
     */
    public final ClickListener saveClickListener;
    public final SwitchCheckCallback gridPinSwitchListener;
    public final ClickListener certClickListener;
    public final ClickListener cancelClickListener;
    public final SwitchCheckCallback webAuthSwitchListener;

    static {
        sViewsWithIds.put(R.id.cert_arrow, 15);
    }

    public AddAccountBinding(View view) {
        // Sixteen slots are mapped, indices 0 to 15; the last one is the cert arrow added by
        // sViewsWithIds.
        this(view, ViewDataBinding.mapBindings(null, view, 16, null, sViewsWithIds));
    }

    private AddAccountBinding(View view, Object[] bindings) {
        // Slots 3, 13 and 14 go to the base class, which holds portalNameField and the grid PIN
        // and web auth switches used in executeBindings().
        super(view, (EditText) bindings[3], (ShSwitchView) bindings[14], (ShSwitchView) bindings[13]);
        ImageView imageView = (ImageView) bindings[15];
        // The bound views' tags are cleared one by one below, because the tags were only needed
        // for mapBindings to find the views.
        portalNameField.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        cancelRow = (LinearLayout) bindings[1];
        cancelRow.setTag(null);
        savePasswordSwitch = (ShSwitchView) bindings[10];
        savePasswordSwitch.setTag(null);
        showLoginWindowSwitch = (ShSwitchView) bindings[11];
        showLoginWindowSwitch.setTag(null);
        webSsoSwitch = (ShSwitchView) bindings[12];
        webSsoSwitch.setTag(null);
        saveRow = (LinearLayout) bindings[2];
        saveRow.setTag(null);
        hostField = (EditText) bindings[4];
        hostField.setTag(null);
        userNameField = (EditText) bindings[5];
        userNameField.setTag(null);
        portNumberField = (EditText) bindings[6];
        portNumberField.setTag(null);
        certPickerRow = (RelativeLayout) bindings[7];
        certPickerRow.setTag(null);
        certLabel = (TextView) bindings[8];
        certLabel.setTag(null);
        startVpnSwitch = (ShSwitchView) bindings[9];
        startVpnSwitch.setTag(null);
        gridPinSwitch.setTag(null);
        webAuthSwitch.setTag(null);
        // Links the root view to this binding before any listener is created or a rebind is
        // requested.
        setRootTag(view);
        saveClickListener = new ClickListener(this, 2);
        gridPinSwitchListener = new SwitchCheckCallback(this, 5);
        certClickListener = new ClickListener(this, 3);
        cancelClickListener = new ClickListener(this, 1);
        webAuthSwitchListener = new SwitchCheckCallback(this, 4);
        // 0x1000 is the initial-pass bit. It makes the first executeBindings() read every property and attach
        // all listeners. requestRebind() then schedules that pass.
        synchronized (this) {
            dirtyFlags = 4096L;
        }
        requestRebind();
    }

    @Override
    public final void onSwitchChanged(int i, ShSwitchView view, boolean checked) {
        // Both switch callbacks forward the same way, so the toggled view tells the model which
        // switch changed. With no view model set, the toggle is dropped.
        switch (i) {
            case 4: {
                AddAccountViewModel model = this.viewModel;
                if (model != null) {
                    model.onSwitchChanged(view, checked);
                }
                return;
            }
            case 5: {
                AddAccountViewModel model = this.viewModel;
                if (model != null) {
                    model.onSwitchChanged(view, checked);
                }
                return;
            }
        }
    }

    @Override
    public final void onClick(View view, int i) {
        switch (i) {
            case 1: {
                AddAccountViewModel model = this.viewModel;
                if (model != null) {
                    // Cancel closes the hosting activity without saving anything.
                    model.activity.finish();
                }
                return;
            }
            case 2: {
                AddAccountViewModel model = this.viewModel;
                if (model == null) {
                    return;
                }
                AddNewAccount addNewAccount = model.activity;
                // The values come from the activity's formModel, not from the views. host is taken
                // from username, portalName from address, userName from serverName and certAlias
                // from password, each trimmed; the port text is left untrimmed.
                String host = addNewAccount.formModel.username.trim();
                String portalName = addNewAccount.formModel.address.trim();
                String userName = addNewAccount.formModel.serverName.trim();
                AddAccountViewModel accountModel = addNewAccount.formModel;
                String port = accountModel.port;
                String certAlias = accountModel.password.trim();
                AddAccountViewModel switchModel = addNewAccount.formModel;
                // Each boolean becomes 2 when on and 1 when off; FlagUtils.toFlag later turns
                // these into the stored column values.
                int startVpn = switchModel.secureOnly ? 2 : 1;
                int syferlock = switchModel.smxEnabled ? 2 : 1;

                // Validate portal name
                if (portalName == null || portalName.length() < 1) {
                    addNewAccount.showErrorDialog(R.string.portal_name_required);
                    return;
                }
                // Validate host
                if (host == null || host.length() < 1) {
                    addNewAccount.showErrorDialog(R.string.host_required);
                    return;
                }
                // Validate port
                if (port == null || port.length() < 1) {
                    addNewAccount.showErrorDialog(R.string.invalid_port);
                    return;
                }
                int portNum;
                try {
                    // A parse failure becomes 0 so that it falls into the range check below. For
                    // example, "abc" gives 0 and " 443" (untrimmed) also gives 0, both showing
                    // invalid_port; "70000" fails as more than 65535; "443" passes.
                    portNum = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    Log.e("AddNewAccount", "" + e.getMessage());
                    portNum = 0;
                }
                if (portNum <= 0 || portNum > 65535) {
                    addNewAccount.showErrorDialog(R.string.invalid_port);
                    return;
                }
                // Strip the scheme prefix if present
                String protocolPrefix = "https://";
                if (host.startsWith("http://")) {
                    protocolPrefix = "http://";
                } else if (!host.startsWith("https://")) {
                    protocolPrefix = null;
                }
                if (protocolPrefix != null) {
                    host = host.substring(protocolPrefix.length(), host.length());
                }
                // A userId of -1 means a new account, which is inserted. Any other value is the id
                // of the account being edited, which is updated in place.
                long accountId = addNewAccount.userId;
                if (-1L == accountId) {
                    try {
                        // The duplicate check receives the stripped host joined to the port text,
                        // plus the port on its own. If the check throws, the click ends with no
                        // dialog and nothing written.
                        if (addNewAccount.accountManager.accountExists(host + ":" + port, port)) {
                            addNewAccount.showErrorDialog(R.string.account_exists);
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    // Check/save portal in DB
                    PasswordStore userStore = addNewAccount.passwordStore;
                    ContentResolver resolver = (ContentResolver) userStore.contentResolver;
                    // An existing portal row for this host is reused. Otherwise a new one is
                    // inserted, and its id is parsed from the URI that insert returns.
                    long portalId = userStore.findPortalId(host);
                    if (-1L == portalId) {
                        ContentValues values = new ContentValues();
                        values.put("portal", host);
                        portalId = ContentUris.parseId(resolver.insert(PortalContract.CONTENT_URI, values));
                    }

                    // Save user in DB
                    ContentValues userValues = new ContentValues();
                    userValues.put("user_value", userName);
                    userValues.put("login_type", Integer.valueOf(0));
                    userValues.put("portal_id", Long.valueOf(portalId));
                    // The new user row gets login_type 0 and points at the portal id found or
                    // created above. Its id becomes the userId stored in the accounts row.
                    long userId = ContentUris.parseId(resolver.insert(UserContract.CONTENT_URI, userValues));

                    StorageManager storage = addNewAccount.accountManager;
                    String userIdText = String.valueOf(userId);
                    int startVpnFlag = FlagUtils.toFlag(startVpn);
                    int syferlockFlag = FlagUtils.toFlag(syferlock);
                    AddAccountViewModel flagModel = addNewAccount.formModel;
                    int savePassword = flagModel.saveCredentials ? 1 : 0;
                    int showLoginWindow = flagModel.ldapEnabled ? 1 : 0;
                    int enableWebSso = flagModel.sslEnabled ? 1 : 0;
                    int enableWebAuth = flagModel.localDbEnabled ? 1 : 0;
                    // Holding the StorageManager lock keeps this write and the pager refresh from
                    // interleaving with other blocks that lock the same object.
                    synchronized (storage) {
                        try {
                            SQLiteDatabase db = ((DatabaseHelper) storage.dataRoot).getWritableDatabase();
                            String portValue = port.length() == 0 ? "443" : port;
                            String url = host + ":" + portValue;
                            Log.i("Global", "createAccount host: " + url);
                            // Thirteen values are bound through placeholders. prefs, hidden,
                            // alias, autologin, speedTunnel and encrypt are fixed literals in the
                            // statement, and userId is stored as text.
                            db.execSQL("insert into accounts (url,desc,uname,prefs,hidden,userId,portal_name,port,alias,autologin,speedTunnel,encrypt,certalias,isstartvpn, enable_syferlock, save_password, show_login_window, enable_web_sso, enable_web_auth)values("
                                    + "?,?,?,'','0',?,?,?,'','0','0','0',?,?,?,?,?,?,?)",
                                    new Object[]{url, "", userName, userIdText, portalName, portValue, certAlias,
                                            String.valueOf(startVpnFlag), Integer.valueOf(syferlockFlag),
                                            Integer.valueOf(savePassword), Integer.valueOf(showLoginWindow),
                                            Integer.valueOf(enableWebSso), Integer.valueOf(enableWebAuth)});
                            // The portal pager is refreshed only after the insert succeeds and
                            // only when a TypedHolder is attached to the storage manager.
                            TypedHolder settings = (TypedHolder) storage.cacheDir;
                            if (settings != null) {
                                settings.refreshPortalPager();
                            }
                        } catch (Exception e) {
                            // A failed insert removes the user row written above and shows an
                            // error; the screen stays open with the form as typed.
                            Log.e("Global", "getAccount by userid " + e.getMessage());
                            resolver.delete(ContentUris.withAppendedId(UserContract.CONTENT_URI, userId), null, null);
                            addNewAccount.showErrorDialog(R.string.error_unknown);
                            return;
                        }
                    }
                } else {
                    // The stored account is loaded before any change. It supplies the host and
                    // port for the duplicate comparison and the previous user name for the
                    // password check at the end.
                    AccountInfo accountInfo = addNewAccount.accountManager.getAccount(accountId);
                    try {
                        // The duplicate check passes when the found host and port equal the
                        // account's stored ones. This lets an account be saved again under its own
                        // host and port.
                        if (addNewAccount.accountManager.accountExists(host + ":" + port, port)
                                && !(accountInfo.address.equals(host) && accountInfo.port == portNum)) {
                            addNewAccount.showErrorDialog(R.string.account_exists);
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    PasswordStore userStore = addNewAccount.passwordStore;
                    long currentId = addNewAccount.userId;
                    // Looks up the user's current portal_id through a join on the users and
                    // portals tables, keyed by the account's userId.
                    String query = "select users.id, users.user_value, users.portal_id, portals.portal from users join portals on users.portal_id=portals.id where users.id='"
                            + currentId + "'";
                    ContentResolver resolver = (ContentResolver) userStore.contentResolver;
                    // The provider client is acquired by authority, and the provider's own
                    // dbHelper is read directly. getLocalContentProvider only returns the provider
                    // when it runs in this process.
                    ContentProviderClient client = resolver.acquireContentProviderClient("net.zenlevik.mobilenow.data");
                    Cursor cursor = ((TrafficDBProvider) client
                            .getLocalContentProvider()).dbHelper.getReadableDatabase().rawQuery(query, null);
                    // When no user row matches, the portal and users tables are left alone, but
                    // the accounts row is still updated below.
                    if (cursor.moveToNext()) {
                        String[] portalArgs = new String[1];
                        long portalId = cursor.getLong(cursor.getColumnIndex("portal_id"));
                        ContentValues values = new ContentValues();
                        values.put("portal", host);
                        portalArgs[0] = String.valueOf(portalId);
                        Cursor sharing = resolver.query(UserContract.CONTENT_URI, new String[]{"id"},
                                "portal_id = ? AND id != ?", new String[]{portalArgs[0], String.valueOf(currentId)}, null);
                        // Counts users other than this one on the same portal. For example, if
                        // user 7 is alone on portal 3, portal 3 is renamed; if user 9 also uses
                        // portal 3, user 7 is pointed at the new host's portal instead.
                        boolean shared = sharing.getCount() > 0;
                        sharing.close();
                        // A portal row of this user alone is renamed to the new host in place. One
                        // that other users share keeps its host, and this user moves to the portal
                        // row of the new host, inserted when there is none.
                        if (!shared) {
                            resolver.update(PortalContract.CONTENT_URI, values, "id = ?", portalArgs);
                        }
                        ContentValues userValues = new ContentValues();
                        userValues.put("user_value", userName);
                        if (shared) {
                            long hostPortalId = userStore.findPortalId(host);
                            userValues.put("portal_id", -1L != hostPortalId ? hostPortalId
                                    : ContentUris.parseId(resolver.insert(PortalContract.CONTENT_URI, values)));
                        }
                        String[] userArgs = {String.valueOf(currentId)};
                        // user_value is always rewritten. portal_id is included only in the shared
                        // case, where the user moves to a different portal row.
                        resolver.update(UserContract.CONTENT_URI, userValues, "id = ?", userArgs);
                    }
                    cursor.close();
                    // The cursor and provider client are released before the accounts update and
                    // are not used after this.
                    client.release();
                    StorageManager storage = addNewAccount.accountManager;
                    String userIdText = String.valueOf(addNewAccount.userId);
                    int startVpnFlag = FlagUtils.toFlag(startVpn);
                    int syferlockFlag = FlagUtils.toFlag(syferlock);
                    AddAccountViewModel flagModel = addNewAccount.formModel;
                    int savePassword = flagModel.saveCredentials ? 1 : 0;
                    int showLoginWindow = flagModel.ldapEnabled ? 1 : 0;
                    int enableWebSso = flagModel.sslEnabled ? 1 : 0;
                    int enableWebAuth = flagModel.localDbEnabled ? 1 : 0;
                    synchronized (storage) {
                        try {
                            SQLiteDatabase db = ((DatabaseHelper) storage.dataRoot).getWritableDatabase();
                            // Unlike the insert branch, the url and port column take the port text
                            // as typed, with no default.
                            String url = host + ":" + port;
                            Log.i("Global", "updateAccount host: " + url);
                            // The update is keyed by the userId text, so it rewrites the accounts
                            // row linked to the edited user and leaves the fixed columns set at
                            // insert untouched.
                            db.execSQL("UPDATE accounts SET url= ?,desc= ?,uname=?,portal_name=?"
                                    + ",port=?,certalias=?, isstartvpn=?"
                                    + ", enable_syferlock=?, save_password=?"
                                    + ", show_login_window=?, enable_web_sso=?"
                                    + ", enable_web_auth=? WHERE userId=?",
                                    new Object[]{url, "", userName, portalName, port, certAlias,
                                            Integer.valueOf(startVpnFlag), Integer.valueOf(syferlockFlag),
                                            Integer.valueOf(savePassword), Integer.valueOf(showLoginWindow),
                                            Integer.valueOf(enableWebSso), Integer.valueOf(enableWebAuth), userIdText});
                            TypedHolder settings = (TypedHolder) storage.cacheDir;
                            if (settings != null) {
                                settings.refreshPortalPager();
                            }
                        } catch (Exception e2) {
                            Log.e("Global", "updateAccount " + e2.getMessage());
                            // A failed update leaves the portal and user changes made above in
                            // place and keeps the screen open.
                            addNewAccount.showErrorDialog(R.string.error_unknown);
                            return;
                        }
                    }
                    String previousUser = accountInfo.userName;
                    // && binds tighter than ||. userStore.deletePasswords runs when the user name changed, or
                    // when password saving is off and neither finger nor gesture login is enabled
                    // for this account.
                    if (previousUser != null && !previousUser.equals(userName) || !addNewAccount.formModel.saveCredentials
                            && !TypedHolder.getInstance().getBooleanPref("IS_START_FINGER_LOGIN" + addNewAccount.userId)
                            && !TypedHolder.getInstance().getBooleanPref("IS_START_GESTURE_LOGIN" + addNewAccount.userId)) {
                        addNewAccount.passwordStore.deletePasswords(addNewAccount.userId);
                    }
                }
                // Reached after either branch when the database write succeeded.
                addNewAccount.finish();
                return;
            }
            case 3: {
                AddAccountViewModel model = this.viewModel;
                if (model == null) {
                    return;
                }
                // If the count query fails or returns no row, certCount stays 0 and the flow goes
                // to adding a certificate.
                int certCount = 0;

                // Get certificate count
                StorageManager storage = StorageManager.instance;
                synchronized (storage) {
                    Cursor cursor = null;
                    try {
                        cursor = ((DatabaseHelper) storage.dataRoot).getWritableDatabase()
                                .rawQuery("SELECT count(*) FROM certificate", null);
                        if (cursor.moveToFirst()) {
                            certCount = cursor.getInt(0);
                        }
                    } catch (Exception e) {
                        Log.e("Global", "getCertCount " + e.getMessage());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // With at least one stored certificate, the key manager opens for a result under
                // request code 99, receiving the current alias. With none, the add-certificate
                // screen opens directly with no result expected.
                if (certCount > 0) {
                    Intent intent = new Intent(model.activity, KeyManagerAct.class);
                    intent.putExtra("alias", model.activity.formModel.password.trim());
                    model.activity.startActivityForResult(intent, 99);
                } else {
                    Intent intent = new Intent(model.activity, AddCertActivity.class);
                    intent.putExtra("FLAG_START_DIRECTLY", true);
                    model.activity.startActivity(intent);
                }
                return;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        // The flags are taken and cleared under the lock, so a property change during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        AddAccountViewModel model = this.viewModel;
        String port;
        boolean savePassword;
        boolean enableWebSso;
        String certAlias;
        String userName;
        boolean enableSyferlock;
        boolean showLoginWindow;
        String host;
        boolean startVpn;
        String portalName;
        boolean enableWebAuth;
        // Bit 0x1000 forces a full rebind; each lower bit marks one changed model property
        if ((0x1fffL & flags) != 0L) {
            port = (flags & 0x1011L) != 0L && model != null ? model.port : null;
            savePassword = (flags & 0x1081L) != 0L && model != null ? model.saveCredentials : false;
            enableWebSso = (flags & 0x1201L) != 0L && model != null ? model.sslEnabled : false;
            certAlias = (flags & 0x1021L) != 0L && model != null ? model.password.trim() : null;
            userName = (flags & 0x1009L) != 0L && model != null ? model.serverName.trim() : null;
            enableSyferlock = (flags & 0x1801L) != 0L && model != null ? model.smxEnabled : false;
            showLoginWindow = (flags & 0x1101L) != 0L && model != null ? model.ldapEnabled : false;
            host = (flags & 0x1005L) != 0L && model != null ? model.username.trim() : null;
            startVpn = (flags & 0x1041L) != 0L && model != null ? model.secureOnly : false;
            enableWebAuth = (flags & 0x1401L) != 0L && model != null ? model.localDbEnabled : false;
            portalName = (flags & 0x1003L) != 0L && model != null ? model.address.trim() : null;
        } else {
            portalName = null;
            port = null;
            certAlias = null;
            userName = null;
            host = null;
            savePassword = false;
            enableWebSso = false;
            enableSyferlock = false;
            showLoginWindow = false;
            startVpn = false;
            enableWebAuth = false;
        }
        // Text is pushed only for fields whose bits are set, so a user's typing in other fields is
        // not overwritten by an unrelated property change.
        if ((flags & 0x1003L) != 0L) {
            TextViewBindingAdapter.setText(portalNameField, portalName);
        }
        // Listeners are attached only on the initial pass. Only gridPinSwitch and webAuthSwitch
        // get a SwitchCheckCallback, so only those two toggles reach onSwitchChanged; the other
        // switches only get their change listener.
        if ((0x1000L & flags) != 0L) {
            TextViewBindingAdapter.setTextWatcher(portalNameField, null, null, null, portalNameChanged);
            cancelRow.setOnClickListener(cancelClickListener);
            ShSwitchView.bindListeners(savePasswordSwitch, null, savePasswordChanged);
            ShSwitchView.bindListeners(showLoginWindowSwitch, null, showLoginWindowChanged);
            ShSwitchView.bindListeners(webSsoSwitch, null, webSsoChanged);
            saveRow.setOnClickListener(saveClickListener);
            TextViewBindingAdapter.setTextWatcher(hostField, null, null, null, hostChanged);
            TextViewBindingAdapter.setTextWatcher(userNameField, null, null, null, userNameChanged);
            TextViewBindingAdapter.setTextWatcher(portNumberField, null, null, null, portChanged);
            certPickerRow.setOnClickListener(certClickListener);
            TextViewBindingAdapter.setTextWatcher(certLabel, null, null, null, certAliasChanged);
            ShSwitchView.bindListeners(startVpnSwitch, null, startVpnChanged);
            ShSwitchView.bindListeners(gridPinSwitch, gridPinSwitchListener, gridPinChanged);
            ShSwitchView.bindListeners(webAuthSwitch, webAuthSwitchListener, webAuthChanged);
        }
        if ((flags & 0x1081L) != 0L) {
            ShSwitchView.bindChecked(savePasswordSwitch, savePassword);
        }
        if ((flags & 0x1101L) != 0L) {
            ShSwitchView.bindChecked(showLoginWindowSwitch, showLoginWindow);
        }
        if ((flags & 0x1201L) != 0L) {
            ShSwitchView.bindChecked(webSsoSwitch, enableWebSso);
        }
        if ((flags & 0x1005L) != 0L) {
            TextViewBindingAdapter.setText(hostField, host);
        }
        if ((flags & 0x1009L) != 0L) {
            TextViewBindingAdapter.setText(userNameField, userName);
        }
        if ((flags & 0x1011L) != 0L) {
            TextViewBindingAdapter.setText(portNumberField, port);
        }
        if ((flags & 0x1021L) != 0L) {
            TextViewBindingAdapter.setText(certLabel, certAlias);
        }
        if ((flags & 0x1041L) != 0L) {
            ShSwitchView.bindChecked(startVpnSwitch, startVpn);
        }
        if ((flags & 0x1801L) != 0L) {
            ShSwitchView.bindChecked(gridPinSwitch, enableSyferlock);
        }
        if ((flags & 0x1401L) != 0L) {
            ShSwitchView.bindChecked(webAuthSwitch, enableWebAuth);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Reports pending work whenever any bit is set, including the initial-pass bit before
            // the first executeBindings.
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean onFieldChange(int localField, Object obj, int i) {
        // Each known property id sets one bit and returns true, and unknown ids return false with
        // nothing marked. Id 0 sets bit 0x1, which every mask in executeBindings includes, so it
        // refreshes every field.
        AddAccountViewModel model = (AddAccountViewModel) obj;
        if (i == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
                return true;
            }
        }
        if (i == 72) {
            synchronized (this) {
                dirtyFlags |= 2L;
                return true;
            }
        }
        if (i == 28) {
            synchronized (this) {
                dirtyFlags |= 4L;
                return true;
            }
        }
        if (i == 73) {
            synchronized (this) {
                dirtyFlags |= 8L;
                return true;
            }
        }
        if (i == 55) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
                return true;
            }
        }
        if (i == 10) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
                return true;
            }
        }
        if (i == 6) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
                return true;
            }
        }
        if (i == 60) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
                return true;
            }
        }
        if (i == 66) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
                return true;
            }
        }
        if (i == 25) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
                return true;
            }
        }
        if (i == 24) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
                return true;
            }
        }
        if (i == 23) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
                return true;
            }
        }
        return false;
    }
}
