package app.core2;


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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteCallbackList;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.content.FileProvider;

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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.DialogClickHandler;

import app.applist.NativeApp;
import app.applist.NotifyRunnable;
import app.applist.RdpHostSession;
import app.auth.VPNSdkData;
import app.colors.DownloadCursorHelper;
import app.core.AppUtils;
import app.dispatch.TaskRunner;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;
import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.DialogViewModel;
import app.rules.RuleContext;
import app.rules.InstalledApp;
import app.rules.RuleSet;
import app.rules.RuleDocument;
import app.rules.VerificationSession;
import download.cache.DataUtils;
import download.cache.VpnDbSettings;
import download.cache.StorageManager;

public final class AppHelper {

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

	public void installApk(NativeApp nativeApp) {
		Context context = (Context) this.first;
		Uri uri = nativeApp.uri;
		Uri contentUri = FileProvider.getUriForFile(context, "net.zenlevik.mobilenow.fileprovider", new File(uri.getPath()));
		Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
		intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
		intent.setFlags(268435457);
		context.startActivity(intent);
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
		VPNSdkData vPNSdkData = VpnState.vpnSdkData;
		if (vPNSdkData == null) {
			Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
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
		ArrayMobileApp.putStoredString("is_start_from_web", "false");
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
					str4 = "https://play.google.com/store/search?q=" + str;
				} else {
					String lowerCase = str4.toLowerCase();
					if (!lowerCase.startsWith("http://") && !lowerCase.startsWith("https://")) {
						str4 = "http://".concat(str4);
					}
				}
				AppAlertDialogBuilder appDialog = new AppAlertDialogBuilder(currentActivity);
				appDialog.setTitle(2131886377);
				String charSequence = String.format(context.getString(2131886146), new Object[]{str}).toString();
				DialogViewModel dialogViewModel = appDialog.viewModel;
				dialogViewModel.message = charSequence;
				dialogViewModel.notifyPropertyChanged(41);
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
					String sb4 = "label==" + str;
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
			} else {
				context.startActivity(intent);
			}
		}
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
						exec.destroy();
						found = !arrayList2.isEmpty();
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
								// no pm command: no package list to search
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
								exec2.destroy();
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
					InstalledApp ruleInfo = new InstalledApp();
					ruleInfo.name = "";
					ruleInfo.name = packageInfo2.applicationInfo.loadLabel(context3.getPackageManager()).toString();
					arrayList5.add(ruleInfo);
				}
				RuleContext.installedApps = arrayList5;
				this.third = ruleContext;
			}
			((RuleContext) this.third).flags = !z ? 2 : 1;
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(str.getBytes());
			String str13 = "h";
			try {
				RuleDocument ruleSet2 = new RuleDocument(byteArrayInputStream);
				VerificationSession verificationSession = new VerificationSession(this, (RuleContext) this.third, context, StorageManager.instance);
				Iterator it4 = ruleSet2.rules.iterator();
				while (it4.hasNext()) {
					((RuleSet) it4.next()).timer = verificationSession;
				}
				if ((ruleSet2.evaluate((RuleContext) this.third, StorageManager.instance, context) & 2) != 0) {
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
			VpnDbSettings.instance.remove(j);
		} catch (Exception e) {
			Log.e("AppStoreManager", "deleteDownload " + e.getMessage());
		}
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

	public ColorStateList getColorStateList(int i) {
		TypedArray typedArray = (TypedArray) this.second;
		if (typedArray.hasValue(i)) {
			int resourceId = typedArray.getResourceId(i, 0);
			if (resourceId != 0) {
				ColorStateList colorStateList = AppCompatResources.getColorStateList((Context) this.first, resourceId);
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
				return AppCompatResources.getDrawable((Context) this.first, resourceId);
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
			default:
				return super.toString();
		}
	}

	public Drawable getCachedDrawable(int i) {
		if (((TypedArray) this.second).hasValue(i)) {
			int resourceId = ((TypedArray) this.second).getResourceId(i, 0);
			if (resourceId != 0) {
				Context context = (Context) this.first;
				return AppCompatResources.getDrawable(context, resourceId);
			}
		}
		return null;
	}

	public Typeface getCachedTypeface(int i, int i2, ResourcesCompat.FontCallback fontCallback) {
		int resourceId = ((TypedArray) this.second).getResourceId(i, 0);
		if (resourceId == 0) {
			return null;
		}
		if (((TypedValue) this.third) == null) {
			this.third = new TypedValue();
		}
		Context context = (Context) this.first;
		TypedValue typedValue = (TypedValue) this.third;
		if (!context.isRestricted()) {
			return ResourcesCompat.getFont(context, resourceId, typedValue, i2, fontCallback);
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
		Cursor cursor = null;
		try {
			if (!rawQuery.moveToFirst()) {
				return null;
			}
			int i = rawQuery.getInt(rawQuery.getColumnIndex("download_id"));
			ContentResolver contentResolver = ((Context) this.first).getContentResolver();
			Uri contentUri = DataUtils.contentUri;
			String[] strArr = {"hint", "status"};
			cursor = contentResolver.query(contentUri, strArr, "_id=?", new String[]{String.valueOf(i)}, null);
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
				VpnDbSettings.instance.remove((long) i);
				deleteAppDownload(appname);
				return null;
			}
		} finally {
			rawQuery.close();
			if (cursor != null) {
				cursor.close();
			}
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
		Intrinsics.checkNotNullParameter(remoteCallbackList, "mCallbacks");
		this.first = arrayMobileApp;
		this.second = new VpnEventHandler(arrayMobileApp, remoteCallbackList);
		this.third = new AppHelper(arrayMobileApp);
	}

	public AppHelper(Context context, TypedArray typedArray) {
		this.type = 2;
		this.first = context;
		this.second = typedArray;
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
