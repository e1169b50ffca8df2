/*
 * Turns a deep-link intent from another app into one action on the shared VPN state. parseIntent
 * reads the URI's host, port, path and query parameters into the AppIntentHandler singleton. It
 * then picks a numeric status from the path keyword and the current connection state. handleIntent
 * acts on that status: it starts a login, connects with a session, stops or logs out, reports
 * status back to the caller, or shows a toast. onCreate runs this only once the phone-state
 * permission is held, onNewIntent reruns it for later intents, and after handling an intent the
 * activity finishes itself.
 */
package net.zenlevik.mobilenow.portal;

import app.vpn.EngineSession;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;

import app.core.AppUtils;

import app.account.AccountInfo;

import app.auth.AuthRequestBuilder;
import app.auth.VPNSdkData;

import app.dispatch.TaskRunner;

import app.permission.PermissionHandler;

import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.AppIntentHandler;
import app.vpn.ui.SettingsRedirectListener;

import download.cache.StorageManager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;

public class IntentHandlerActivity extends BaseActivity
{

  /**
   * Built with this activity in the constructor and consulted in onCreate before any intent is
   * handled.
   */
  public final PermissionHandler                 permissionHelper;

  public IntentHandlerActivity()
  {
    super();
    permissionHelper = new PermissionHandler(this);
  }

  /**
   * Fills AppIntentHandler.instance from getIntent() and sets its status, which handleIntent reads
   * right after. Besides the handler fields it writes session, route and allowed-app values into
   * VpnState, and for a login it copies a client certificate file.
   */
  private void parseIntent()
  {
    Intent intent = getIntent();
    // Reset first so a status left from an earlier intent cannot be acted on again. Any path below
    // that sets nothing leaves 0, which has no case in handleIntent, so the activity just
    // finishes.
    AppIntentHandler.instance.status = 0;

    String scheme;
    Uri uri;
    if(intent != null)
    {
      uri = intent.getData();
      AppUtils.debugLog((new StringBuilder("otherApp data:")).append(uri).toString());
      if(uri != null)
      {
        String path;
        scheme = uri.getScheme();
        path = uri.getPath();
        // Only URIs with no path, a path under /motionproglobal, or the motionproplus scheme are
        // parsed; any other URI leaves status 0. A null path passes here but then fails the length
        // check below and yields status 5.
        if(path == null || path.startsWith("/motionproglobal") || "motionproplus".equals(scheme))
        {
          boolean isCurrentSession = false;
          AppIntentHandler.instance.host = uri.getHost();
          AppIntentHandler.instance.path = uri.getPath();
          // Both host and path must be non-empty; otherwise status 5 is set at the end of this
          // block.
          if(AppIntentHandler.instance.host != null && AppIntentHandler.instance.host.length() >= 1 && AppIntentHandler.instance.path != null && AppIntentHandler.instance.path.length() >= 1)
          {
            AppIntentHandler.instance.port = uri.getPort();
            if(AppIntentHandler.instance.port <= 0 || AppIntentHandler.instance.port > 65535)
            {
              Log.e("AppIntentHandler", (new StringBuilder("invalid port ")).append(AppIntentHandler.instance.port).append(" use 443 instead.").toString());
              AppIntentHandler.instance.port = 443;
            }
            // Records that the launch came from a motionproplus link; the logout case in
            // handleIntent sets this flag back to "false".
            if(uri.toString().startsWith("motionproplus://"))
              ArrayMobileApp.putStoredString("is_start_from_web", "true");
            // getQueryParameter already decodes its values, whereas host and path are only
            // URL-decoded further down.
            AppIntentHandler.instance.method = uri.getQueryParameter("method");
            AppIntentHandler.instance.username = uri.getQueryParameter("username");
            AppIntentHandler.instance.password = uri.getQueryParameter("password");
            String session = uri.getQueryParameter("session");
            AppIntentHandler.instance.session = session;
            String route = uri.getQueryParameter("route");
            AppIntentHandler.instance.pendingRoute = route;
            // The session and route reach the shared VPN state before the action is known, so they
            // are set even for stop, logout or status requests.
            VpnState.vpnSdkData.otherAppSession = AppIntentHandler.instance.session;
            vpn.sdk.VpnState.route = route;
            String showUiStr = uri.getQueryParameter("showui");
            // Lower-casing a literal leaves "true", so showUi is true only for exactly "true";
            // "TRUE" or a missing parameter gives false.
            String expected = "true".toLowerCase();
            AppIntentHandler.instance.showUi = expected.equals(showUiStr);
            String allowedStr = uri.getQueryParameter("allowedapps");
            String allowedMessage = "otherApp data allowedStr:" + allowedStr;
            if(AppUtils.loggingEnabled)
              Log.d("mylog", allowedMessage == null ? "" : allowedMessage);
            // An empty or missing list leaves the earlier array untouched. Otherwise each
            // comma-separated piece becomes one element, so "a,b" becomes {"a","b"}.
            if(!TextUtils.isEmpty(allowedStr))
            {
              String separator = ",";
              String[] allowedApps = allowedStr.split(separator);
              vpn.sdk.VpnState.dnsServers = allowedApps;
            }
            AppUtils.debugLog((new StringBuilder("otherApp data mMethod:")).append(AppIntentHandler.instance.method).toString());
            AppUtils.debugLog((new StringBuilder("otherApp data mUsername:")).append(AppIntentHandler.instance.username).toString());

            // Only whether a password is present is logged, never its value.
            AppUtils.debugLog((new StringBuilder("otherApp data mPassword:")).append(AppIntentHandler.instance.password != null ? "******" : null).toString());
            AppUtils.debugLog((new StringBuilder("otherApp data mSession:")).append(AppIntentHandler.instance.session).toString());
            AppUtils.debugLog((new StringBuilder("otherApp data mRoute:")).append(AppIntentHandler.instance.pendingRoute).toString());
            AppUtils.debugLog((new StringBuilder("otherApp data showUiStr:")).append(showUiStr).toString());
            try
            {
                String charset = "UTF-8";
                // The non-empty and port checks above ran on the raw host, while the comparisons
                // with the stored server below use the decoded host.
                AppIntentHandler.instance.host = URLDecoder.decode(AppIntentHandler.instance.host, charset);
                AppIntentHandler.instance.path = URLDecoder.decode(AppIntentHandler.instance.path, charset);
            }
            catch(UnsupportedEncodingException encodingError)
            {
              encodingError.printStackTrace();
            }
            // The connection state is read once here and every decision below compares against
            // this single raw value.
            int vpnMode = vpn.sdk.VpnState.getConnectionState();

            Log.d("AppIntentHandler", (new StringBuilder("setIntent ")).append(vpnMode).toString());

            // The keywords are plain substring tests, checked in order: login or startvpn first,
            // then stopvpn or logout, then status. A path holding keywords from two groups takes
            // the first group that matches.
            boolean isLogin = AppIntentHandler.instance.path.contains("login");
            boolean isStartVpn = AppIntentHandler.instance.path.contains("startvpn");
            boolean isLogout = AppIntentHandler.instance.path.contains("logout");
            boolean isStopVpn = AppIntentHandler.instance.path.contains("stopvpn");
            if(isLogin || isStartVpn)
            {
              // A request counts as the current session only when the username, decoded host and
              // port all match what the VPN state already holds.
              if(AppIntentHandler.instance.username != null && AppIntentHandler.instance.username.equals(VpnState.vpnSdkData.currentUserName) && AppIntentHandler.instance.host != null)
              {
                String serverUrl = vpn.sdk.VpnState.getServerUrl();
                int serverPort = vpn.sdk.VpnState.getPortalPort();
                if(AppIntentHandler.instance.host.equals(serverUrl) && serverPort == AppIntentHandler.instance.port)
                  isCurrentSession = true;
              }
              // In state 2 or 4, the current session gets status 4 and any other gets 1. State 1
              // gives 0 or 1 the same way, and state 3 gives 12. Only in other states do login (7)
              // and startvpn (10) go ahead.
              if(vpnMode == 2 || vpnMode == 4)
              {
                if(isCurrentSession)
                  AppIntentHandler.instance.status = 4;
                else
                  AppIntentHandler.instance.status = 1;
              }
              else if(vpnMode == 1)
              {
                if(isCurrentSession)
                  AppIntentHandler.instance.status = 0;
                else
                  AppIntentHandler.instance.status = 1;
              }
              else if(vpnMode == 3)
              {
                AppIntentHandler.instance.status = 12;
              }
              else if(isLogin)
              {
                // Copy the client certificate handed over by the caller into app storage
                Context context = AppIntentHandler.instance.context;
                // The certificate arrives as a content URI in an intent extra, while its password
                // is a query parameter of the data URI.
                Uri certificateUri = (Uri) intent.getParcelableExtra("certificateuri");
                if(certificateUri != null)
                {
                  AppIntentHandler.instance.certPassword = uri.getQueryParameter("certpass");
                  try
                  {
                    InputStream certInput = context.getContentResolver().openInputStream(certificateUri);
                    // Copied to client.p12 in the app's files directory; FileOutputStream
                    // truncates the file, so each login replaces the previous certificate.
                    String certificatePath = context.getFilesDir().getAbsolutePath() + "/client.p12";
                    File file = new File(certificatePath);
                    if(!file.exists())
                      file.createNewFile();
                    FileOutputStream certOutput = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    while(true)
                    {
                      int read = certInput.read(buffer);
                      // read returns -1 at end of stream; the loop also stops on a 0-byte read.
                      if(read <= 0)
                        break;
                      certOutput.write(buffer, 0, read);
                    }
                    certInput.close();
                    certOutput.close();
                    AppIntentHandler.instance.certPath = file.getAbsolutePath();
                  }
                  catch(FileNotFoundException notFound)
                  {
                    // On a copy failure the method returns before status 7 is set, so status stays
                    // 0 and no login starts.
                    notFound.printStackTrace();
                    return;
                  }
                  catch(IOException ioError)
                  {
                    ioError.printStackTrace();
                    return;
                  }
                }
                // Without a certificate extra the login still goes ahead; certPath is not assigned
                // in that case.
                AppIntentHandler.instance.status = 7;
              }
              else if(isStartVpn)
              {
                // A startvpn without a session leaves status 0, so nothing happens. With a
                // session, the portal and port are stored for case 10 to connect with.
                if(!AppUtils.isBlank(AppIntentHandler.instance.session))
                {
                  AppIntentHandler.instance.status = 10;
                  VpnState.vpnSdkData.currentPortal = AppIntentHandler.instance.host;
                  VpnState.vpnSdkData.currentPort = AppIntentHandler.instance.port;
                }
                else
                {
                  StorageManager.logDebug("AppIntentHandler", "Session is not found!");
                }
              }
            } else
            if(!isStopVpn && !isLogout)
            {
              // A path matching none of the keywords is only logged and keeps status 0.
              if(AppIntentHandler.instance.path.contains("status"))
              {
                AppIntentHandler.instance.status = 13;
              } else
              {
                String message = (new StringBuilder("Undefined action ")).append(AppIntentHandler.instance.path).toString();
                StorageManager.logDebug("AppIntentHandler", message);
              }
            }
            else
            {
              // For stop and logout, a connection in state 2, 1 or 4 to another server yields
              // status 1 and is left alone. States 3 and 0 yield 0; only otherwise is 3 (stopvpn)
              // or 2 (logout) chosen. For example, stopvpn for the same server in state 2 gives 3.
              boolean sameServer = false;
              if(AppIntentHandler.instance.host != null)
              {
                String serverUrl = vpn.sdk.VpnState.getServerUrl();
                int serverPort = vpn.sdk.VpnState.getPortalPort();
                sameServer = AppIntentHandler.instance.host.equals(serverUrl) && serverPort == AppIntentHandler.instance.port;
              }
              if(!sameServer && (vpnMode == 2 || vpnMode == 1 || vpnMode == 4))
                AppIntentHandler.instance.status = 1;
              else
              if(vpnMode == 3 || vpnMode == 0)
                AppIntentHandler.instance.status = 0;
              else
              if(isStopVpn)
                AppIntentHandler.instance.status = 3;
              else
              if(isLogout)
                AppIntentHandler.instance.status = 2;
            }
          } else
          {
            // Missing host or path: handleIntent then opens the main screen in state 2 or 4, and
            // the portal list otherwise.
            AppIntentHandler.instance.status = 5;
          }
        }
      } else
      {
        StringBuilder noDataMessage = new StringBuilder("No data found in the request!");
        StorageManager.logDebug("AppIntentHandler", noDataMessage.toString());
      }
    } else
    {
      StringBuilder noIntentMessage = new StringBuilder("No intent found in the request!");
      StorageManager.logDebug("AppIntentHandler", noIntentMessage.toString());
    }
  }

  /**
   * Brings MainActivity forward and returns true only in connection state 2 or 4. In any other
   * state it starts nothing and returns false, which case 5 uses to fall back to the portal list.
   */
  public final boolean launchMainIfConnected()
  {
    int mode = vpn.sdk.VpnState.getConnectionState();
    if(2 != mode && 4 != mode)
      return false;
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    return true;
  }

  /**
   * Parses the current intent, runs the branch for the resulting status, then finishes with no
   * transition animation. Statuses without a case, such as 0, only finish.
   */
  public final void handleIntent()
  {
    parseIntent();
    int status = AppIntentHandler.instance.status;

    Log.i("IntentHandlerActivity", (new StringBuilder("handleIntent : status = ")).append(status).toString());

    switch(status){
        case 3:
        {
          // Marks the stop as user-requested before any thread is touched.
          EngineSession.stoppedByUser = 1;
          VPNSdkData sdkdata = VpnState.vpnSdkData;
          // Teardown runs only when the SDK status is non-zero; otherwise only the flag above is
          // set.
          if(sdkdata.mStatus != 0)
          {
            // Stop the running VPN threads and start the disconnect task
            Thread statusThread = EngineSession.stopThread;
            // Each existing stop or connect thread is interrupted and joined before its static
            // reference is cleared, so the new stop task does not run alongside them. join blocks
            // this thread until they end.
            if(statusThread != null)
            {
              statusThread.interrupt();
              try
              {
                statusThread.join();
              }
              catch(InterruptedException interrupted)
              {
                interrupted.printStackTrace();
              }
              EngineSession.stopThread = null;
            }
            Thread workerThread = EngineSession.connectThread;
            if(workerThread != null)
            {
              workerThread.interrupt();
              try
              {
                workerThread.join();
              }
              catch(InterruptedException interrupted)
              {
                interrupted.printStackTrace();
              }
              EngineSession.connectThread = null;
            }
            // The new thread is stored in EngineSession.stopThread so a later stop or logout can
            // interrupt and join it the same way.
            VpnStatusTask stopTask = new VpnStatusTask(1);
            Thread stopThread = new Thread(stopTask);
            EngineSession.stopThread = stopThread;
            stopThread.start();
          }
          break;
        }
        case 7:
        {
          // Login from another app: builds an account with id "-1" and savePassword false, starts
          // authentication with the copied certificate, and preloads credentials only when both
          // username and password were given.
          AppIntentHandler handler = AppIntentHandler.instance;
          handler.active = true;
          VpnState.vpnSdkData.isStartVpnByOtherApp = true;
          String host = handler.host;
          String username = handler.username;
          AccountInfo account = new AccountInfo();
          account.accountId = "-1";
          account.port = 443;
          account.savePassword = false;
          account.portalName = host;
          account.address = host;
          account.userName = username;
          account.savePassword = false;
          // The final port is the URI port, already 443 if it was out of range, replacing the 443
          // set above; the string round trip leaves the value unchanged.
          account.port = Integer.parseInt(String.valueOf(handler.port));
          ArrayMobileApp app = vpn.sdk.VpnState.applicationContext;
          vpn.sdk.VpnState.startAuthFlow(account, handler.certPath, handler.certPassword, false, null);
          String loginName = handler.username;
          if(loginName != null && !loginName.equals(""))
          {
            VPNSdkData sdkdata = VpnState.vpnSdkData;
            sdkdata.currentUserName = handler.username;
            String password = handler.password;
            AuthRequestBuilder credentials;
            // An empty or missing password gives no credentials object, so only the username is
            // recorded.
            if(password != null && !password.equals(""))
            {
              credentials = new AuthRequestBuilder();
              credentials.username = handler.username;
              credentials.field1 = handler.password;
            } else
            {
              credentials = null;
            }
            if(credentials != null)
            {
              // The method parameter overrides the builder's method only when it is non-blank. The
              // same credentials object serves as both the login and the auth input.
              if(!AppUtils.isBlank(handler.method))
                credentials.method = handler.method;
              VPNSdkData currentData = VpnState.vpnSdkData;
              currentData.mLoginAuthInput = credentials;
              currentData.mAuthInput = credentials;
            }
          } else
          {
            // Without a username, the stored current user name is cleared to an empty string.
            VpnState.vpnSdkData.currentUserName = "";
          }
          Intent intent = new Intent(this, PortalList.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          break;
        }
        case 4:
          // Existing session: the main screen is shown only when showui=true and the state is 2 or
          // 4, while handleAction(2) runs either way.
          if(AppIntentHandler.instance.showUi)
            launchMainIfConnected();
          AppIntentHandler.instance.handleAction(2);
          break;
        case 5 :
          // Falls back to the portal list when launchMainIfConnected started nothing.
          if(!launchMainIfConnected()){
              Intent portalIntent = new Intent(this, PortalList.class);
              portalIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
              portalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
              portalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(portalIntent);
          }
          break;
        case 10 :
        {
          // Connects to the portal and port stored during parsing with the caller's session,
          // passing two empty strings alongside it.
          AppIntentHandler.instance.connecting = true;
          AppIntentHandler.instance.active = true;
          VPNSdkData sdkdata = VpnState.vpnSdkData;
          sdkdata.isStartVpnByOtherApp = true;
          sdkdata.isStartVpnByOtherAppSession = true;
          VpnState.connectGateway(sdkdata.currentPortal,
                  sdkdata.currentPort, "", "",
                  AppIntentHandler.instance.session,
                  false);
          break;
        }
        case 2:
        {
          // Logout repeats the stop sequence of case 3 but sets mUserLogout instead of
          // stoppedByUser.
          Log.d("IntentHandlerActivity", "logoutMotionPro");
          VPNSdkData sdkdata = VpnState.vpnSdkData;
          sdkdata.mUserLogout = true;
          if(sdkdata.mStatus != 0)
          {
            // Stop the running VPN threads and start the disconnect task
            Thread statusThread = EngineSession.stopThread;
            if(statusThread != null)
            {
              statusThread.interrupt();
              try
              {
                statusThread.join();
              }
              catch(InterruptedException interrupted)
              {
                interrupted.printStackTrace();
              }
              EngineSession.stopThread = null;
            }
            Thread workerThread = EngineSession.connectThread;
            if(workerThread != null)
            {
              workerThread.interrupt();
              try
              {
                workerThread.join();
              }
              catch(InterruptedException interrupted)
              {
                interrupted.printStackTrace();
              }
              EngineSession.connectThread = null;
            }
            VpnStatusTask stopTask = new VpnStatusTask(1);
            Thread stopThread = new Thread(stopTask);
            EngineSession.stopThread = stopThread;
            stopThread.start();
          }
          // Cleared whether or not a connection was torn down.
          ArrayMobileApp.putStoredString("is_start_from_web", "false");
          break;
        }
        case 13 :
          // Hands the connection state and AppUtils.hostAddress to a caller that started this
          // activity for a result; setResult runs before finish so the caller receives it.
          Intent resultIntent = new Intent();
          int vpnStatus = vpn.sdk.VpnState.getConnectionState();
          resultIntent.putExtra("VPN_STATUS", vpnStatus);
          resultIntent.putExtra("MP_DEVICEID", AppUtils.hostAddress);
          setResult(RESULT_OK, resultIntent);
          break;
        case 12 :
          // Reached when a login or startvpn arrives in connection state 3.
          Context context = AppIntentHandler.instance.context;
          int messageId = R.string.disconnecting_try_later;
          String message = context.getString(messageId);
          int duration = 0;
          Toast.makeText(context, message, duration).show();
          break;
        case 1 :
          // The toast names the server of the existing session; nothing else is done for the
          // request.
          String otherSessionMessage = String.format(getString(R.string.another_session_active), vpn.sdk.VpnState.getServerUrl());
          Toast.makeText(AppIntentHandler.instance.context, otherSessionMessage, Toast.LENGTH_SHORT).show();
      }


    finish();
    overridePendingTransition(0, 0);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("IntentHandlerActivity", "onCreate");
    // Without the phone-state permission, only a non-cancelable dialog is shown and the intent is
    // not handled. Its two listeners differ only by the 1 or 0 passed in.
    if (!permissionHelper.hasPhoneStatePermission()) {
      AppAlertDialogBuilder builder = new AppAlertDialogBuilder(this);
      builder.setTitle(R.string.phone_state_permission_title);
      builder.setMessage(R.string.phone_state_permission_message);
      builder.setCancelable(false);
      builder.setNegativeButton(R.string.exit, new SettingsRedirectListener(this, 1));
      builder.setPositiveButton(R.string.page_title_settings, new SettingsRedirectListener(this, 0));
      builder.show();
    } else {
      // The hardware id is initialised and autoConnect turned off before the task is started and
      // the intent handled.
      PermissionHandler.initHwid();
      vpn.sdk.VpnState.autoConnect = false;
      AppUtils.execute(new TaskRunner(20, this));
      handleIntent();
    }
  }

  @Override
  public final void onDestroy() {
    Log.d("IntentHandlerActivity", "onDestroy");
    super.onDestroy();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    Log.d("IntentHandlerActivity", "onNewIntent");
    // setIntent makes getIntent in parseIntent return this new intent; this path skips the
    // permission check done in onCreate.
    setIntent(intent);
    handleIntent();
  }
}
