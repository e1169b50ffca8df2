package app.core2;

import J.U_2;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteCallbackList;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;

import androidx.appcompat.widget.J_2;
import androidx.appcompat.widget.r_2;
import androidx.core.content.FileProvider;
import androidx.fragment.app.G_2;
import androidx.fragment.app.H_2;
import androidx.fragment.app.K_2;
import androidx.fragment.app.q_2;
import androidx.lifecycle.I_2;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.t_2;
import androidx.recyclerview.widget.C_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.c0_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.TabTitleSource;
import net.zenlevik.mobilenow.browser.DialogClickHandler;
import net.zenlevik.mobilenow.browser.CertDialogController;

import app.applist.NativeApp;
import app.applist.NotifyRunnable;
import app.applist.RdpHostSession;
import app.auth.VPNSdkData;
import app.colors.DownloadCursorHelper;
import app.colors.FontResources;
import app.core.AppUtils;
import app.dispatch.TaskRunner;
import app.reflect.Logger2;
import app.res.FormatUtils;
import app.util.FileUtils;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;
import app.vpn.ui.AppDialog;
import app.vpn.ui.DialogViewModel;
import app.rules.RuleContext;
import app.rules.RuleInfo;
import app.rules.RuleSet;
import app.rules.RuleSet2;
import app.rules.VerificationSession;
import download.cache.DataUtils;
import download.cache.DownloadRegistry;
import download.cache.StorageManager;

public final class AppHelper implements F.a_2 {

	public static AppHelper instance = null;
	public static final int DEFAULT_MODE = 0;
	public static AppHelper fallbackInstance;
	public static AppHelper cachedInstance;

	public Object first;
	public Object second;
	public Object third;

	public final int type;

	public AppHelper(int i, boolean z) {
		this.type = i;
	}

	public AppHelper(LifecycleService service) {
		this.type = 5;
		this.first = new t_2(service);
		this.second = new Handler();
	}

	public int findChildOffset(int i) {
		int childCount;
		androidx.recyclerview.widget.b_2 bucket = (androidx.recyclerview.widget.b_2) second;
		if (i >= 0) {
			C_2 callback = (C_2) first;
			childCount = callback.a.getChildCount();
			int i2 = i;
			while (i2 < childCount) {
				int onesBefore = bucket.d(i2);
				int i3 = onesBefore - (i2 - (i));
				if (i3 == 0) {
					while (bucket.g(i2)) {
						i2++;
					}
					return i2;
				} else {
					i2 += i3;
				}
			}
		}
		return -1;
	}

	public String findPackage(String str, String defPackage) {
		ArrayList arrayList = (ArrayList) third;
		ArrayList arrayList2 = (ArrayList) second;
		if (!(str == null || str.isEmpty())) {
			for (int i = 0; i < arrayList2.size(); i++) {
				if (((String) arrayList2.get(i)).toLowerCase().equals(str.toLowerCase())) {
					return (String) arrayList.get(i);
				}
			}
		}
		if (!(defPackage == null || defPackage.isEmpty())) {
			for (Object next : arrayList) {
				String str3 = (String) next;
				if (str3.toLowerCase().equals(defPackage.toLowerCase())) {
					return str3;
				}
			}
		}
		return "";
	}

	public View getChildAt(int i) {
		return ((C_2) first).a.getChildAt(i);
	}

	public int getChildCount() {
		return ((C_2) first).a.getChildCount();
	}

	public void addHidden(View view) {
		((ArrayList) third).add(view);
		C_2 callback = (C_2) first;
		c0_2 holder = RecyclerView.I(view);
		if (holder != null) {
			View view2 = holder.a;
			RecyclerView recyclerView = callback.a;
			int pendingState = holder.q;
			if (pendingState != -1) {
				holder.p_3 = pendingState;
			} else {
				WeakHashMap weakHashMap = U_2.a;
				holder.p_3 = J.C_2.c(view2);
			}
			if (recyclerView.L()) {
				holder.q = 4;
				recyclerView.p0.add(holder);
				return;
			}
			WeakHashMap weakHashMap = U_2.a;
			J.C_2.s(view2, 4);
		}
	}

	public void installApk(NativeApp nativeApp) {
		Context context = (Context) this.first;
		Uri uri = nativeApp.uri;
		Uri contentUri = FileProvider.b(context, new File(uri.getPath()));
		Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
		intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
		intent.setFlags(268435457);
		context.startActivity(intent);
	}

	public void addActiveFragment(K_2 stateManager) {
		q_2 fragment = stateManager.c_2;
		String str = fragment.f_2;
		HashMap hashMap = (HashMap) this.second;
		if (hashMap.get(str) == null) {
			hashMap.put(fragment.f_2, stateManager);
			if (G_2.B(2)) {
				Log.v("FragmentManager", "Added fragment to active set " + fragment);
			}
		}
	}

	public void removeActiveFragment(K_2 stateManager) {
		q_2 fragment = stateManager.c_2;
		if (fragment.B_3) {
			((H_2) this.third).b(fragment);
		}
		if (((HashMap) this.second).put(fragment.f_2, null) != null && G_2.B(2)) {
			Log.v("FragmentManager", "Removed fragment from active set " + fragment);
		}
	}

	public boolean applyConstraints(int i, r.d_2 widget, s.c measurer) {
		s.b_2 measure = (s.b_2) this.second;
		int[] iArr = widget.p0;
		int[] iArr2 = widget.t;
		measure.a = iArr[0];
		measure.b = iArr[1];
		measure.c = widget.q();
		measure.d = widget.k();
		measure.i = false;
		measure.j = i;
		boolean horizontalMatch = measure.a == 3;
		boolean verticalMatch = measure.b == 3;
		boolean horizontalRatio = horizontalMatch && widget.W > 0.0f;
		boolean verticalRatio = verticalMatch && widget.W > 0.0f;
		if (horizontalRatio && iArr2[0] == 4) {
			measure.a = 1;
		}
		if (verticalRatio && iArr2[1] == 4) {
			measure.b = 1;
		}
		((androidx.constraintlayout.widget.b_2) measurer).b(widget, measure);
		widget.O(measure.e);
		widget.L(measure.f);
		widget.E = measure.h;
		widget.I(measure.g);
		measure.j = 0;
		return measure.i;
	}

	public boolean hasPendingNotify(long j) {
		synchronized (this) {
			SQLiteDatabase readableDatabase = ((DatabaseHelper) this.second).getReadableDatabase();
			Cursor cursor = null;
			boolean found;
			try {
				cursor = readableDatabase.rawQuery("select * from downloadings where download_id=" + j + " and need_notify=1", null);
				found = cursor != null && cursor.getCount() > 0;
			} catch (Throwable th) {
				if (cursor != null) {
					cursor.close();
				}
				throw th;
			}
			if (cursor != null) {
				cursor.close();
			}
			return found;
		}
	}

	public void stopConnection() {
		Log.i("h", "Connection will be stopped due to client verification rule");
		Timer timer = (Timer) this.second;
		if (timer != null) {
			timer.cancel();
			((Timer) this.second).purge();
			this.second = null;
		}
		VPNSdkData vPNSdkData = VpnState.sdkData;
		if (vPNSdkData == null) {
			Logger2.throwUninitialized("vpnSdkData");
			throw null;
		} else if (vPNSdkData.mStatus != 0) {
			Thread thread = android.support.v4.media.session.f.c_2;
			if (thread != null) {
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.support.v4.media.session.f.c_2 = null;
			}
			Thread thread2 = android.support.v4.media.session.f.a;
			if (thread2 != null) {
				thread2.interrupt();
				try {
					thread2.join();
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				android.support.v4.media.session.f.a = null;
			}
			android.support.v4.media.session.f.c_2 = new Thread(new VpnStatusTask(1));
			android.support.v4.media.session.f.c_2.start();
		}
		ArrayMobileApp.saveSetting("is_start_from_web", "false");
	}

	public void observeLifecycle(androidx.lifecycle.l_2 event) {
		I_2 pending = (I_2) this.third;
		if (pending != null) {
			pending.run();
		}
		I_2 dispatch = new I_2((t_2) this.first, event);
		this.third = dispatch;
		((Handler) this.second).postAtFrontOfQueue(dispatch);
	}

	public void recycleAttributes() {
		((TypedArray) second).recycle();
	}

	public void loadInstalledApps() {
		Context context = (Context) this.first;
		List installedPackages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = (PackageInfo) installedPackages.get(i);
			String charSequence = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			((ArrayList) this.second).add(charSequence);
			((ArrayList) this.third).add(packageInfo.packageName);
		}
	}

	public void setPackageList(String str) {
		if (str.indexOf(",") == -1) {
			this.second = str;
			return;
		}
		if (((ArrayList) this.third) == null) {
			this.third = new ArrayList();
		}
		StringTokenizer stringTokenizer = new StringTokenizer(str, ",");
		while (stringTokenizer.hasMoreTokens()) {
			((ArrayList) this.third).add(stringTokenizer.nextToken());
		}
	}

	public void applyLayoutSize(r.e_2 container, int i, int i2, int i3) {
		int i4 = container.b0;
		int i5 = container.c0;
		container.b0 = 0;
		container.c0 = 0;
		container.O(i2);
		container.L(i3);
		if (i4 < 0) {
			container.b0 = 0;
		} else {
			container.b0 = i4;
		}
		if (i5 < 0) {
			container.c0 = 0;
		} else {
			container.c0 = i5;
		}
		r.e_2 root = (r.e_2) this.third;
		root.t0 = i;
		root.U();
	}

	public void launchApp(String str, String str2, String str3, String str4) {
		Context context = (Context) this.first;
		String defApp = "default_browser".equalsIgnoreCase(str) ? getBrowserPackage() : findPackage(str, str2);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(defApp);
		if (intent == null) {
			Activity currentActivity = ArrayMobileApp.getCurrentActivity();
			if (currentActivity != null) {
				if (str == null && str4 == null) {
					currentActivity.runOnUiThread(new TaskRunner(26, currentActivity));
					return;
				}
				if (str4 == null || str4.length() == 0) {
					str4 = FileUtils.concat("https://play.google.com/store/search?q=", str);
				} else {
					String lowerCase = str4.toLowerCase();
					if (!lowerCase.startsWith("http://") && !lowerCase.startsWith("https://")) {
						str4 = "http://".concat(str4);
					}
				}
				AppDialog appDialog = new AppDialog(currentActivity);
				appDialog.setTitle(2131886377);
				String charSequence = String.format(context.getString(2131886146), new Object[]{str}).toString();
				DialogViewModel dialogViewModel = appDialog.viewModel;
				dialogViewModel.message = charSequence;
				dialogViewModel.setOptions(41);
				appDialog.setPositiveButton(2131886561, new DialogClickHandler(currentActivity, str4));
				currentActivity.runOnUiThread(new NotifyRunnable(appDialog, 1));
			}
		} else {
			intent.setFlags(268435456);
			if (!(str3 == null || str3.isEmpty())) {
				String str5 = "";
				String sb = "intent.getPackage()==" + intent.getPackage();
				if (AppUtils.loggingEnabled) {
					if (sb == null) {
						sb = "";
					}
					Log.d("mylog", sb);
				}
				if (RdpHostSession.rdpPackage.equals(intent.getPackage())) {
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", "Set Data to Open MS RD");
					}
					String sb3 = "para=".concat(str3);
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", sb3 == null ? "" : sb3);
					}
					Intent intent2 = new Intent("android.intent.action.VIEW");
					intent2.setData(Uri.parse(str3));
					intent2.setPackage(intent.getPackage());
					intent2.addFlags(268435456);
					try {
						context.startActivity(intent2);
					} catch (ActivityNotFoundException e) {
						String str6 = "No activity can handle RDP URI" + e;
						if (AppUtils.loggingEnabled) {
							Log.d("mylog", str6 != null ? str6 : str5);
						}
					}
				} else {
					String sb4 = FileUtils.concat("label==", str);
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", sb4 == null ? "" : sb4);
					}
					// The default browser always gets a VIEW action; other apps only when the parameter looks like a URL
					boolean z = "default_browser".equalsIgnoreCase(str);
					if (!z && !AppUtils.isBlank(str3)) {
						Matcher matcher = Pattern.compile("^((https|http|ftp|rtsp|mms)?://)?(([0-9]{1,3}\\.){3}[0-9]{1,3}|([0-9a-z_!~*'()-]+\\.)*([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\.[a-z]{2,6})(:[0-9]{1,4})?((/?)|(/[0-9a-z_!~*'().;?:@&=+$,%#-]+)+/?)$").matcher(str3.toLowerCase(Locale.getDefault()));
						try {
							z = matcher.matches();
						} catch (Exception e) {
							// treated as not a URL
						}
					}
					if (z) {
						String sb5 = "setAction==".concat(str3);
						if (AppUtils.loggingEnabled) {
							Log.d("mylog", sb5 == null ? "" : sb5);
						}
						intent.setAction("android.intent.action.VIEW");
					}
					String sb6 = "para==".concat(str3);
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", sb6 == null ? "" : sb6);
					}
					if (!str3.toLowerCase().startsWith("http://") && !str3.toLowerCase().startsWith("https://")) {
						if (AppUtils.loggingEnabled) {
							Log.d("mylog", "HTTP_PREFIX==http://");
						}
						str3 = "http://".concat(str3);
					}
					intent.setData(Uri.parse(str3));
					String sb7 = "para==" + str3;
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", sb7 != null ? sb7 : str5);
					}
					context.startActivity(intent);
				}
			}
		}
	}

	public void removeHidden(View view) {
		if (((ArrayList) third).remove(view)) {
			C_2 callback = (C_2) first;
			c0_2 holder = RecyclerView.I(view);
			if (holder != null) {
				RecyclerView recyclerView = callback.a;
				int i = holder.p_3;
				if (recyclerView.L()) {
					holder.q = i;
					recyclerView.p0.add(holder);
				} else {
					View view2 = holder.a;
					WeakHashMap weakHashMap = U_2.a;
					J.C_2.s(view2, i);
				}
				holder.p_3 = 0;
			}
		}
	}

	public void collectVisibleChildren(r.e_2 container) {
		ArrayList arrayList = (ArrayList) this.first;
		arrayList.clear();
		int size = container.q0.size();
		for (int i = 0; i < size; i++) {
			r.d_2 widget = (r.d_2) container.q0.get(i);
			int[] iArr = widget.p0;
			if (iArr[0] == 3 || iArr[1] == 3) {
				arrayList.add(widget);
			}
		}
		container.s0.a = true;
	}

	public void addFragment(q_2 fragment) {
		if (((ArrayList) this.first).contains(fragment)) {
			throw new IllegalStateException("Fragment already added: " + fragment);
		}
		ArrayList arrayList = (ArrayList) this.first;
		synchronized (arrayList) {
			((ArrayList) this.first).add(fragment);
		}
		fragment.l = true;
	}

	public void addChildView(int i, View view, boolean z) {
		C_2 callback = (C_2) this.first;
		RecyclerView recyclerView = callback.a;
		int childCount;
		if (i < 0) {
			childCount = recyclerView.getChildCount();
		} else {
			childCount = findChildOffset(i);
		}
		((androidx.recyclerview.widget.b_2) this.second).j(childCount, z);
		if (z) {
			addHidden(view);
		}
		recyclerView.addView(view, childCount);
		RecyclerView.I(view);
	}

	public void attachChildView(View view, int i, ViewGroup.LayoutParams layoutParams, boolean z) {
		C_2 callback = (C_2) this.first;
		RecyclerView recyclerView = callback.a;
		int childCount;
		if (i < 0) {
			childCount = recyclerView.getChildCount();
		} else {
			childCount = findChildOffset(i);
		}
		((androidx.recyclerview.widget.b_2) this.second).j(childCount, z);
		if (z) {
			addHidden(view);
		}
		c0_2 holder = RecyclerView.I(view);
		if (holder != null) {
			if (!holder.j() && !holder.o()) {
				throw new IllegalArgumentException("Called attach on a child which is not detached: " + holder + recyclerView.y());
			}
			holder.j &= ~0x100;
		}
		RecyclerView.b(recyclerView, view, childCount, layoutParams);
	}

	public void verifyClient(String str, boolean z) {
		Log.d("h", (z ? "Before login" : "After login").concat("Clientverification start\n"));
		Context context = (Context) this.first;
		if (str.length() != 0) {
			if (this.third == null) {
				DownloadCursorHelper deviceInfo = new DownloadCursorHelper(29, false);
				HashMap params = new HashMap();
				deviceInfo.params = params;
				deviceInfo.context = context;
				params.put("ostype", "Android");
				String str3 = Build.VERSION.RELEASE;
				StringTokenizer stringTokenizer = new StringTokenizer(str3, ".");
				StringBuilder sb2 = new StringBuilder();
				sb2.append("Android");
				int i = 0;
				while (stringTokenizer.hasMoreTokens() && i != 2) {
					sb2.append(stringTokenizer.nextToken());
					if (i != 1) {
						sb2.append(".");
					}
					i++;
				}
				params.put("osver", sb2.toString());
				params.put("timeofday", new SimpleDateFormat("HHmm").format(new Date()));
				NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
				String networkType;
				if (activeNetworkInfo != null) {
					int networkKind = activeNetworkInfo.getType();
					if (networkKind == 1) {
						networkType = "WiFi";
					} else if (networkKind == 0) {
						networkType = "Cell";
					} else if (networkKind == 6) {
						networkType = "Wimax";
					} else {
						networkType = "unknown";
					}
				} else {
					networkType = "unknown";
				}
				params.put("networktype", networkType);
				WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
				String str4 = "unknown";
				if (wifiManager != null) {
					str4 = wifiManager.getConnectionInfo().getSSID();
					if (!AppUtils.isBlank(str4) && str4.startsWith("\"") && str4.endsWith("\"")) {
						str4 = str4.substring(1, str4.length() - 1);
					}
				}
				params.put("wifissid", str4);
				params.put("devidstate", AppUtils.hostAddress);
				params.put("manufacturer", Build.MANUFACTURER);
				// Root detection: any single positive check marks the device as jailbroken
				boolean jailbroken = true;
				String str5 = Build.TAGS;
				if (str5 == null || !str5.contains("test-keys")) {
					ArrayList arrayList = new ArrayList();
					arrayList.add(new String[]{"/system/xbin/which", "su"});
					arrayList.add(new String[]{"busybox", "df"});
					Iterator it = arrayList.iterator();
					boolean found = false;
					while (it.hasNext() && !found) {
						String[] strArr = (String[]) it.next();
						ArrayList arrayList2 = new ArrayList();
						Process exec;
						try {
							exec = Runtime.getRuntime().exec(strArr);
						} catch (Exception e) {
							continue;
						}
						new BufferedWriter(new OutputStreamWriter(exec.getOutputStream()));
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
						try {
							String readLine;
							while ((readLine = bufferedReader.readLine()) != null) {
								arrayList2.add(readLine);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						found = true;
					}
					if (!found) {
						ArrayList packages = new ArrayList();
						packages.add("eu.chainfire.supersu");
						packages.add("com.noshufou.android.su");
						packages.add("com.thirdparty.superuser");
						packages.add("com.koushikdutta.superuser");
						packages.add("com.zachspong.temprootremovejb");
						packages.add("com.ramdroid.appquarantine");
						Iterator it1 = packages.iterator();
						while (it1.hasNext() && !found) {
							String packageName = (String) it1.next();
							PackageManager packageManager = context.getPackageManager();
							try {
								packageManager.getPackageInfo(packageName, 1);
								found = true;
							} catch (PackageManager.NameNotFoundException e) {
								// not installed
							}
						}
					}
					if (!found) {
						ArrayList files = new ArrayList();
						files.add("/system/app/Superuser.apk");
						files.add("/system/bin/su");
						files.add("/system/xbin/su");
						files.add("/sbin/su");
						files.add("/system/su");
						files.add("/system/bin/.ext/.su");
						files.add("/system/usr/we-need-root/su-backup");
						files.add("/system/xbin/mu");
						Iterator it2 = files.iterator();
						while (it2.hasNext() && !found) {
							found = new File((String) it2.next()).exists();
						}
					}
					if (!found) {
						ArrayList readable = new ArrayList();
						readable.add("/data");
						Iterator it3 = readable.iterator();
						while (it3.hasNext() && !found) {
							found = new File((String) it3.next()).canRead();
						}
					}
					if (!found) {
						ArrayList writable = new ArrayList();
						writable.add("/");
						writable.add("/data");
						writable.add("/system");
						writable.add("/system/bin");
						writable.add("/system/sbin");
						writable.add("/system/xbin");
						writable.add("/vendor/bin");
						writable.add("/sys");
						writable.add("/sbin");
						writable.add("/etc");
						writable.add("/proc");
						writable.add("/dev");
						Iterator it4 = writable.iterator();
						while (it4.hasNext() && !found) {
							found = new File((String) it4.next()).canWrite();
						}
					}
					if (!found) {
						ArrayList keywords = new ArrayList();
						keywords.add("chainfire");
						Iterator it5 = keywords.iterator();
						while (it5.hasNext() && !found) {
							String keyword = (String) it5.next();
							String[] strArr7 = {"pm", "list", "packages"};
							ArrayList arrayList3 = new ArrayList();
							Process exec2 = null;
							try {
								exec2 = Runtime.getRuntime().exec(strArr7);
							} catch (Exception e) {
								arrayList3 = null;
							}
							if (exec2 != null) {
								new BufferedWriter(new OutputStreamWriter(exec2.getOutputStream()));
								BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(exec2.getInputStream()));
								try {
									String readLine2;
									while ((readLine2 = bufferedReader2.readLine()) != null) {
										arrayList3.add(readLine2);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							Iterator it6 = arrayList3.iterator();
							while (it6.hasNext() && !found) {
								found = ((String) it6.next()).contains(keyword);
							}
						}
					}
					if (!found) {
						ArrayList arrayList4 = new ArrayList();
						arrayList4.add(new String[]{"com.android.settings", "cyanogenmod.superuser"});
						Iterator it7 = arrayList4.iterator();
						while (it7.hasNext() && !found) {
							String[] strArr8 = (String[]) it7.next();
							PackageManager packageManager2 = context.getPackageManager();
							PackageInfo packageInfo;
							try {
								packageInfo = packageManager2.getPackageInfo(strArr8[0], 1);
							} catch (Exception e12) {
								e12.printStackTrace();
								packageInfo = null;
							}
							if (packageInfo == null) {
								continue;
							}
							ActivityInfo[] activityInfoArr = packageInfo.activities;
							for (int i8 = 0; i8 < packageInfo.activities.length; i8++) {
								if (activityInfoArr[i8].name.contains(strArr8[1])) {
									found = true;
									break;
								}
							}
						}
					}
					jailbroken = found;
				}
				params.put("jailbroken", jailbroken ? "true" : "false");
				RuleContext ruleContext = new RuleContext();
				ruleContext.state = deviceInfo;
				Context context2 = (Context) deviceInfo.context;
				KeyguardManager keyguardManager = (KeyguardManager) context2.getSystemService("keyguard");
				String str10 = keyguardManager.isDeviceSecure() ? "On" : "Off";
				((HashMap) deviceInfo.params).put("passcodeon", str10);
				String str12 = Settings.Secure.getInt(context2.getContentResolver(), "install_non_market_apps", 0) > 0 ? "true" : "false";
				((HashMap) deviceInfo.params).put("nonsignedapps", str12);
				Context context3 = (Context) deviceInfo.context;
				ArrayList arrayList5 = new ArrayList();
				List installedPackages = context3.getPackageManager().getInstalledPackages(0);
				for (int i10 = 0; i10 < installedPackages.size(); i10++) {
					PackageInfo packageInfo2 = (PackageInfo) installedPackages.get(i10);
					RuleInfo ruleInfo = new RuleInfo();
					ruleInfo.name = "";
					ruleInfo.name = packageInfo2.applicationInfo.loadLabel(context3.getPackageManager()).toString();
					arrayList5.add(ruleInfo);
				}
				RuleContext.instances = arrayList5;
				this.third = ruleContext;
			}
			((RuleContext) this.third).flags = !z ? 2 : 1;
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(str.getBytes());
			String str13 = "h";
			try {
				RuleSet2 ruleSet2 = new RuleSet2(byteArrayInputStream);
				VerificationSession verificationSession = new VerificationSession(this, (RuleContext) this.third, context, StorageManager.current);
				Iterator it4 = ruleSet2.rules.iterator();
				while (it4.hasNext()) {
					((RuleSet) it4.next()).timer = verificationSession;
				}
				if ((ruleSet2.evaluate((RuleContext) this.third, StorageManager.current, context) & 2) != 0) {
					stopConnection();
					Log.d(str13, "Clientverification failed \n");
				}
			} catch (Exception e13) {
				StringBuilder sb3 = new StringBuilder();
				sb3.append("Clientverification crash, the message is ");
				sb3.append(e13.getMessage());
				sb3.append(" \n");
				Log.d(str13, sb3.toString());
			}
			try {
				byteArrayInputStream.close();
			} catch (IOException e14) {
				System.err.println(e14.getMessage());
			}
		}
	}

	public byte[] decryptBytes(String str) throws Exception {
		byte[] bytes;
		Cipher cipher = (Cipher) this.third;
		if (str == null || str.length() == 0) {
			throw new Exception("Empty string");
		}
		try {
			cipher.init(2, (SecretKeySpec) second, (IvParameterSpec) first);
			if (str.length() < 2) {
				bytes = null;
			} else {
				byte[] bArr = new byte[(str.length() / 2)];
				for (int i = 0; i < bArr.length; i++) {
					int i2 = i * 2;
					bArr[i] = (byte) Integer.parseInt(str.substring(i2, i2 + 2), 16);
				}
				bytes = bArr;
			}
			return cipher.doFinal(bytes);
		} catch (Exception e) {
			throw new Exception("[decrypt] " + e.getMessage());
		}
	}

	public synchronized void deleteAppDownload(String str) {
		try {
			((DatabaseHelper) this.second).getWritableDatabase().execSQL("delete from downloadings where app_id = ?", new Object[]{String.valueOf(str)});
		} catch (Exception e) {
			Log.e("AppStoreManager", "deleteAppStoreDownload " + e.getMessage());
		}
	}

	public synchronized void deleteDownload(long j) {
		try {
			((DatabaseHelper) this.second).getWritableDatabase().execSQL("delete from downloadings where download_id = " + j);
			DownloadRegistry.instance.remove(j);
		} catch (Exception e) {
			Log.e("AppStoreManager", "deleteDownload " + e.getMessage());
		}
	}

	public void detachChildAt(int i) {
		int findChildOffset = findChildOffset(i);
		((androidx.recyclerview.widget.b_2) this.second).l(findChildOffset);
		RecyclerView recyclerView = ((C_2) this.first).a;
		View childAt = recyclerView.getChildAt(findChildOffset);
		if (childAt != null) {
			c0_2 holder = RecyclerView.I(childAt);
			if (holder != null) {
				if (holder.j() && !holder.o()) {
					throw new IllegalArgumentException("called detach on an already detached child " + holder + recyclerView.y());
				}
				holder.a(256);
			}
		}
		RecyclerView.c(recyclerView, findChildOffset);
	}

	public byte[] encryptBytes(String str) throws Exception {
		Cipher cipher = (Cipher) this.third;
		if (str == null || str.length() == 0) {
			throw new Exception("Empty string");
		}
		try {
			cipher.init(1, (SecretKeySpec) second, (IvParameterSpec) first);
			return cipher.doFinal(str.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}
	}

	public q_2 findFragment(String str) {
		K_2 stateManager = (K_2) ((HashMap) this.second).get(str);
		if (stateManager != null) {
			return stateManager.c_2;
		}
		return null;
	}

	public q_2 findFragmentInHierarchy(String str) {
		for (K_2 stateManager : (Collection<K_2>) ((HashMap) this.second).values()) {
			if (stateManager != null) {
				q_2 fragment = stateManager.c_2;
				if (!str.equals(fragment.f_2)) {
					fragment = fragment.u.c_2.findFragmentInHierarchy(str);
				}
				if (fragment != null) {
					return fragment;
				}
			}
		}
		return null;
	}

	public ArrayList getActiveFragments() {
		ArrayList arrayList = new ArrayList();
		for (K_2 stateManager : (Collection<K_2>) ((HashMap) this.second).values()) {
			if (stateManager != null) {
				arrayList.add(stateManager);
			}
		}
		return arrayList;
	}

	public View getChildView(int i) {
		return ((C_2) this.first).a.getChildAt(findChildOffset(i));
	}

	public int getVisibleChildCount() {
		return ((C_2) this.first).a.getChildCount() - ((ArrayList) this.third).size();
	}

	@Override
	public void onCancel() {
		View view = (View) this.first;
		view.clearAnimation();
		((ViewGroup) this.second).endViewTransition(view);
		((androidx.fragment.app.g) this.third).d();
	}

	public ColorStateList getColorStateList(int i) {
		TypedArray typedArray = (TypedArray) this.second;
		if (typedArray.hasValue(i)) {
			int resourceId = typedArray.getResourceId(i, 0);
			if (resourceId != 0) {
				ColorStateList colorStateList = z.e_2.c((Context) this.first, resourceId);
				if (colorStateList != null) {
					return colorStateList;
				}
			}
		}
		return typedArray.getColorStateList(i);
	}

	public String getBrowserPackage() {
		Context context = (Context) this.first;
		String str = "com.android.chrome";
		if (context.getPackageManager().getLaunchIntentForPackage("com.android.browser") != null) {
			return "com.android.browser";
		} else if (context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.sbrowser") != null) {
			return "com.sec.android.app.sbrowser";
		} else if (context.getPackageManager().getLaunchIntentForPackage(str) != null) {
			return str;
		} else if (context.getPackageManager().getLaunchIntentForPackage("com.google.android.browser") != null) {
			return "com.google.android.browser";
		} else {
			return findPackage("browser", "browser");
		}
	}

	public Drawable getDrawable(int i) {
		TypedArray typedArray = (TypedArray) this.second;
		if (typedArray.hasValue(i)) {
			int resourceId = typedArray.getResourceId(i, 0);
			if (resourceId != 0) {
				return FormatUtils.getDrawable((Context) this.first, resourceId);
			}
		}
		return typedArray.getDrawable(i);
	}

	public Drawable getAppIcon(String appName, String defPackage) {
		Drawable drawable;
		String str = "default_browser".equalsIgnoreCase(appName) ? getBrowserPackage() : findPackage(appName, defPackage);
		if (!str.isEmpty()) {
			try {
				drawable = ((Context) this.first).getPackageManager().getApplicationIcon(str);
			} catch (PackageManager.NameNotFoundException e) {
				Log.i("InstalledApps", "getDrawable" + e.getMessage());
				drawable = null;
			}
			return drawable;
		}
		return null;
	}

	@Override
	public String toString() {
		switch (this.type) {
			case 6:
				return ((androidx.recyclerview.widget.b_2) this.second).toString() + ", hidden list:" + ((ArrayList) this.third).size();
			default:
				return super.toString();
		}
	}

	public Drawable getCachedDrawable(int i) {
		if (((TypedArray) this.second).hasValue(i)) {
			int resourceId = ((TypedArray) this.second).getResourceId(i, 0);
			if (resourceId != 0) {
				r_2 drawableManager = r_2.a();
				Context context = (Context) this.first;
				synchronized (drawableManager) {
					return drawableManager.a.d(context, resourceId, true);
				}
			}
		}
		return null;
	}

	public Typeface getCachedTypeface(int i, int i2, J_2 fontCallback) {
		int resourceId = ((TypedArray) this.second).getResourceId(i, 0);
		if (resourceId == 0) {
			return null;
		}
		if (((TypedValue) this.third) == null) {
			this.third = new TypedValue();
		}
		Context context = (Context) this.first;
		TypedValue typedValue = (TypedValue) this.third;
		ThreadLocal threadLocal = FontResources.typedValueCache;
		if (!context.isRestricted()) {
			return FontResources.loadFont(context, resourceId, typedValue, i2, fontCallback, true, false);
		}
		return null;
	}

	public List getSnapshot() {
		if (((ArrayList) this.first).isEmpty()) {
			return Collections.EMPTY_LIST;
		}
		ArrayList arrayList = (ArrayList) this.first;
		synchronized (arrayList) {
			return new ArrayList((ArrayList) this.first);
		}
	}

	public synchronized Uri getDownloadUri(String appname) {
		Cursor rawQuery = ((DatabaseHelper) this.second).getReadableDatabase().rawQuery("select * from downloadings where app_id = ?", new String[]{String.valueOf(appname)});
		if (rawQuery == null) {
			return null;
		}
		Uri parse;
		try {
			if (!rawQuery.moveToFirst()) {
				return null;
			}
			int i = rawQuery.getInt(rawQuery.getColumnIndex("download_id"));
			ContentResolver contentResolver = ((Context) this.first).getContentResolver();
			Uri contentUri = DataUtils.contentUri;
			String[] strArr = {"hint", "status"};
			Cursor cursor = contentResolver.query(contentUri, strArr, "_id=?", new String[]{String.valueOf(i)}, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int i2 = cursor.getInt(cursor.getColumnIndex("status"));
			if (!(200 <= i2 && i2 < 300)) {
				return null;
			}
			String string = cursor.getString(cursor.getColumnIndex("hint"));
			if (string == null || string.length() <= 0) {
				return null;
			}
			parse = Uri.parse(string);
			if (!new File(parse.getPath()).exists()) {
				DownloadRegistry.instance.remove((long) i);
				deleteAppDownload(appname);
				return null;
			}
		} finally {
			rawQuery.close();
		}
		return parse;
	}

	public String findPackageByLabel(String label, String packageName) {
		ArrayList arrayList = (ArrayList) third;
		ArrayList arrayList2 = (ArrayList) second;
		if (!(label == null || label.isEmpty())) {
			for (Object next : arrayList2) {
				String str3 = (String) next;
				if (str3.toLowerCase().equals(label.toLowerCase())) {
					return str3;
				}
			}
		}
		if (!(packageName == null || packageName.isEmpty())) {
			for (int i = 0; i < arrayList.size(); i++) {
				String str = (String) arrayList.get(i);
				if (str.toLowerCase().equals(packageName.toLowerCase())) {
					return (String) arrayList2.get(i);
				}
			}
		}
		return "";
	}

	public AppHelper(Context context) {
		this.type = 10;
		this.first = context;
	}

	public AppHelper(int i) {
		this.type = i;
		switch (i) {
			case 13:
				this.first = new IvParameterSpec("IV_PLACEHOLDER00".getBytes());
				this.second = new SecretKeySpec("KEY_PLACEHOLDER0".getBytes(), "AES");
				try {
					this.third = Cipher.getInstance("AES/CBC/PKCS5Padding");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e2) {
					e2.printStackTrace();
				}
				break;
			default:
				this.first = new ArrayList();
				this.second = new HashMap();
				break;
		}
	}

	public AppHelper(ArrayMobileApp arrayMobileApp, RemoteCallbackList remoteCallbackList) {
		this.type = 14;
		Logger2.checkNotNull("mCallbacks", remoteCallbackList);
		this.first = arrayMobileApp;
		this.second = new DelayedInstallRunnable(arrayMobileApp, remoteCallbackList);
		this.third = new AppHelper(arrayMobileApp);
	}

	public AppHelper(C_2 callback) {
		this.type = 6;
		this.first = callback;
		this.second = new androidx.recyclerview.widget.b_2(0);
		this.third = new ArrayList();
	}

	public AppHelper(Context context, TypedArray typedArray) {
		this.type = 2;
		this.first = context;
		this.second = typedArray;
	}

	public AppHelper(Context context, LocationManager locationManager) {
		this.type = 1;
		this.third = new androidx.appcompat.app.H_2();
		this.first = context;
		this.second = locationManager;
	}

	public AppHelper(r.e_2 container) {
		this.type = 9;
		this.first = new ArrayList();
		this.second = new s.b_2();
		this.third = container;
	}

	public AppHelper(CertDialogController certDialogController, HttpAuthHandler httpAuthHandler, TabTitleSource tabTitleSource) {
		this.type = 7;
		this.third = certDialogController;
		this.first = httpAuthHandler;
		this.second = tabTitleSource;
	}

	public AppHelper(View view, ViewGroup viewGroup, androidx.fragment.app.g animationCallback) {
		this.type = 3;
		this.first = view;
		this.second = viewGroup;
		this.third = animationCallback;
	}

	public static AppHelper obtain(Context context, AttributeSet attributeSet, int[] iArr, int i) {
		return new AppHelper(context, context.obtainStyledAttributes(attributeSet, iArr, i, 0));
	}

	public static String toHex(byte[] bArr) {
		String str = "";
		if (bArr == null) {
			return null;
		}
		for (byte b : bArr) {
			if ((b & 255) < 16) {
				StringBuilder sb = new StringBuilder();
				sb.append(str);
				sb.append("0");
				str = sb.toString();
			}
			StringBuilder sb2 = new StringBuilder();
			sb2.append(str);
			sb2.append(Integer.toHexString(b & 255));
			str = sb2.toString();
		}
		return str;
	}

	public static String decrypt(String str) {
		if (str == null || str.isEmpty()) {
			return "";
		}
		try {
			return new String(new AppHelper(13).decryptBytes(str), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String encrypt(String str) {
		if (str.isEmpty()) {
			return str;
		}
		try {
			return toHex(new AppHelper(13).encryptBytes(str));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
