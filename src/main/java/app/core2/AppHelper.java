/*
 * Serves as a multi-role helper whose three untyped slots, first, second and third, hold different
 * objects depending on which constructor built it. The role is recorded in type. The roles are app
 * lookup by label or package (Context plus parallel label and package lists), styled-attribute
 * access (Context plus TypedArray, built through obtain), AES/CBC encryption (IV, key, cipher),
 * and a list-plus-map holder. Further roles are a VPN pairing of handler and nested helper, and
 * download bookkeeping against a DatabaseHelper in second. Methods cast the slots to the type
 * their role expects, so each method only works on an instance built for that role. The static
 * encrypt and decrypt build a fresh cipher instance per call and exchange ciphertext as lowercase
 * hex.
 */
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
import net.zenlevik.mobilenow.R;

import app.applist.NativeApp;
import app.applist.NotifyRunnable;
import app.applist.RdpHostSession;
import app.auth.VPNSdkData;
import app.colors.TypedRecord;
import app.core.AppUtils;
import app.dispatch.TaskRunner;
import app.vpn.EngineSession;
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
import download.cache.DownloadManager;
import download.cache.StorageManager;

public final class AppHelper {

	public static AppHelper instance = null;
	public static final int DEFAULT_MODE = 0;
	public static AppHelper fallbackInstance;
	public static AppHelper cachedInstance;

	/**
	 * The three slots hold role-dependent objects. first holds a Context, an IV spec or a pending
	 * list. second holds labels, a TypedArray, a Timer, a DatabaseHelper or a key. third holds
	 * package names, a RuleContext, a Cipher or a TypedValue. A method used on an instance built
	 * for another role fails with ClassCastException or NullPointerException.
	 */
	public Object first;
	public Object second;
	public Object third;

	/**
	 * Role code set by each constructor: 10 for Context, 2 for styled attributes, 13 for the
	 * cipher, 14 for VPN, or any value passed in. Only toString reads it.
	 */
	public final int type;

	/**
	 * Sets only the role code and leaves every slot null.
	 */
	public AppHelper(int i, boolean unusedFlag) {
		this.type = i;
	}

	/**
	 * Relies on second (labels) and third (package names) being parallel lists, as
	 * loadInstalledApps fills them. A case-insensitive label match wins and returns the package at
	 * the same index. Otherwise a case-insensitive package match returns the stored spelling, and
	 * "" means neither matched. For example, with labels ["Mail"] and packages ["com.x.mail"],
	 * findPackage("MAIL", null) returns "com.x.mail", and findPackage(null, "COM.X.MAIL") returns
	 * "com.x.mail".
	 */
	public String findPackage(String appLabel, String defPackage) {
		ArrayList packageNames = (ArrayList) third;
		ArrayList appLabels = (ArrayList) second;
		if (!(appLabel == null || appLabel.isEmpty())) {
			for (int i = 0; i < appLabels.size(); i++) {
				if (((String) appLabels.get(i)).toLowerCase().equals(appLabel.toLowerCase())) {
					return (String) packageNames.get(i);
				}
			}
		}
		if (!(defPackage == null || defPackage.isEmpty())) {
			for (Object next : packageNames) {
				String installedPackage = (String) next;
				if (installedPackage.toLowerCase().equals(defPackage.toLowerCase())) {
					return installedPackage;
				}
			}
		}
		return "";
	}

	public void installApk(NativeApp nativeApp) {
		Context context = (Context) this.first;
		Uri uri = nativeApp.uri;
		// Converts the file path into a content URI under the app's FileProvider authority, so the
		// installer can read the file without direct file access.
		Uri contentUri = FileProvider.getUriForFile(context, "net.zenlevik.mobilenow.fileprovider", new File(uri.getPath()));
		Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
		intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
		intent.setFlags(268435457);
		// NEW_TASK is needed because the Context may not be an Activity, and the read grant lets
		// the installer open the content URI.
		context.startActivity(intent);
	}

	public boolean hasPendingNotify(long downloadId) {
		// Locks on this, the same monitor that the synchronized download methods use, so reads do
		// not interleave with their deletes.
		synchronized (this) {
			SQLiteDatabase readableDatabase = ((DatabaseHelper) this.second).getReadableDatabase();
			Cursor cursor = null;
			boolean found;
			try {
				cursor = readableDatabase.rawQuery("select * from downloadings where download_id=" + downloadId + " and need_notify=1", null);
				// True when at least one downloadings row with this id has need_notify=1. The
				// cursor is closed on both the normal path and the exception path.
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
		// Cancels and purges the verification timer, then clears the slot so a repeated call skips
		// this step.
		if (timer != null) {
			timer.cancel();
			((Timer) this.second).purge();
			this.second = null;
		}
		VPNSdkData sdkState = VpnState.vpnSdkData;
		if (sdkState == null) {
			Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
			throw null;
		} else if (sdkState.mStatus != 0) {
			Thread thread = EngineSession.stopThread;
			if (thread != null) {
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				EngineSession.stopThread = null;
			}
			Thread thread2 = EngineSession.connectThread;
			if (thread2 != null) {
				thread2.interrupt();
				try {
					thread2.join();
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				EngineSession.connectThread = null;
			}
			EngineSession.stopThread = new Thread(new VpnStatusTask(1));
			EngineSession.stopThread.start();
		}
		// Runs whether or not the VPN was running.
		ArrayMobileApp.putStoredString("is_start_from_web", "false");
	}

	/**
	 * After recycling, the TypedArray in second must not be read by getColorStateList, getDrawable
	 * or the cached getters.
	 */
	public void recycleAttributes() {
		((TypedArray) second).recycle();
	}

	/**
	 * Appends to the ArrayLists already in second and third, which must exist beforehand. Each
	 * package adds one label and one name at the same index, and calling twice duplicates every
	 * entry.
	 */
	public void loadInstalledApps() {
		Context context = (Context) this.first;
		List installedPackages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = (PackageInfo) installedPackages.get(i);
			String appLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			((ArrayList) this.second).add(appLabel);
			((ArrayList) this.third).add(packageInfo.packageName);
		}
	}

	public void setPackageList(String packageList) {
		// A value with no comma replaces second with the whole string. For example, "a" gives
		// second = "a", and "" gives second = "".
		if (packageList.indexOf(",") == -1) {
			this.second = packageList;
			return;
		}
		if (this.third == null) {
			this.third = new ArrayList();
		}
		// StringTokenizer skips empty tokens, so "a,b,,c" appends a, b and c to the list in third,
		// which is created on first use.
		StringTokenizer stringTokenizer = new StringTokenizer(packageList, ",");
		while (stringTokenizer.hasMoreTokens()) {
			((ArrayList) this.third).add(stringTokenizer.nextToken());
		}
	}

	public void launchApp(String appTitle, String appPackage, String launchParams, String fallbackUrl) {
		Context context = (Context) this.first;
		// Resolves the target package. "default_browser" uses the fixed browser search, and
		// anything else uses the label or package lookup.
		String launchPackage = "default_browser".equalsIgnoreCase(appTitle) ? getBrowserPackage() : findPackage(appTitle, appPackage);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(launchPackage);
		// No launch intent means the app is not installed. Nothing happens when no Activity is
		// current, because every fallback needs one.
		if (intent == null) {
			Activity currentActivity = ArrayMobileApp.getCurrentActivity();
			if (currentActivity != null) {
				// With neither a title nor a URL there is nothing to name or open, so only the
				// TaskRunner task is posted.
				if (appTitle == null && fallbackUrl == null) {
					currentActivity.runOnUiThread(new TaskRunner(26, currentActivity));
					return;
				}
				if (fallbackUrl == null || fallbackUrl.length() == 0) {
					fallbackUrl = "https://play.google.com/store/search?q=" + appTitle;
				} else {
					String lowerUrl = fallbackUrl.toLowerCase();
					if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
						fallbackUrl = "http://".concat(fallbackUrl);
					}
				}
				AppAlertDialogBuilder appDialog = new AppAlertDialogBuilder(currentActivity);
				appDialog.setTitle(R.string.tip_title);
				String notFoundText = String.format(context.getString(R.string.app_not_installed), new Object[]{appTitle}).toString();
				DialogViewModel dialogViewModel = appDialog.viewModel;
				dialogViewModel.message = notFoundText;
				dialogViewModel.notifyPropertyChanged(41);
				appDialog.setPositiveButton(R.string.ok, new DialogClickHandler(currentActivity, fallbackUrl));
				// Posted with runOnUiThread so the dialog is shown on the UI thread whatever
				// thread called launchApp.
				currentActivity.runOnUiThread(new NotifyRunnable(appDialog, 1));
			}
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Launch parameters change the launch intent. Without them the app is started plainly.
			if (!(launchParams == null || launchParams.isEmpty())) {
				String emptyText = "";
				String packageText = "intent.getPackage()==" + intent.getPackage();
				if (AppUtils.loggingEnabled) {
					if (packageText == null) {
						packageText = "";
					}
					Log.d("mylog", packageText);
				}
				// For the RDP client, the parameters are passed as the VIEW URI unchanged, with no
				// http prefix. A missing handler is only logged.
				if (RdpHostSession.rdpPackage.equals(intent.getPackage())) {
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", "Set Data to Open MS RD");
					}
					String rdpParamText = "para=".concat(launchParams);
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", rdpParamText == null ? "" : rdpParamText);
					}
					Intent rdpIntent = new Intent("android.intent.action.VIEW");
					rdpIntent.setData(Uri.parse(launchParams));
					rdpIntent.setPackage(intent.getPackage());
					rdpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(rdpIntent);
					} catch (ActivityNotFoundException e) {
						String errorText = "No activity can handle RDP URI" + e;
						if (AppUtils.loggingEnabled) {
							Log.d("mylog", errorText != null ? errorText : emptyText);
						}
					}
				} else {
					String labelText = "label==" + appTitle;
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", labelText == null ? "" : labelText);
					}
					// The default browser always gets a VIEW action; other apps only when the parameter looks like a URL
					boolean isUrl = "default_browser".equalsIgnoreCase(appTitle);
					if (!isUrl && !AppUtils.isBlank(launchParams)) {
						// Accepts an optional scheme from the listed set, then a dotted IPv4-like
						// host or a domain with a 2–6 letter top-level part. An optional port of
						// up to four digits and an optional path may follow, and the input is
						// lowercased first. For example, "example.com/path" matches and "hello
						// world" does not.
						Matcher matcher = Pattern.compile("^((https|http|ftp|rtsp|mms)?://)?(([0-9]{1,3}\\.){3}[0-9]{1,3}|([0-9a-z_!~*'()-]+\\.)*([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\.[a-z]{2,6})(:[0-9]{1,4})?((/?)|(/[0-9a-z_!~*'().;?:@&=+$,%#-]+)+/?)$").matcher(launchParams.toLowerCase(Locale.getDefault()));
						try {
							isUrl = matcher.matches();
						} catch (Exception e) {
							// treated as not a URL
						}
					}
					// The match only decides the VIEW action. The data URI below is set in every
					// case.
					if (isUrl) {
						String actionText = "setAction==".concat(launchParams);
						if (AppUtils.loggingEnabled) {
							Log.d("mylog", actionText == null ? "" : actionText);
						}
						intent.setAction("android.intent.action.VIEW");
					}
					String paramText = "para==".concat(launchParams);
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", paramText == null ? "" : paramText);
					}
					if (!launchParams.toLowerCase().startsWith("http://") && !launchParams.toLowerCase().startsWith("https://")) {
						if (AppUtils.loggingEnabled) {
							Log.d("mylog", "HTTP_PREFIX==http://");
						}
						launchParams = "http://".concat(launchParams);
					}
					intent.setData(Uri.parse(launchParams));
					String dataText = "para==" + launchParams;
					if (AppUtils.loggingEnabled) {
						Log.d("mylog", dataText != null ? dataText : emptyText);
					}
					context.startActivity(intent);
				}
			} else {
				context.startActivity(intent);
			}
		}
	}

	public void verifyClient(String rulesXml, boolean beforeLogin) {
		// Does nothing for empty rules. Device facts are gathered only on the first call and
		// cached in third, so later calls reuse the network, SSID and time-of-day values captured
		// then.
		Log.d("h", (beforeLogin ? "Before login" : "After login").concat("Clientverification start\n"));
		Context context = (Context) this.first;
		if (rulesXml.length() != 0) {
			if (this.third == null) {
				TypedRecord deviceInfo = new TypedRecord(29, false);
				HashMap params = new HashMap();
				deviceInfo.params = params;
				deviceInfo.context = context;
				params.put("ostype", "Android");
				String release = Build.VERSION.RELEASE;
				StringTokenizer stringTokenizer = new StringTokenizer(release, ".");
				StringBuilder osVersion = new StringBuilder();
				osVersion.append("Android");
				int i = 0;
				// Keeps at most two dot-separated parts, with a dot only after the first. "10.0.1"
				// gives "Android10.0", while "13" gives "Android13." with a trailing dot.
				while (stringTokenizer.hasMoreTokens() && i != 2) {
					osVersion.append(stringTokenizer.nextToken());
					if (i != 1) {
						osVersion.append(".");
					}
					i++;
				}
				params.put("osver", osVersion.toString());
				// Uses 24-hour hours and minutes in the default time zone, so 14:05 becomes
				// "1405".
				params.put("timeofday", new SimpleDateFormat("HHmm").format(new Date()));
				NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
				String networkType;
				if (activeNetworkInfo != null) {
					int networkKind = activeNetworkInfo.getType();
					if (networkKind == ConnectivityManager.TYPE_WIFI) {
						networkType = "WiFi";
					} else if (networkKind == ConnectivityManager.TYPE_MOBILE) {
						networkType = "Cell";
					} else if (networkKind == ConnectivityManager.TYPE_WIMAX) {
						networkType = "Wimax";
					} else {
						networkType = "unknown";
					}
				} else {
					networkType = "unknown";
				}
				params.put("networktype", networkType);
				WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
				String ssid = "unknown";
				if (wifiManager != null) {
					ssid = wifiManager.getConnectionInfo().getSSID();
					// The platform reports SSIDs in double quotes. They are stripped, so
					// "\"Office\"" becomes "Office".
					if (!AppUtils.isBlank(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
						ssid = ssid.substring(1, ssid.length() - 1);
					}
				}
				params.put("wifissid", ssid);
				params.put("devidstate", AppUtils.hostAddress);
				params.put("manufacturer", Build.MANUFACTURER);
				// Root detection: any single positive check marks the device as jailbroken
				boolean jailbroken = true;
				String buildTags = Build.TAGS;
				// test-keys in the build tags leaves jailbroken true without running any other
				// check. Otherwise each group of checks below runs only while nothing has been
				// found.
				if (buildTags == null || !buildTags.contains("test-keys")) {
					ArrayList probeCommands = new ArrayList();
					probeCommands.add(new String[]{"/system/xbin/which", "su"});
					probeCommands.add(new String[]{"busybox", "df"});
					Iterator commandIterator = probeCommands.iterator();
					boolean found = false;
					while (commandIterator.hasNext() && !found) {
						String[] command = (String[]) commandIterator.next();
						ArrayList output = new ArrayList();
						Process exec;
						try {
							// A command that cannot be started is skipped. Any output line counts
							// as a hit, because "which su" prints a path only when su is on the
							// PATH.
							exec = Runtime.getRuntime().exec(command);
						} catch (Exception e) {
							continue;
						}
						new BufferedWriter(new OutputStreamWriter(exec.getOutputStream()));
						BufferedReader reader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
						try {
							String readLine;
							while ((readLine = reader.readLine()) != null) {
								output.add(readLine);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						exec.destroy();
						found = !output.isEmpty();
					}
					if (!found) {
						ArrayList packages = new ArrayList();
						packages.add("eu.chainfire.supersu");
						packages.add("com.noshufou.android.su");
						packages.add("com.thirdparty.superuser");
						packages.add("com.koushikdutta.superuser");
						packages.add("com.zachspong.temprootremovejb");
						packages.add("com.ramdroid.appquarantine");
						Iterator packageIterator = packages.iterator();
						while (packageIterator.hasNext() && !found) {
							String packageName = (String) packageIterator.next();
							PackageManager packageManager = context.getPackageManager();
							try {
								// getPackageInfo throws NameNotFoundException for packages that
								// are not installed, so reaching the next line means the package
								// is present.
								packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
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
						Iterator fileIterator = files.iterator();
						while (fileIterator.hasNext() && !found) {
							found = new File((String) fileIterator.next()).exists();
						}
					}
					if (!found) {
						ArrayList readable = new ArrayList();
						readable.add("/data");
						Iterator readableIterator = readable.iterator();
						while (readableIterator.hasNext() && !found) {
							// Readable /data or any writable listed system path counts as a hit,
							// since normal apps are denied both.
							found = new File((String) readableIterator.next()).canRead();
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
						Iterator writableIterator = writable.iterator();
						while (writableIterator.hasNext() && !found) {
							found = new File((String) writableIterator.next()).canWrite();
						}
					}
					if (!found) {
						ArrayList keywords = new ArrayList();
						keywords.add("chainfire");
						Iterator keywordIterator = keywords.iterator();
						while (keywordIterator.hasNext() && !found) {
							String keyword = (String) keywordIterator.next();
							String[] pmCommand = {"pm", "list", "packages"};
							ArrayList pmOutput = new ArrayList();
							Process pmProcess = null;
							try {
								pmProcess = Runtime.getRuntime().exec(pmCommand);
							} catch (Exception e) {
								// no pm command: no package list to search
							}
							if (pmProcess != null) {
								new BufferedWriter(new OutputStreamWriter(pmProcess.getOutputStream()));
								BufferedReader pmReader = new BufferedReader(new InputStreamReader(pmProcess.getInputStream()));
								try {
									String pmLine;
									while ((pmLine = pmReader.readLine()) != null) {
										pmOutput.add(pmLine);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								pmProcess.destroy();
							}
							Iterator pmLineIterator = pmOutput.iterator();
							while (pmLineIterator.hasNext() && !found) {
								// Searches the "pm list packages" output for the keyword as a
								// substring of any line.
								found = ((String) pmLineIterator.next()).contains(keyword);
							}
						}
					}
					if (!found) {
						ArrayList activityChecks = new ArrayList();
						activityChecks.add(new String[]{"com.android.settings", "cyanogenmod.superuser"});
						Iterator activityCheckIterator = activityChecks.iterator();
						while (activityCheckIterator.hasNext() && !found) {
							String[] activityCheck = (String[]) activityCheckIterator.next();
							PackageManager checkManager = context.getPackageManager();
							PackageInfo packageInfo;
							try {
								packageInfo = checkManager.getPackageInfo(activityCheck[0], PackageManager.GET_ACTIVITIES);
							} catch (Exception lookupError) {
								lookupError.printStackTrace();
								packageInfo = null;
							}
							if (packageInfo == null) {
								continue;
							}
							ActivityInfo[] activityInfos = packageInfo.activities;
							for (int activityIndex = 0; activityIndex < packageInfo.activities.length; activityIndex++) {
								// Matches when any activity name of the settings package contains
								// the given fragment.
								if (activityInfos[activityIndex].name.contains(activityCheck[1])) {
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
				Context deviceContext = (Context) deviceInfo.context;
				KeyguardManager keyguardManager = (KeyguardManager) deviceContext.getSystemService("keyguard");
				// "On" when the device has a PIN, pattern or password.
				String passcodeState = keyguardManager.isDeviceSecure() ? "On" : "Off";
				((HashMap) deviceInfo.params).put("passcodeon", passcodeState);
				// The setting defaults to 0 when absent, which gives "false".
				String nonMarketApps = Settings.Secure.getInt(deviceContext.getContentResolver(), "install_non_market_apps", 0) > 0 ? "true" : "false";
				((HashMap) deviceInfo.params).put("nonsignedapps", nonMarketApps);
				Context appsContext = (Context) deviceInfo.context;
				ArrayList installedApps = new ArrayList();
				List installedPackages = appsContext.getPackageManager().getInstalledPackages(0);
				for (int index = 0; index < installedPackages.size(); index++) {
					PackageInfo installedInfo = (PackageInfo) installedPackages.get(index);
					InstalledApp installedApp = new InstalledApp();
					installedApp.name = "";
					installedApp.name = installedInfo.applicationInfo.loadLabel(appsContext.getPackageManager()).toString();
					installedApps.add(installedApp);
				}
				// Stored statically, so the app list is shared by every RuleContext, not just this
				// one.
				RuleContext.installedApps = installedApps;
				this.third = ruleContext;
			}
			((RuleContext) this.third).flags = !beforeLogin ? 2 : 1;
			ByteArrayInputStream rulesStream = new ByteArrayInputStream(rulesXml.getBytes());
			String logTag = "h";
			try {
				RuleDocument ruleDocument = new RuleDocument(rulesStream);
				// Every rule set of this document gets the same session object in its timer field.
				VerificationSession verificationSession = new VerificationSession(this, (RuleContext) this.third, context, StorageManager.instance);
				Iterator ruleIterator = ruleDocument.rules.iterator();
				while (ruleIterator.hasNext()) {
					((RuleSet) ruleIterator.next()).timer = verificationSession;
				}
				// Bit 2 of the evaluation result means failure. For example, a result of 3 gives 3
				// & 2 = 2 and stops the connection, while a result of 1 continues.
				if ((ruleDocument.evaluate((RuleContext) this.third, StorageManager.instance, context) & 2) != 0) {
					stopConnection();
					Log.d(logTag, "Clientverification failed \n");
				}
			} catch (Exception crashError) {
				StringBuilder crashMessage = new StringBuilder();
				crashMessage.append("Clientverification crash, the message is ");
				crashMessage.append(crashError.getMessage());
				crashMessage.append(" \n");
				Log.d(logTag, crashMessage.toString());
			}
			try {
				rulesStream.close();
			} catch (IOException closeError) {
				System.err.println(closeError.getMessage());
			}
		}
	}

	public byte[] decryptBytes(String hex) throws Exception {
		byte[] bytes;
		Cipher cipher = (Cipher) this.third;
		if (hex == null || hex.length() == 0) {
			throw new Exception("Empty string");
		}
		try {
			// Re-initialised on every call with the same key and IV, so one cipher can serve
			// alternating encrypt and decrypt calls.
			cipher.init(Cipher.DECRYPT_MODE, (SecretKeySpec) second, (IvParameterSpec) first);
			if (hex.length() < 2) {
				bytes = null;
			} else {
				// Two hex digits make one byte, and an odd trailing digit is dropped by the
				// integer division. For example, "0aff" gives {0x0a, 0xff}. A non-hex digit raises
				// NumberFormatException, which is rethrown with a "[decrypt]" prefix.
				byte[] encrypted = new byte[(hex.length() / 2)];
				for (int i = 0; i < encrypted.length; i++) {
					int offset = i * 2;
					encrypted[i] = (byte) Integer.parseInt(hex.substring(offset, offset + 2), 16);
				}
				bytes = encrypted;
			}
			return cipher.doFinal(bytes);
		} catch (Exception e) {
			throw new Exception("[decrypt] " + e.getMessage());
		}
	}

	/**
	 * Removes every local download row for the app through a bound parameter. Failures are only
	 * logged.
	 */
	public synchronized void deleteAppDownload(String appId) {
		try {
			((DatabaseHelper) this.second).getWritableDatabase().execSQL("delete from downloadings where app_id = ?", new Object[]{String.valueOf(appId)});
		} catch (Exception e) {
			Log.e("AppStoreManager", "deleteAppStoreDownload " + e.getMessage());
		}
	}

	public synchronized void deleteDownload(long downloadId) {
		try {
			((DatabaseHelper) this.second).getWritableDatabase().execSQL("delete from downloadings where download_id = " + downloadId);
			DownloadManager.instance.remove(downloadId);
		} catch (Exception e) {
			Log.e("AppStoreManager", "deleteDownload " + e.getMessage());
		}
	}

	public byte[] encryptBytes(String plainText) throws Exception {
		Cipher cipher = (Cipher) this.third;
		if (plainText == null || plainText.length() == 0) {
			throw new Exception("Empty string");
		}
		try {
			cipher.init(Cipher.ENCRYPT_MODE, (SecretKeySpec) second, (IvParameterSpec) first);
			// Encrypts the UTF-8 bytes of the text. Padding and cipher errors are rethrown with an
			// "[encrypt]" prefix.
			return cipher.doFinal(plainText.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}
	}

	public ColorStateList getColorStateList(int i) {
		TypedArray typedArray = (TypedArray) this.second;
		// Resolves a referenced resource through AppCompatResources first and falls back to the
		// TypedArray's own value. That fallback is used for inline colors, missing attributes, or
		// an unresolvable id.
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
		String chromePackage = "com.android.chrome";
		// Takes the first of four fixed browser packages that has a launch intent. Otherwise it
		// falls back to an app labelled or packaged exactly "browser", case-insensitively, and
		// returns "" when there is none.
		if (context.getPackageManager().getLaunchIntentForPackage("com.android.browser") != null) {
			return "com.android.browser";
		} else if (context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.sbrowser") != null) {
			return "com.sec.android.app.sbrowser";
		} else if (context.getPackageManager().getLaunchIntentForPackage(chromePackage) != null) {
			return chromePackage;
		} else if (context.getPackageManager().getLaunchIntentForPackage("com.google.android.browser") != null) {
			return "com.google.android.browser";
		} else {
			return findPackage("browser", "browser");
		}
	}

	/**
	 * Same resolution order as getColorStateList, with the TypedArray drawable as the fallback.
	 */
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
		// Returns null both when no package matches and when the package manager does not know the
		// package.
		String iconPackage = "default_browser".equalsIgnoreCase(appName) ? getBrowserPackage() : findPackage(appName, defPackage);
		if (!iconPackage.isEmpty()) {
			try {
				drawable = ((Context) this.first).getPackageManager().getApplicationIcon(iconPackage);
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
		// Every role uses the default Object text.
		switch (this.type) {
			default:
				return super.toString();
		}
	}

	/**
	 * Unlike getDrawable, there is no TypedArray fallback, so inline or missing values give null.
	 */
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

	public Typeface getCachedTypeface(int i, int fontStyle, ResourcesCompat.FontCallback fontCallback) {
		// A zero resource id means the attribute does not reference a font, so null is returned.
		int resourceId = ((TypedArray) this.second).getResourceId(i, 0);
		if (resourceId == 0) {
			return null;
		}
		// A single TypedValue is created once and reused by later font lookups on this instance.
		if (this.third == null) {
			this.third = new TypedValue();
		}
		Context context = (Context) this.first;
		TypedValue typedValue = (TypedValue) this.third;
		// A restricted Context cannot load resources, so null is returned.
		if (!context.isRestricted()) {
			return ResourcesCompat.getFont(context, resourceId, typedValue, fontStyle, fontCallback);
		}
		return null;
	}

	public List getSnapshot() {
		// The emptiness check is made without the lock. The copy is made under the list's own
		// monitor, so the caller gets an independent list while writers that lock it are held off.
		if (((ArrayList) this.first).isEmpty()) {
			return Collections.EMPTY_LIST;
		}
		ArrayList pendingList = (ArrayList) this.first;
		synchronized (pendingList) {
			return new ArrayList((ArrayList) this.first);
		}
	}

	public synchronized Uri getDownloadUri(String appname) {
		// Takes the first local row for the app and then asks the download provider for that
		// download's hint and status.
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
			String[] columns = {"hint", "status"};
			cursor = contentResolver.query(contentUri, columns, "_id=?", new String[]{String.valueOf(i)}, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int downloadStatus = cursor.getInt(cursor.getColumnIndex("status"));
			// Only a 2xx status counts as finished. For example, 200 continues and 404 returns
			// null.
			if (!(200 <= downloadStatus && downloadStatus < 300)) {
				return null;
			}
			String string = cursor.getString(cursor.getColumnIndex("hint"));
			if (string == null || string.length() <= 0) {
				return null;
			}
			parse = Uri.parse(string);
			// A completed download whose file is gone is removed from the download manager and the
			// local table, and null is returned. The nested deleteAppDownload call re-enters this
			// monitor, which Java allows.
			if (!new File(parse.getPath()).exists()) {
				DownloadManager.instance.remove(i);
				deleteAppDownload(appname);
				return null;
			}
		} finally {
			// Both cursors are closed on every return path, including the early nulls inside the
			// try.
			rawQuery.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return parse;
	}

	/**
	 * Inverse of findPackage. A label match returns the stored label's spelling, and a package
	 * match returns the label at the same index. "" means no match.
	 */
	public String findPackageByLabel(String label, String packageName) {
		ArrayList packageNames = (ArrayList) third;
		ArrayList appLabels = (ArrayList) second;
		if (!(label == null || label.isEmpty())) {
			for (Object next : appLabels) {
				String installedLabel = (String) next;
				if (installedLabel.toLowerCase().equals(label.toLowerCase())) {
					return installedLabel;
				}
			}
		}
		if (!(packageName == null || packageName.isEmpty())) {
			for (int i = 0; i < packageNames.size(); i++) {
				String installedPackage = (String) packageNames.get(i);
				if (installedPackage.toLowerCase().equals(packageName.toLowerCase())) {
					return (String) appLabels.get(i);
				}
			}
		}
		return "";
	}

	/**
	 * Role 10: Context only. The label and package lists in second and third are not created here.
	 */
	public AppHelper(Context context) {
		this.type = 10;
		this.first = context;
	}

	public AppHelper(int i) {
		this.type = i;
		switch (i) {
			case 13:
				// Key and IV are fixed 16-byte ASCII strings, matching the AES-128 key size and
				// the CBC block size.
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
				// Any other role code gets an empty list in first, as getSnapshot expects, and an
				// empty map in second.
				this.first = new ArrayList();
				this.second = new HashMap();
				break;
		}
	}

	public AppHelper(ArrayMobileApp arrayMobileApp, RemoteCallbackList remoteCallbackList) {
		this.type = 14;
		// Throws at once when the callback list is null, before any slot is set.
		Intrinsics.checkNotNullParameter(remoteCallbackList, "mCallbacks");
		this.first = arrayMobileApp;
		this.second = new VpnEventHandler(arrayMobileApp, remoteCallbackList);
		// The nested helper uses the app object as its Context, giving this role the app-lookup
		// features as well.
		this.third = new AppHelper(arrayMobileApp);
	}

	public AppHelper(Context context, TypedArray typedArray) {
		this.type = 2;
		this.first = context;
		this.second = typedArray;
	}

	public static AppHelper obtain(Context context, AttributeSet attributeSet, int[] attrs, int i) {
		// Uses no default style resource. The caller should call recycleAttributes after reading
		// the values.
		return new AppHelper(context, context.obtainStyledAttributes(attributeSet, attrs, i, 0));
	}

	/**
	 * Writes each byte as two lowercase hex digits, padding bytes below 16 with a leading zero.
	 * For example, {0x0a, 0xff} gives "0aff". null gives null, and an empty array gives "".
	 */
	public static String toHex(byte[] byteArray) {
		String hex = "";
		if (byteArray == null) {
			return null;
		}
		for (byte b : byteArray) {
			if ((b & 255) < 16) {
				StringBuilder withZero = new StringBuilder();
				withZero.append(hex);
				withZero.append("0");
				hex = withZero.toString();
			}
			StringBuilder withDigits = new StringBuilder();
			withDigits.append(hex);
			withDigits.append(Integer.toHexString(b & 255));
			hex = withDigits.toString();
		}
		return hex;
	}

	public static String decrypt(String hex) {
		if (hex == null || hex.isEmpty()) {
			return "";
		}
		try {
			// Builds a new cipher instance per call. Any failure returns "", the same result as an
			// empty input.
			return new String(new AppHelper(13).decryptBytes(hex), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String encrypt(String plainText) {
		// plainText must not be null, because isEmpty is called outside the try. Encryption
		// failures return "".
		if (plainText.isEmpty()) {
			return plainText;
		}
		try {
			return toHex(new AppHelper(13).encryptBytes(plainText));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
