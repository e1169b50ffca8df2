/*
 * Receives VPN events through a Binder under the IVpnServiceCallback descriptor and routes them to
 * the VpnStateListener hooks, which subclasses override. Events arrive either from remote
 * transactions in onTransact or from a numeric status passed to dispatchStatus. showLoginInfo
 * begins authentication for an account. If a certificate is present but has no stored password, it
 * first asks for one and lets a callback resume the flow. The base failure and connected hooks
 * clear connectPending, and the failure hook also resets the shared error state.
 */
package net.zenlevik.mobilenow.vpnview;

import app.core2.CertStore;
import vpn.sdk.VpnState;
import net.zenlevik.mobilenow.data.PasswordStore;
import app.vpn.ipc.CertPasswordCallback;
import app.vpn.ipc.VpnStateListener;
import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.DialogViewModel;
import app.vpn.ui.SessionHolder;
import app.auth.VPNSdkData;
import download.cache.StorageManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppUtils;

import app.account.AccountInfo;
import net.zenlevik.mobilenow.R;

public abstract class VpnCallbackStub extends Binder implements VpnStateListener {
	public boolean busy = false;
	public boolean connectPending = false;
	public final Activity activity;
	public final LayoutInflater inflater;
	public LinearLayout dialogLayout;
	public TextView titleView;
	public TextView messageView;
	public CheckBox checkBox;
	public AlertDialog dialog;
	public AccountInfo loginAccount;

	public VpnCallbackStub(Activity activity) {
		// Registering this object under the descriptor lets in-process callers get it back
		// directly through queryLocalInterface.
		attachInterface(this, "net.zenlevik.mobilenow.vpnview.IVpnServiceCallback");
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}

	public final void showLoginInfo(AccountInfo accountInfo, boolean isRetry) {
		this.busy = false;
		this.loginAccount = accountInfo;
		PasswordStore.instance.currentUserId = Long.valueOf(accountInfo.accountId);
		String alias = accountInfo.certAlias;
		Activity activity = this.activity;
		String certificateAlias = CertStore.getCertificatePath(activity, alias);
		VpnState.sdkStarted = accountInfo.startVpn;
		VpnState.autoConnect = accountInfo.startVpn;
		// Only a first attempt on an account that verifies its certificate runs in this mode:
		// isRetry=false and verifyCert=true give true, while isRetry=true always gives false.
		boolean isRetryMode = !isRetry && accountInfo.verifyCert;
		String certificatePassword = "";
		// A null path means no certificate, so the flow starts with a null path and an empty
		// password.
		if (certificateAlias != null) {
			CertStore keyStore = CertStore.getInstance();
			certificatePassword = ((StorageManager) keyStore.storage).getCertPassword(alias);
			// With no stored password, the flow is suspended. CertPasswordCallback carries the
			// account, path and flag so authentication can resume once a password is supplied, and
			// the early return keeps the flow from starting without one.
			if (certificatePassword == null) {
				CertPasswordCallback callback =
						new CertPasswordCallback(this, accountInfo, certificateAlias, isRetryMode);
				keyStore.requestPassword(activity, alias, callback);
				return;
			}
		}
		String url = (String) SessionHolder.sessionState.target;
		VpnState.startAuthFlow(accountInfo, certificateAlias, certificatePassword, isRetryMode, url);
	}

	public final void showAlert(String title, String message) {
		// Nothing is shown if either text is empty or the activity is finishing.
		if (!(title.isEmpty() || message.isEmpty() || this.activity.isFinishing())) {
			AppAlertDialogBuilder builder = new AppAlertDialogBuilder(this.activity);
			builder.viewModel.setTitle(title.toString());
			String messageText = message.toString();
			DialogViewModel dialogViewModel = builder.viewModel;
			// The message is assigned to the field directly, so the change notification is raised
			// by hand on the next line.
			dialogViewModel.message = messageText;
			dialogViewModel.notifyPropertyChanged(41);
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
		}
	}

	public final void dispatchStatus(int status) {
		try {
			String statusMessage = "updateVpnStatus: " + status;
			if (AppUtils.loggingEnabled) {
				Log.d("mylog", statusMessage);
			}
			// Status 1 calls connecting, 2 connected, 3 disconnecting and 4 reconnecting. Any
			// other value is resolved from vpnSdkData: for example lastError=5 with isFailed=true
			// calls onVpnConnectFailed(5), isFailed=false calls onVpnDisconnected(5), and
			// lastError=0 dispatches nothing.
			if (status != 1) {
				if (status != 2) {
					if (status != 3) {
						if (status != 4) {
							VPNSdkData vpnSdkData = app.vpn.VpnState.vpnSdkData;
							int lastError = vpnSdkData.lastError;
							boolean failed = vpnSdkData.isFailed;
							if (AppUtils.loggingEnabled) {
								Log.d("mylog", "lastError: " + lastError);
							}
							if (AppUtils.loggingEnabled) {
								Log.d("mylog", "isFailed: " + failed);
							}
							if (lastError != 0) {
								if (failed) {
									onVpnConnectFailed(lastError);
								} else {
									onVpnDisconnected(lastError);
								}
							}
						} else {
							onVpnReconnecting();
						}
					} else {
						onVpnDisconnecting();
					}
				} else {
					onVpnConnected();
				}
			} else {
				onVpnConnecting();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean onTransact;
		// The returned flag is true only for codes in the user call range, and the interface token
		// is checked only for those codes.
		if (code < IBinder.FIRST_CALL_TRANSACTION || code > IBinder.LAST_CALL_TRANSACTION) {
			onTransact = false;
		} else {
			onTransact = true;
			data.enforceInterface("net.zenlevik.mobilenow.vpnview.IVpnServiceCallback");
		}
		if (code == IBinder.INTERFACE_TRANSACTION) {
			reply.writeString("net.zenlevik.mobilenow.vpnview.IVpnServiceCallback");
			return true;
		}
		// Code 17 reads no arguments and code 18 reads two strings; both reply with a null string.
		if (code != 17) {
			if (code != 18) {
				switch (code) {
					// Codes 1 to 6 map onto the listener hooks, and only 1 and 3 carry an int
					// error argument.
					case 1:
						onVpnConnectFailed(data.readInt());
						reply.writeNoException();
						break;
					case 2:
						onVpnConnected();
						reply.writeNoException();
						break;
					case 3:
						onVpnDisconnected(data.readInt());
						reply.writeNoException();
						break;
					case 4:
						onVpnConnecting();
						reply.writeNoException();
						break;
					case 5:
						onVpnDisconnecting();
						reply.writeNoException();
						break;
					case 6:
						onVpnReconnecting();
						reply.writeNoException();
						break;
					// Codes 7 to 16 read and discard their arguments, then reply with no
					// exception, followed by a null string or a zero where that code expects a
					// value.
					case 7:
						data.readString();
						reply.writeNoException();
						break;
					case 8:
						data.readString();
						reply.writeNoException();
						break;
					case 9:
						data.readString();
						reply.writeNoException();
						break;
					case 10:
						data.readString();
						reply.writeNoException();
						reply.writeString( null);
						break;
					case 11:
						data.readString();
						reply.writeNoException();
						reply.writeString( null);
						break;
					case 12:
						data.readString();
						reply.writeNoException();
						reply.writeInt(0);
						break;
					case 13:
						data.readInt();
						reply.writeNoException();
						reply.writeInt(0);
						break;
					case 14:
						data.readString();
						reply.writeNoException();
						reply.writeInt(0);
						break;
					case 15:
						data.readString();
						reply.writeNoException();
						reply.writeString( null);
						break;
					case 16:
						data.readString();
						data.readString();
						reply.writeNoException();
						reply.writeString( null);
						break;
					default:
						// Codes not handled above are passed to Binder's default handling.
						return super.onTransact(code, data, reply, flags);
				}
				return onTransact;
			}
			data.readString();
			data.readString();
			reply.writeNoException();
			reply.writeString( null);
			return onTransact;
		}
		reply.writeNoException();
		reply.writeString(null);
		return onTransact;
	}

	@Override
	public void onVpnConnectFailed(int error) {
		this.connectPending = false;
		// Clearing lastError makes a later dispatchStatus with a status outside 1 to 4 dispatch
		// nothing instead of reporting the same failure again.
		app.vpn.VpnState.vpnSdkData.lastError = 0;
		app.vpn.VpnState.vpnSdkData.isFailed = false;
	}

	@Override
	public void onVpnConnected() {
		this.connectPending = false;
	}

	/**
	 * The connecting, disconnecting and reconnecting hooks do nothing here and exist for
	 * subclasses to override.
	 */
	@Override
	public void onVpnConnecting() {
	}

	@Override
	public void onVpnDisconnecting() {
	}

	@Override
	public void onVpnReconnecting() {
	}
}
