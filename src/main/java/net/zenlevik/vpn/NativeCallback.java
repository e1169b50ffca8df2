/*
 * Declares the event and prompt callbacks that NativeLib.start2 receives as its last argument. The
 * int-returning methods report connection events, and the String-returning ones give an answer
 * back to their caller for prompts such as challenge, login and SMS.
 */
package net.zenlevik.vpn;

public interface NativeCallback {
	int onVpnBookmark(String bookmarks);

	String onVpnChallenge(String title, String prompt);

	String onVpnChangePassword(int reason);

	String onVpnClientSecurity(String policy, String details);

	int onVpnConfigRequest(String request);

	int onVpnConnectFailed(int error);

	int onVpnConnected();

	int onVpnConnecting();

	int onVpnCvGlobal(String data);

	int onVpnCvUser(String data);

	String onVpnDevReg(String request);

	int onVpnDisconnected(int error);

	int onVpnDisconnecting();

	int onVpnGetaccessmode(String mode);

	String onVpnLogin(String request);

	/**
	 * Receives a socket as an int.
	 */
	int onVpnProtect(int socket);

	int onVpnReconnecting();

	int onVpnResource(String resources);

	int onVpnSSO(String data);

	String onVpnSms(String prompt, String message);

	String onVpnSmx(String request);

	String onVpnSyferlockAuth(String request);

	String onVpnSyferlockLogin(String request);

	String onVpnVdiAuth();
}
