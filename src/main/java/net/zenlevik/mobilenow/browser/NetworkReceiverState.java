package net.zenlevik.mobilenow.browser;

import android.content.IntentFilter;

/**
 * Holds the receiver, filter, dialog and activity used for network connectivity changes.
 */
public final class NetworkReceiverState {
    /**  Contains true if a receiver has been registered, false otherwise */
    public boolean registered;

    /**
     * Receiver that filter is meant for. Keep registered in step with whether it is actually
     * registered.
     */
    public BrowserHost receiver;

    /** Used to store details of the network intent connectivity changes that this receiver should be notified of */
    public IntentFilter filter;

    public androidx.appcompat.app.u_2 dialog;

    public BrowserActivity activity;
}
