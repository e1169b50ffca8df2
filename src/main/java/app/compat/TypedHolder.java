/*
 * Multi-purpose holder whose one target object is cast to a different type by each method, so a
 * caller must use only the methods that match what it stored: a SharedPreferences for the boolean
 * pref helpers, a ContentInfo for the clip accessors, a TreeSet of IpPrefix for the address-range
 * methods, and screen objects for the switch, password and pager callbacks. A target of another
 * type throws ClassCastException at the cast. The range methods work as a pair: addAddressRange
 * fills the set, and collectRanges resolves overlapping included and excluded prefixes and returns
 * the included ones. getInstance hands out one lazily created shared instance that has no target.
 */
package app.compat;

import app.net.IpPrefix;

import app.core.AppUtils;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zenlevik.mobilenow.portal.LogActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import net.zenlevik.mobilenow.portal.ShSwitchView;

import download.cache.StorageManager;

import app.vpn.ui.PortalListViewModel;
import app.vpn.ui.SwitchToggleListener;

import app.vpn.ipc.PasswordCallback;

/** Shared holder whose behaviour depends on {@code kind}; {@code target} is the object it works on. */
public class TypedHolder implements SwitchToggleListener, PasswordCallback {

    /**
     * Object each method casts to its own expected type; the one-argument constructor makes it an
     * empty TreeSet, and the (int, boolean) constructor leaves it null.
     */
    public Object target;
    /**
     * Read only by toString, where 3 adds the ContentInfoCompat wrapper text; the other methods
     * ignore it.
     */
    public final int kind;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile TypedHolder sInstance;

    public static TypedHolder sFallbackInstance;

    public TypedHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public TypedHolder(int kind) {
        this.kind = kind;
        // Every kind reaches the default branch, so this constructor always starts with an empty
        // TreeSet, which addAddressRange and collectRanges expect.
        switch (kind) {
            default:
                this.target = new TreeSet<>();
                return;
        }
    }

    /**
     * Leaves target null; getInstance uses this form, so the shared instance carries no target.
     */
    public TypedHolder(int kind, boolean ignored) {
        this.kind = kind;
    }

    public TypedHolder(ContentInfo contentInfo) {
        this.kind = 3;
        // getClass() throws NullPointerException for a null contentInfo, rejecting it before it is
        // stored.
        contentInfo.getClass();
        this.target = contentInfo;
    }

    public TypedHolder(Context applicationContext) {
        this.kind = 11;
        // Stores the application context rather than the one passed in, so the holder does not
        // keep a shorter-lived context reachable.
        this.target = applicationContext.getApplicationContext();
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static TypedHolder getInstance() {
        if (sInstance == null) {
            synchronized (TypedHolder.class) {
                if (sInstance == null) {
                    sInstance = new TypedHolder(0, false);
                }
            }
        }
        return sInstance;
    }


    /**
     * Logs a profile-install result code by name; codes 6, 7 and 8 are failures whose result is
     * cast to Throwable and logged at error level with its stack trace, and every other code is
     * logged at debug level.
     */
    public void onResultReceived(int resultCode, Object result) {
        String resultMsg = "";
        switch (resultCode) {
            case RESULT_INSTALL_SUCCESS:
                resultMsg = "RESULT_INSTALL_SUCCESS";
            break;
            case RESULT_ALREADY_INSTALLED:
                resultMsg = "RESULT_ALREADY_INSTALLED";
            break;
            case RESULT_UNSUPPORTED_ART_VERSION:
                resultMsg = "RESULT_UNSUPPORTED_ART_VERSION";
            break;
            case RESULT_NOT_WRITABLE:
                resultMsg = "RESULT_NOT_WRITABLE";
            break;
            case RESULT_DESIRED_FORMAT_UNSUPPORTED:
                resultMsg = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
            break;
            case RESULT_BASELINE_PROFILE_NOT_FOUND:
                resultMsg = "RESULT_BASELINE_PROFILE_NOT_FOUND";
            break;
            case RESULT_IO_EXCEPTION:
                resultMsg = "RESULT_IO_EXCEPTION";
            break;
            case RESULT_PARSE_EXCEPTION:
                resultMsg = "RESULT_PARSE_EXCEPTION";
            break;
            case RESULT_INSTALL_SKIP_FILE_SUCCESS:
                resultMsg = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
            break;
            case RESULT_DELETE_SKIP_FILE_SUCCESS:
                resultMsg = "RESULT_DELETE_SKIP_FILE_SUCCESS";
            break;
        }
        if (resultCode == RESULT_BASELINE_PROFILE_NOT_FOUND || resultCode == RESULT_IO_EXCEPTION || resultCode == RESULT_PARSE_EXCEPTION) {
            Log.e("ProfileInstaller", resultMsg, (Throwable) result);
        } else {
            Log.d("ProfileInstaller", resultMsg);
        }
    }

    @Override
    public void onPasswordEntered(String password) {
        // The target must be the confirmation prompt; a null password unchecks its checkbox, while
        // any other value is saved as the certificate password for the prompt's alias.
        net.zenlevik.mobilenow.browser.ConfirmClickListener prompt = (net.zenlevik.mobilenow.browser.ConfirmClickListener) this.target;
        if (password == null) {
            ((CheckBox) prompt.checkBox).setChecked(false);
        } else {
            StorageManager.loggingInstance.setCertPassword((String) prompt.alias, password);
        }
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void putBooleanPref(String preferenceName, boolean val) {
        SharedPreferences.Editor editor = ((SharedPreferences)this.target).edit();
        editor.putBoolean(preferenceName, val).commit();
    }

    /**
     * A missing key reads as false.
     */
    public Boolean getBooleanPref(String preferenceName) {
        return ((SharedPreferences)this.target).getBoolean(preferenceName, false);
    }

    @Override
    public String toString() {
        int i = this.kind;
        Object obj = this.target;
        switch (i){
            case 3:
                return "ContentInfoCompat{" + ((ContentInfo) obj) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * These four accessors need a ContentInfo target, such as one stored by the ContentInfo
     * constructor.
     */
    public ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    public ClipData getClip() {
        return ((ContentInfo) this.target).getClip();
    }

    public int getSource() {
        return ((ContentInfo) this.target).getSource();
    }

    public int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    private static final int RESULT_BASELINE_PROFILE_NOT_FOUND = 6;

    private static final int RESULT_NOT_WRITABLE = 4;

    private static final int RESULT_IO_EXCEPTION = 7;

    private static final int RESULT_DESIRED_FORMAT_UNSUPPORTED = 5;

    private static final int RESULT_INSTALL_SUCCESS = 1;

    private static final int RESULT_ALREADY_INSTALLED = 2;

    private static final int RESULT_INSTALL_SKIP_FILE_SUCCESS = 10;

    private static final int RESULT_DELETE_SKIP_FILE_SUCCESS = 11;

    private static final int RESULT_PARSE_EXCEPTION = 8;

    private static final int RESULT_UNSUPPORTED_ART_VERSION = 3;

    public void onDiagnosticProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }


    /**
     * Packs the 16 address bytes into one unsigned 128-bit BigInteger, most significant byte
     * first, and adds the prefix with its inclusion flag to the target set; an IpPrefix that
     * compares equal to one already in the set is not added.
     */
    public void addAddressRange(Inet6Address inet6Address, int prefixLength, boolean included){
        TreeSet treeSet = (TreeSet)this.target;
        IpPrefix range = new IpPrefix();
        range.prefixLength = prefixLength;
        range.trusted = included;
        range.address = BigInteger.ZERO;
        byte[] bytes = inet6Address.getAddress();
        int shift = 128;
        // b & 255 turns a negative byte into 0 to 255; shift is 120 for the first byte and 0 for
        // the last, so ::1 yields 1 and a first byte of 0xff contributes 255 shifted left by 120.
        for (byte b : bytes){
            shift -= 8; 
            range.address = range.address.add(BigInteger.valueOf(b & 255).shiftLeft(shift));
        }
        treeSet.add(range);
    }

    /**
     * Works on a PriorityQueue copy so the stored set is not changed; prefixes are polled in the
     * order IpPrefix's comparison gives, each is checked against the next one, survivors gather in
     * a new TreeSet, and only those flagged trusted are returned.
     */
    public Vector collectRanges(){
        PriorityQueue priorityQueue = new PriorityQueue((TreeSet)this.target);
        TreeSet treeSet = new TreeSet();
        IpPrefix current = (IpPrefix)priorityQueue.poll();
        if(current != null){
            IpPrefix range = null, next;
            do{
                boolean included = current.trusted;
                IpPrefix halves[];
                next = (IpPrefix)priorityQueue.poll();
                if(next != null){
                    boolean nextIncluded = next.trusted; 
                    int nextPrefix = next.prefixLength;
                    // A result other than -1 means current's broadcast address is at or past
                    // next's network address, so the two overlap; otherwise current stands alone
                    // and goes into the result.
                    if(current.getBroadcastAddress().compareTo(next.getNetworkAddress()) != -1){
                        // Taken when the networks differ or current is the wider prefix; with
                        // different inclusion, current is split, its lower half becomes current,
                        // and the upper half and next are requeued, only next when the upper half
                        // already has next's length; continue skips the assignment below, so the
                        // loop retests with the new current.
                        if(!current.getNetworkAddress().equals(next.getNetworkAddress()) || current.prefixLength < nextPrefix){
                            if(included != nextIncluded){
                                halves = current.split();
                                if(halves[1].prefixLength == nextPrefix){
                                    priorityQueue.add(next);
                                }
                                else{
                                    priorityQueue.add(halves[1]);
                                    priorityQueue.add(next);
                                }
                                current = halves[0];
                                continue;
                            }
                            // Same inclusion: the next range is dropped and the current one kept.
                            continue;
                        } else{
                            // Same network and current at least as narrow as next: with different
                            // inclusion, next is split and its halves are requeued unless already
                            // queued, the lower half skipped when it ends where current ends, and
                            // current is kept; with equal inclusion, control falls through and
                            // next replaces current, so current is not recorded.
                            if(included != nextIncluded){
                                halves = next.split();
                                if(!priorityQueue.contains(halves[1])){
                                    priorityQueue.add(halves[1]); 
                                }
                                if(!halves[0].getBroadcastAddress().equals(current.getBroadcastAddress()) && !priorityQueue.contains(halves[0])){
                                    priorityQueue.add(halves[0]);
                                }
                                continue;
                            }
                        }
                    } else{
                        treeSet.add(current);
                    }
                }
                else
                    treeSet.add(current);
                // range stays null, so the loop ends once the queue is exhausted and next comes
                // back null.
                current = next;
            } while(current != range);
        }
        Vector ranges = new Vector();
        for(Object obj : treeSet){
            current = (IpPrefix)obj;
            if(current.trusted)
                ranges.add(current);
        }
        return ranges;
    }

    @Override
    public void onSwitchToggled(ShSwitchView toggle, boolean isChecked) {
        // The target must be the log screen; the toggle state goes to its isOpen flag and is saved
        // as IS_OPEN_SDK_LOG with apply(), which writes asynchronously, and both preference steps
        // are skipped while AppUtils.preferencesEditor is null.
        Object obj = this.target;
        ((LogActivity)obj).isOpen = isChecked;
        SharedPreferences.Editor preferencesEditor = AppUtils.preferencesEditor;
        if(preferencesEditor != null)
            preferencesEditor.putBoolean("IS_OPEN_SDK_LOG", isChecked);
        preferencesEditor = AppUtils.preferencesEditor;
        if(preferencesEditor != null)
            preferencesEditor.apply();
    }

    public void refreshPortalPager() {
        // Rebuilds the adapter pages, then compares the new count with the stored pageCount: when
        // pages were added it moves to the last one, e.g. pageCount 2 and count 3 select index 2,
        // and otherwise it re-reports the current page to the listener.
        PortalList portalList= (PortalList) this.target;
        portalList.portalPagerAdapter.updatePages();
        portalList.portalPagerAdapter.notifyDataSetChanged();
        int count = portalList.portalPagerAdapter.items.size();
        if(portalList.pageCount < count){
            portalList.binding.viewPager.setCurrentItem(count - 1);
            portalList.pageSelectedListener.onPageSelected(count - 1);
        } else{
            portalList.pageSelectedListener.onPageSelected(portalList.binding.viewPager.getCurrentItem());
        }
        // Updated only after the comparison above, which needs the previous count.
        portalList.pageCount = count;
        PortalListViewModel listModel = portalList.listModel;
        // The view model is visible only with two or more pages, and the property change
        // notification lets bound views refresh.
        listModel.visible = count > 1;
        listModel.notifyPropertyChanged(64);

    }

}
