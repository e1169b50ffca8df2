package app.core;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.text.Charsets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;

public abstract class AppUtils {
	/**
	 * Application's shared preferences.
	 */
	public static SharedPreferences preferences;

	/**
	 * Shared preferences editor.
	 */
	public static SharedPreferences.Editor preferencesEditor;

	/**
	 * Application instance.
	 */
	public static ArrayMobileApp mobileApp;

	/**
	 * Asynchronous thread pool.
	 */
	public static ExecutorService executor;

	/**
	 * Log messages if {@code true}.
	 */
	public static boolean loggingEnabled = true;

	/**
	 * Host information prefix used by {@link #getHostInfo()}.
	 */
	public static String hostAddress;

	/**
	 * Used to encode to Base64 format.
	 */
    public static final byte[] base64Alphabet = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85,
            86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114,
            115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

	/**
	 * Wraps {@code newBase} according to the current locale.
	 */
	public static Context wrapContext(Context newBase) {
		Intrinsics.checkNotNullParameter(newBase, "newBase");
		String lang = null;
		if (preferences != null) {
			// The stored value is a short code. Any value other than CN, EN or JP, even an
			// unrecognized one, falls to the Traditional Chinese default.
			lang = preferences.getString("current_lanuage", "");
		}

		if (lang != null && (!lang.isEmpty())) {
			Locale locale = Locale.TRADITIONAL_CHINESE;
			switch (lang) {
				case "CN" -> locale = Locale.SIMPLIFIED_CHINESE;
				case "EN" -> locale = Locale.US;
				case "JP" -> locale = Locale.JAPANESE;
			}
			LocaleList localeList = new LocaleList(locale);

			Configuration conf = newBase.getResources().getConfiguration();
			conf.setLocales(localeList);

			Context res = newBase.createConfigurationContext(conf);
			Intrinsics.checkNotNullExpressionValue(res, "createConfigurationContext(...)");
			return res;
		} else {
			// With no preferences or no stored language, the context is returned as is.
			return newBase;
		}
	}

	/**
	 * Logs {@code msg} using the debug level.
	 */
	public static void debugLog(String msg) {
		if (loggingEnabled) {
			Log.d("mylog", msg != null ? msg : "");
		}
	}

	/**
	 * Encodes a {@code byte[]} with Base64 alphabet.
	 *
	 * @param buf the data to be encoded.
	 * @return Base64 encoded {@code buf}.
	 */
	@SuppressWarnings({"lossy-conversions"})
	public static String base64Encode(byte[] buf) {
		// The buffer is sized for at least 4 characters per started 3-byte group and is trimmed to
		// buflen on return. For example, 4 bytes give (4+2)*4/3 = 8 slots, and 8 characters are
		// written.
		byte[] bytesOut = new byte[(buf.length + 2) * 4 / 3];
		// end covers only whole 3-byte groups. The 1 or 2 leftover bytes are handled by the switch
		// below.
		int end = buf.length - buf.length % 3;
		int buflen = 0;
		int i;
		for (i = 0; i < end; i += 3) {
			bytesOut[buflen] = base64Alphabet[(buf[i] & 255) >> 2];
			bytesOut[buflen + 1] = base64Alphabet[(buf[i] & 3) << 4 | (buf[i + 1] & 255) >> 4];
			bytesOut[buflen + 2] = base64Alphabet[(buf[i + 1] & 15) << 2 | (buf[i + 2] & 255) >> 6];
			bytesOut[buflen + 3] = base64Alphabet[buf[i + 2] & 63];
			buflen += 4;
		}

		switch (buf.length % 3) {
			// One leftover byte gives two characters plus two padding characters.
			case 1:
				bytesOut[buflen] = base64Alphabet[(buf[i] & 255) >> 2];
				bytesOut[buflen + 1] = base64Alphabet[(buf[i] & 3) << 4];
				bytesOut[buflen + 2] = 61;
				bytesOut[buflen + 3] = 61;
				buflen += 4;
				break;
			// Two leftover bytes give three characters plus one padding character.
			case 2:
				bytesOut[buflen] = base64Alphabet[(buf[i] & 255) >> 2];
				bytesOut[buflen + 1] = base64Alphabet[(buf[i] & 3) << 4 | (buf[i + 1] & 255) >> 4];
				bytesOut[buflen + 2] = base64Alphabet[(buf[i + 1] & 15) << 2];
				bytesOut[buflen + 3] = 61;
				buflen += 4;
		}

		return new String(bytesOut, 0, buflen, Charsets.UTF_8);
	}

	/**
	 * Gets client id, creating and storing a new one if none is stored.
	 */
	public static String getClientId() {
		String clientid = "";
		if (preferences != null) {
			String s = preferences.getString("clientid", "");
			if (s != null) {
				clientid = s;
			}
		}

		// The id is generated once and then reused. If preferences or the editor is null, nothing
		// is stored, and every call returns a fresh id.
		if (clientid.length() == 0) {
			clientid = UUID.randomUUID().toString();
			Intrinsics.checkNotNullExpressionValue(clientid, "toString(...)");
			if (preferencesEditor != null) {
				preferencesEditor.putString("clientid", clientid);
			}

			if (preferencesEditor != null) {
				preferencesEditor.apply();
			}
		}

		return clientid;
	}

	/**
	 * Builds the client description with app version, OS version and device.
	 */
	public static String getUserAgent() {
		// Fields are joined by '@' and ostype is always 4. For example: mpversion=<app
		// version>@ostype=4@osversion=<release>@msmodel=<manufacturer>_<model>.
		String format = "mpversion=%s@ostype=4@osversion=%s@msmodel=%s";
		String device = Build.MANUFACTURER + "_" + Build.MODEL;
		String userAgent = String.format(format, getAppVersion(), Build.VERSION.RELEASE, device);
		return userAgent;
	}

	/**
	 * Gets the device model.
	 */
	public static String getDeviceModel() {
		String model = Build.MODEL;
		if (model == null || model.length() == 0) {
			model = "unknown";
		}
		return model;
	}

	/**
	 * Builds the host info string with the device model as hostname.
	 */
	public static String getHostInfo() {
		if (hostAddress != null) {
			// A fixed field is inserted only when hostAddress has no '|' yet. Otherwise
			// hostAddress is used as given.
			return StringsKt.indexOf(hostAddress, "|", 0, false) < 0 ? hostAddress + "|080058040000;|hostname=" + getDeviceModel() : hostAddress + ";|hostname=" + getDeviceModel();
		} else {
			return hostAddress + ";|hostname=" + getDeviceModel();
		}
	}

	/**
	 * Removes last segment of a string separated by colon character.
	 */
	public static String dropLastSegment(String colonSeparated) {
		// Splits on ':', drops trailing empty segments and rejoins all but the last. For example,
		// "a:b:c" gives "a:b", "a:b::" gives "a", "abc" stays "abc", ":::" stays ":::" and null
		// gives "".
		String shortened;
		if (colonSeparated != null) {
			Pattern compile = Pattern.compile(":");
			Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
			Matcher matcher = compile.matcher(colonSeparated);
			List list;
			if (!matcher.find()) {
				list = CollectionsKt.listOf(colonSeparated.toString());
			} else {
				ArrayList<String> arrayList = new ArrayList<>(10);
				int i = 0;
				do {
					String string = colonSeparated.subSequence(i, matcher.start()).toString();
					arrayList.add(string);
					i = matcher.end();
				} while (matcher.find());
				String string = colonSeparated.subSequence(i, colonSeparated.length()).toString();
				arrayList.add(string);
				list = arrayList;
			}

			// Drop trailing empty segments.
			Collection segments = CollectionsKt.emptyList();
			if (!list.isEmpty()) {
				ListIterator iterator = list.listIterator(list.size());
				while (iterator.hasPrevious()) {
					if (((String) iterator.previous()).length() != 0) {
						// After previous(), nextIndex() is the index of the last non-empty
						// segment, so adding 1 gives the number of segments to keep.
						segments = CollectionsKt.take(list, iterator.nextIndex() + 1);
						break;
					}
				}
			}

			String[] split = (String[]) segments.toArray(new String[0]);
			// With fewer than two segments there is nothing to drop, so the input is returned
			// unchanged.
			if (split.length < 2) shortened = colonSeparated;
			else {
				StringBuffer buffer = new StringBuffer();
				int length = split.length;
				for (int j = 0; j < length - 1; j++) {
					buffer.append(split[j]);
					if (j < length - 2) buffer.append(":");
				}
				String result = buffer.toString();
				Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
				shortened = result;
			}
		} else shortened = "";
		return shortened;
	}

	/**
	 * Gets the current app version.
	 * 
	 * @return empty when the application is not set or its package cannot be found.
	 */
	public static String getAppVersion() {
		try {
			if (mobileApp != null) {
				PackageManager pm = mobileApp.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(mobileApp.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				String version = packageInfo.versionName;
				Intrinsics.checkNotNullExpressionValue(version, "versionName");
				return version;
			} else {
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println(e);
			return "";
		}
	}

	/**
	 * Executes {@code command} asynchronously in a thread from thread pool.
	 */
	public static synchronized void execute(Runnable command) {
		// Without an executor, the command is dropped and only an error is logged.
		if (executor == null) {
			Log.e("ThreadPool", "ThreadPool has not been initialized");
		} else {
			executor.execute(command);
		}
	}

	/**
	 * Returns whether the specified {@code String} is empty or not.
	 *
	 * @param str the input {@code String}.
	 * @return true if the {@code String} is null, zero length or only spaces, tabs and line breaks.
	 */
	public static boolean isBlank(String str) {
		if (str != null && !"".equals(str)) {
			int strLen = str.length();

			for (int i = 0; i < strLen; ++i) {
				char c = str.charAt(i);
				// Only these four characters count as blank. Other whitespace, such as a form
				// feed, makes the string non-blank.
				if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
					return false;
				}
			}
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	public static void updateLocale(Context context) {
		String lang = null;
		if (preferences != null) {
			lang = preferences.getString("current_lanuage", "");
		}

		if (lang != null && lang.length() != 0) {
			Locale locale = Locale.TRADITIONAL_CHINESE;
			switch (lang) {
				case "CN" -> locale = Locale.SIMPLIFIED_CHINESE;
				case "EN" -> locale = Locale.US;
				case "JP" -> locale = Locale.JAPANESE;
			}

			Configuration conf = context.getResources().getConfiguration();
			DisplayMetrics currentAppDisplayMetrics = context.getResources().getDisplayMetrics();
			LocaleList localeList = new LocaleList(locale);
			conf.setLocales(localeList);
			context.getResources().updateConfiguration(conf, currentAppDisplayMetrics);
		}
	}
}
