package net.zenlevik.vpn.ics;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import app.vpn.VpnState;

/**
 * This class is a tricky way to start the vpn tunnel for L3. This class is
 * an activity shrunk to 1*1, so it is hardly visible while it asks for the
 * vpn permission. This class will receive the call back from method
 * "onActivityResult", then hand the result over to the VpnController class.
 */
public class L3VpnStartDialog extends Activity {
	final static String TAG = "L3VpnStartDialog";
	
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "onCreate");
        
        //disable title bar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        WindowManager.LayoutParams layoutParams =  getWindow().getAttributes();
        //resize to 1*1
        layoutParams.height = 1;
        layoutParams.width = 1;
        getWindow().setAttributes(layoutParams);
        
        int vpnStatus = VpnState.vpnServiceHelper.tunnelState;
        Log.d(TAG, "vpn status before start: " + vpnStatus);
        
        //start vpn only when vpn is closed
        if (vpnStatus == 0){
            // ask user permission
            Intent consentIntent = VpnService.prepare(this);
            if (consentIntent != null) {
                // The result returns to onActivityResult with this request code, passed on
                // unchanged to the controller.
                startActivityForResult(consentIntent, 8888);
            } else {
                // A null intent means permission is already held, so success is reported through
                // the same callback and request code.
                onActivityResult(8888, RESULT_OK, null);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for granted and denied results alike; the activity closes once the controller has
        // the result.
        VpnState.vpnServiceHelper.handleActivityResult(requestCode, resultCode);
        
        //finish self
        this.finish();
    }
    
    @Override
    public final void onDestroy(){
    	Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
