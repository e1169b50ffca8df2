/*
 * Checks runtime permissions for a BaseActivity, shows a rationale dialog through IconCacheBrowser
 * when the system asks for one, and turns permission request results into PortalCallback codes, 0
 * for granted and -1 otherwise. The handler also acts as a PasswordCallback: once a password
 * arrives it passes the stored cert row's adapter and alias to CertListAdapter.showCertificate.
 * Both fields are untyped, so each method casts them to the type it needs. For request code 0 the
 * result path also fills AppUtils.hostAddress with a hashed device id through initHwid.
 */
package app.permission

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.cache.IconCacheBrowser
import app.core.AppUtils
import app.portal.PortalCallback
import app.vpn.ipc.CertListAdapter
import app.vpn.ipc.CertRowLongClickListener
import app.vpn.ipc.PasswordCallback
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import net.zenlevik.mobilenow.base.BaseActivity

/**
 * Both fields are Any? and are cast where used. callback is read as a CertRowLongClickListener on
 * the password path and as a nullable PortalCallback on the result path, and a value of another
 * type throws ClassCastException at the cast.
 */
class PermissionHandler(@JvmField var callback: Any?, @JvmField val activity: Any?) : PasswordCallback {

    /**
     * This constructor leaves callback null, so handlePermissionResult notifies no one until
     * callback is assigned, which its var declaration allows.
     */
    constructor(activity: BaseActivity) : this(null, activity)

    override fun onPasswordEntered(password: String?) {
        // A null password, such as from a cancelled entry, shows nothing.
        if (password != null) {

            // 用户成功输入了密码
            val entry = callback as CertRowLongClickListener

            CertListAdapter.showCertificate(entry.adapter, entry.mEntry.alias, activity as String?, password)
        }
    }

    fun hasPhoneStatePermission(): Boolean {
        val isPermission: Boolean = ContextCompat.checkSelfPermission(
            activity as BaseActivity,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
        return isPermission
    }

    fun hasStoragePermission(): Boolean {
        val isPermission: Boolean = ContextCompat.checkSelfPermission(
            activity as BaseActivity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        return isPermission
    }

    fun hasMediaPermissions(): Boolean {
        // All three media permissions must be granted. The && chain stops at the first one that is
        // missing and returns false.
        if (ContextCompat.checkSelfPermission(
                activity as BaseActivity,
                Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                activity as BaseActivity,
                Manifest.permission.READ_MEDIA_VIDEO
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                activity as BaseActivity,
                Manifest.permission.READ_MEDIA_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }
        return false
    }

    /**
     * Shows why the media permissions are needed when the system asks for a rationale; true
     * means the dialog was shown and no request should be made now.
     */
    fun showMediaPermissionRationale(): Boolean {
        val baseActivity = activity as BaseActivity
        // Only the images permission decides whether the rationale dialog is shown.
        if (!baseActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
            return false
        }
        IconCacheBrowser.getInstance().showDialog(baseActivity, baseActivity.getString(2131886654), baseActivity.getString(2131886591), baseActivity.getString(2131886561))
        return true
    }

    fun showStoragePermissionRationale(): Boolean {
        val baseActivity = activity as BaseActivity
        if (!baseActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false
        }
        IconCacheBrowser.getInstance().showDialog(baseActivity, baseActivity.getString(2131886654), baseActivity.getString(2131886591), baseActivity.getString(2131886561))
        return true
    }

    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val baseActivity = activity as BaseActivity
        // An empty result list counts as not granted
        var granted = false
        // granted ends true only when every entry is PERMISSION_GRANTED. For example, [GRANTED,
        // DENIED] sets it to true and then back to false before breaking.
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false
                break
            }
            granted = true
        }
        for (p in permissions) {
            if (baseActivity.shouldShowRequestPermissionRationale(p)) {
                break
            }
        }

        // Codes 1, 4 and 5 also show a dialog when access is denied, and code 4 uses a different
        // message resource from 1 and 5. Any other request code does nothing and sends no result
        // to the callback.
        when (requestCode) {
            // Hardware id request
            0 -> {
                // The device id is computed before the callback runs, whether or not the
                // permission was granted.
                initHwid()
                if (granted) {
                    (callback as PortalCallback?)?.onResult(0, "")
                } else {
                    (callback as PortalCallback?)?.onResult(-1, "")
                }
            }
            1 -> {
                if (granted) {
                    (callback as PortalCallback?)?.onResult(0, "")
                } else {
                    (callback as PortalCallback?)?.onResult(-1, "")

                    IconCacheBrowser.getInstance().showDialog(baseActivity, baseActivity.getString(2131886654), baseActivity.getString(2131886591), baseActivity.getString(2131886561))
                }
            }
            4 -> {
                if (granted) {
                    (callback as PortalCallback?)?.onResult(0, "")
                } else {
                    (callback as PortalCallback?)?.onResult(-1, "")

                    IconCacheBrowser.getInstance().showDialog(baseActivity, baseActivity.getString(2131886654), baseActivity.getString(2131886589), baseActivity.getString(2131886561))
                }
            }
            5 -> {
                if (granted) {
                    (callback as PortalCallback?)?.onResult(0, "")
                } else {
                    (callback as PortalCallback?)?.onResult(-1, "")

                    IconCacheBrowser.getInstance().showDialog(baseActivity, baseActivity.getString(2131886654), baseActivity.getString(2131886591), baseActivity.getString(2131886561))
                }
            }
        }
    }

    companion object {
        @JvmStatic
        @SuppressLint("HardwareIds")
        fun initHwid() {
            // The id is worked out only while hostAddress is null or empty, so once it is set,
            // later calls keep that value.
            if (AppUtils.hostAddress.isNullOrEmpty()) {
                val appContext: Context? = AppUtils.mobileApp
                val manager = appContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                var deviceId = Settings.Secure.getString(AppUtils.mobileApp?.contentResolver, Settings.Secure.ANDROID_ID)
                if (deviceId == null || deviceId.isEmpty()) {
                    deviceId = "foo_hwid"
                }

                // The comparison ignores case. A null id, an empty id or this value is replaced by
                // the same fixed fallback, so all such devices end up with one shared id.
                if (deviceId.lowercase(Locale.getDefault()) == "9774d56d682e549c") {
                    deviceId = "foo_hwid"
                }

                try {
                    // The SHA-256 digest of the UTF-8 bytes is always 32 bytes long. Its Base64
                    // text is then upper-cased, so the stored id never holds the raw ANDROID_ID.
                    val digest = MessageDigest.getInstance("SHA-256").digest(deviceId.toByteArray(charset("UTF-8")))
                    deviceId = AppUtils.base64Encode(digest).uppercase(Locale.getDefault())
                } catch (e: NoSuchAlgorithmException) {
                    // On failure hostAddress is set to empty, which still passes the check above,
                    // so the next call tries again.
                    deviceId = ""
                } catch (e: UnsupportedEncodingException) {
                    deviceId = ""
                }

                AppUtils.hostAddress = deviceId
            }
        }
    }
}
