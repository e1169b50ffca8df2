/*
 * Shows string messages as a warning dialog on the current activity, running on the thread of the
 * looper given to the constructor.
 */
package app.vpn

import android.os.Handler
import android.os.Looper
import android.os.Message

import app.base.EngineCallback
import app.cache.IconCacheBrowser

import net.zenlevik.mobilenow.browser.ArrayMobileApp
import net.zenlevik.mobilenow.browser.R

class VpnMessageHandler : Handler {
    // 0: shows the message text in a dialog, 1: leaves messages unhandled
    val mode: Int
    override fun handleMessage(msg: Message) {
        when (mode) {
            0 -> {
                super.handleMessage(msg)
                // The payload must be a String; any other obj makes this cast throw.
                val message = msg.obj as String
                val params = ArrayMobileApp.appContext.getString(R.string.warning)
                IconCacheBrowser.getInstance().showDialog(
                    ArrayMobileApp.getCurrentActivity(),
                    params,
                    message,
                    ArrayMobileApp.appContext.getString(R.string.ok)
                )
                return
            }
            else -> {
                return
            }
        }
    }

    /**
     * This is the only constructor, and it fixes mode at 0, so every message takes the dialog
     * branch.
     */
    constructor(callback: EngineCallback, looper: Looper) : super(looper) {
        mode = 0
    }

}
