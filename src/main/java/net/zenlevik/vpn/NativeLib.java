/*
 * Declares static JNI entry points into the native library loaded from the static initializer,
 * which runs the first time the class is used. The class holds only static members. start2 starts
 * a session from a long positional list of connection parameters plus a NativeCallback, and the
 * other methods query or control that session.
 */
package net.zenlevik.vpn;

/**
 * JNI binds each method by its package, class and method name, so renaming any of them breaks
 * linking to the library.
 */
public abstract class NativeLib {
	public static native int auditLog(int level, int type, String message);

	public static native int changePassword(int type, String password);

	public static native String[] getIfconfig();

	public static native int getResourceFlags();

	public static native int getServerIP();

	public static native String getServerIPv6();

	public static native int getServerType();

	public static native String getSessionCookie();

	public static native int[] getSocketsProtect();

	public static native String[] getSsoInfo(int index);

	public static native long[] getStats();

	public static native int getStatus();

	public static native boolean isMPFlagSet(long flag);

	public static native int logout();

	public static native int resolveHost(int requestId, String host);

	public static native byte[] sendDynamicAcl(byte[] data, int length);

	public static native int setAccessMode(String mode);

	public static native int setLogLevel(int module, int level);

	public static native int setValue(int key, String value);

	public static native int smsResend();

	/**
	 * Arguments are positional and must match the native signature in order and type;
	 * nativeCallback receives the session's events.
	 */
	public static native int start2(String host, int port, String user, String password, String certPath, String certPassword, String clientId, String deviceId, String deviceName, String osVersion, String appVersion, String language, String sessionId, String cookie, String proxyHost, String proxyUser, int timeout, boolean useIpv6, boolean compress, int mtu, int logLevel, int flags, int mode, int proxyPort, int[] sockets, String dnsServers, String routes, String domain, String extra, NativeCallback nativeCallback);

	public static native int stop();

	public static native int stop2(int reason);

	public static native int[] tcpProxyEntryCreate(String host, int port);

	public static native byte[] vsiteRequest(int method, String url);

	static {
		// If the library cannot be loaded, UnsatisfiedLinkError is thrown during class
		// initialization and no method here can be called.
		System.loadLibrary("vpn");
	}
}
