/*
 * Handles clicks for certificate dialogs (kind 0) and message result dialogs (any other kind). For
 * kind 0 it clears the controller's two dialog references and then, depending on flag, reopens the
 * SSL dialog or shows the certificate in payload. Any other kind passes flag and the payload
 * Message to the host's onResult.
 */
package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;
import android.os.Message;

/**
 * OnClickListener used for certificate dialogs and for message result dialogs.
 */
public final class MultiClickHandler implements DialogInterface.OnClickListener {
    
    public final int kind;
    
    public final Object owner;
    public final Object payload;
    /**
     * Chooses the SSL dialog over certificate info for kind 0; for any other kind it is the result
     * given to onResult.
     */
    public final boolean flag;
    /**
     * Constructs a new MultiClickHandler.
     */
    public MultiClickHandler(int kind, Object host, Object target, boolean choice) {
        this.kind = kind;
        this.owner = host;
        this.flag = choice;
        this.payload = target;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(kind) {
        case 0:
            CertDialogController controller = (CertDialogController) owner;
            controller.alertDialog = null;
            controller.dialog = null;
            if (flag) {
                controller.showSslDialog(controller.sslUrl, controller.sslTitle,
                        controller.sslMessage);
            } else {
                controller.showCertificateInfo((CertificateInfo) payload);
            }
            break;
        default:
            MessageDialogHost controller1 = (MessageDialogHost)owner;
            Message continuation = (Message) payload;
            controller1.onResult(flag, continuation);
        }
    }

}
