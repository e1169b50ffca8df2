/*
 * Looks up six string resources through VpnState.app while the class initialises. VpnState.app
 * must therefore be set before the class is first used. Otherwise requireNonNull throws
 * NullPointerException and the class fails to initialise.
 */
package app.auth;

import android.content.Context;

import app.vpn.VpnState;

import java.util.Objects;

public final class AuthStrings {
    // Resolves these strings once when the class loads; the results are not kept.
    static {
        Context context = VpnState.app;
        Objects.requireNonNull(context);
        context.getString(2131886256);
        context = VpnState.app;
        Objects.requireNonNull(context);
        context.getString(2131886250);
        context = VpnState.app;
        Objects.requireNonNull(context);
        context.getString(2131886254);
        context = VpnState.app;
        Objects.requireNonNull(context);
        context.getString(2131886257);
        context = VpnState.app;
        Objects.requireNonNull(context);
        context.getString(2131886248);
        context = VpnState.app;
        Objects.requireNonNull(context);
        context.getString(2131886252);
    }
}
