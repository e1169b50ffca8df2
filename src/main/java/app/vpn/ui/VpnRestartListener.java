/*
 * Dialog button handler for MainActivity: action 0 stops the running VPN connection and may return
 * to the portal list, while any other action only returns to the portal list. Stopping interrupts
 * and joins the threads held in EngineSession, then starts a new thread running VpnStatusTask(1)
 * as the stop thread. The stored is_start_from_web string decides whether
 * EngineSession.stoppedByUser is set to 1 or the SDK data's mUserLogout is set, and it is reset to
 * false afterwards.
 */
package app.vpn.ui;

import android.content.DialogInterface;
import app.vpn.EngineSession;

import app.auth.VPNSdkData;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;
import kotlin.jvm.internal.Intrinsics;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.portal.MainActivity;

public final class VpnRestartListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public VpnRestartListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                // Only the exact string true counts; a missing or different value reads as false.
                boolean startedFromWeb = "true".equals(ArrayMobileApp.getStoredString("is_start_from_web"));
                dialogInterface.dismiss();
                if (startedFromWeb) {
                    EngineSession.stoppedByUser = 1;
                    VPNSdkData sdkData = VpnState.vpnSdkData;
                    if (sdkData != null) {
                        // A status of 0 skips all thread work, leaving only the navigation and the
                        // flag reset below.
                        if (sdkData.mStatus != 0) {
                            Thread statusThread = EngineSession.stopThread;
                            if (statusThread != null) {
                                statusThread.interrupt();
                                try {
                                    // join blocks this click handler's thread until the
                                    // interrupted thread ends; if the wait itself is interrupted,
                                    // the exception is only printed and the reference is cleared
                                    // anyway.
                                    statusThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                EngineSession.stopThread = null;
                            }
                            Thread workerThread = EngineSession.connectThread;
                            if (workerThread != null) {
                                workerThread.interrupt();
                                try {
                                    workerThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                EngineSession.connectThread = null;
                            }
                            // The old threads are stopped and cleared before the new one starts,
                            // so stopThread ends up holding only this VpnStatusTask thread and
                            // connectThread is null.
                            Thread restartThread = new Thread(new VpnStatusTask(1));
                            EngineSession.stopThread = restartThread;
                            restartThread.start();
                        }
                    } else {
                        // An uninitialized vpnSdkData raises Kotlin's
                        // UninitializedPropertyAccessException after the dialog is already
                        // dismissed and before anything is stopped.
                        Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                        throw null;
                    }
                } else {
                    VPNSdkData sdkData = VpnState.vpnSdkData;
                    if (sdkData != null) {
                        // The web branch sets stoppedByUser instead; this branch records a user
                        // logout on the SDK data.
                        sdkData.mUserLogout = true;
                        if (sdkData.mStatus != 0) {
                            Thread statusThread = EngineSession.stopThread;
                            if (statusThread != null) {
                                statusThread.interrupt();
                                try {
                                    statusThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                EngineSession.stopThread = null;
                            }
                            Thread workerThread = EngineSession.connectThread;
                            if (workerThread != null) {
                                workerThread.interrupt();
                                try {
                                    workerThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                EngineSession.connectThread = null;
                            }
                            Thread restartThread = new Thread(new VpnStatusTask(1));
                            EngineSession.stopThread = restartThread;
                            restartThread.start();
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                        throw null;
                    }
                }
                // Both a start from the web and an SSL tunnel error send the user back to the
                // portal list; otherwise no navigation happens here.
                if (VpnState.vpnSdkData.isSslTunnelError || startedFromWeb) {
                    this.activity.returnToPortalList();
                }
                // Reset on every action-0 click, whether or not a stop ran, so the next click
                // reads false unless the flag is stored again.
                ArrayMobileApp.putStoredString("is_start_from_web", "false");
                return;
            default:
                this.activity.returnToPortalList();
                return;
        }
    }
}
