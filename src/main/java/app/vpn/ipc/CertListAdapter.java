/*
 * Supplies CertEntry rows to an AdapterView and shows a detail dialog for a certificate. getView
 * binds each row and attaches a CertRowClickListener and a CertRowLongClickListener. These change
 * the selection or, on a long press, call showCertificate, which loads the certificate through
 * CertStore and opens showCertificateDialog. This adapter's methods read entries while holding its
 * lock, and CertRowClickListener clears selections under the same lock.
 */
package app.vpn.ipc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.http.SslCertificate;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import app.click.CloseClickListener;
import app.codec.HexString;
import app.core2.CertStore;
import app.vpn.ui.AppAlertDialogBuilder;

import net.zenlevik.mobilenow.browser.ConfirmClickListener;
import net.zenlevik.mobilenow.browser.R;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;

import download.cache.StorageManager;

public final class CertListAdapter extends BaseAdapter {
    public KeyManagerAct activity;
    public CertStore settings;
    /**
     * This is a raw list whose elements are cast to CertEntry; getView and getSelectedAlias assume
     * every element is one.
     */
    public ArrayList entries;

    /**
     * Any exception from CertStore.getState, loadEntry or the dialog code is caught here and shown
     * to the user in a dialog with only an OK button.
     */
    public static void showCertificate(CertListAdapter adapter, String alias, String keyFile, String pwd) {
        try {
            CertStore store = CertStore.getState();
            adapter.showCertificateDialog(alias, store.loadEntry(keyFile, pwd).certificate);
            return;
        } catch (Exception ex) {
            // Concatenating with "" turns a null message into the text "null", so the dialog shows
            // that word.
            String s = "" + ex.getMessage();
            if (s == null) {
                return;
            } else {
                Log.e("CertInfoAdapter", s);
                AppAlertDialogBuilder dialog = new AppAlertDialogBuilder(adapter.activity);
                dialog.setTitle(R.string.show_cert_title);
                dialog.setMessage(s);
                dialog.setNegativeButton(R.string.button_ok, null);
                dialog.show();
            }
        }
    }

    public void showCertificateDialog(String alias, X509Certificate cert) {
        KeyManagerAct activity = this.activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View certView = inflater.inflate(R.layout.cert_info, null);
        // SslCertificate supplies the parsed subject and issuer names; when a DName is null, those
        // three views keep their layout text.
        SslCertificate sslCert = new SslCertificate(cert);
        SslCertificate.DName issuedTo = sslCert.getIssuedTo();
        if (issuedTo != null) {
            TextView issuedToCNView = certView.findViewById(R.id.value_to_common_name);
            issuedToCNView.setText(issuedTo.getCName());
            TextView issuedToOView = certView.findViewById(R.id.value_to_org_name);
            issuedToOView.setText(issuedTo.getOName());
            TextView issuedToOUView = certView.findViewById(R.id.value_to_org_unit);
            issuedToOUView.setText(issuedTo.getUName());
        }

        TextView serialNumberView = certView.findViewById(R.id.serial_number);
        String serialNumberString = "";
        if (cert != null) {
            BigInteger serialNumberInt = cert.getSerialNumber();
            if (serialNumberInt != null) {
                // toByteArray uses two's complement, so a serial whose top bit is set gains a
                // leading zero byte: serial 128 gives {0x00, 0x80}, and both bytes are encoded.
                byte[] serialNumberBytes = serialNumberInt.toByteArray();
                serialNumberString = HexString.encode(serialNumberBytes);
            }
        }
        serialNumberView.setText(serialNumberString);

        SslCertificate.DName issuedBy = sslCert.getIssuedBy();
        if (issuedBy != null) {
            TextView issuedByCNView = certView.findViewById(R.id.value_by_common_name);
            issuedByCNView.setText(issuedBy.getCName());
            TextView issuedByOView = certView.findViewById(R.id.value_by_org_name);
            issuedByOView.setText(issuedBy.getOName());
            TextView issuedByOUView = certView.findViewById(R.id.value_by_org_unit);
            issuedByOUView.setText(issuedBy.getUName());
        }

        Date startDate = cert.getNotBefore();
        String startDateString = "";
        if (startDate != null) {
            // Uses the date format from the user's settings for this context, with no time of day.
            startDateString = DateFormat.getDateFormat(activity).format(startDate);
        }
        TextView certIssueDateView = certView.findViewById(R.id.issued_on);
        certIssueDateView.setText(startDateString);

        Date endDate = cert.getNotAfter();
        String endDateString = "";
        if (endDate != null) {
            endDateString = DateFormat.getDateFormat(activity).format(endDate);
        }
        TextView certEndDateView = certView.findViewById(R.id.expires_on);
        certEndDateView.setText(endDateString);

        TextView sha256FingerprintView = certView.findViewById(R.id.sha256_fingerprint);
        String sha256FingerPrint = "";
        try {
            // Fingerprints are digests of the certificate's DER encoding; if encoding fails or the
            // algorithm is unavailable, the field shows an empty string.
            byte[] encodedCert = cert.getEncoded();
            byte[] fingerPrintBytes = MessageDigest.getInstance("SHA256").digest(encodedCert);
            sha256FingerPrint = HexString.encode(fingerPrintBytes);
        } catch (CertificateEncodingException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        sha256FingerprintView.setText(sha256FingerPrint);

        TextView sha1FingerprintView = certView.findViewById(R.id.sha1_fingerprint);
        String sha1FingerPrint = "";
        try {
            byte[] encodedCert = cert.getEncoded();
            byte[] fingerPrintBytes = MessageDigest.getInstance("SHA1").digest(encodedCert);
            sha1FingerPrint = HexString.encode(fingerPrintBytes);
        } catch (CertificateEncodingException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        sha1FingerprintView.setText(sha1FingerPrint);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.cert_info_title);
        builder.setView(certView);
        // The dialog is created here so that the OK view's CloseClickListener can be given the
        // same instance that show opens.
        Dialog dialog = builder.create();
        CheckBox checkbox = certView.findViewById(R.id.store_credentials);
        // The checkbox starts checked exactly when a password is already stored for this alias.
        String pwd = StorageManager.loggingInstance.getCertPassword(alias);
        if (pwd == null)
            checkbox.setChecked(false);
        else
            checkbox.setChecked(true);
        checkbox.setOnClickListener(new ConfirmClickListener(this, checkbox, alias, 2));
        TextView okView = certView.findViewById(R.id.confirm_ok);
        okView.setOnClickListener(new CloseClickListener(10, dialog));
        dialog.show();
    }

    public synchronized int getCount() {
        return this.entries.size();
    }

    /**
     * Out-of-range positions, including negative ones, return null instead of throwing.
     */
    public Object getItem(int index) {
        synchronized (this) {
            Object instance;
            if (index >= 0 && index < this.entries.size()) {
                instance = this.entries.get(index);
            } else {
                instance = null;
            }
            return instance;
        }
    }

    /**
     * Ids are the positions themselves, so they change when entries is reordered.
     */
    public synchronized long getItemId(int index) {
        return index;
    }

    /**
     * convertView is reused when supplied, so every text, radio state and listener is set again on
     * each call; otherwise a recycled row would keep the previous entry's values and click
     * targets.
     */
    public synchronized View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.cert_list_item, null);
        }
        TextView aliasView = convertView.findViewById(R.id.cert_listitem_alias);
        TextView subjectView = convertView.findViewById(R.id.cert_listitem_subtitle);
        TextView issuerView = convertView.findViewById(R.id.cert_listitem_detail);
        TextView expiresView = convertView.findViewById(R.id.cert_listitem_expires);
        View selectView = convertView.findViewById(R.id.listitem_select);
        RadioButton radioButton = convertView.findViewById(R.id.cert_listitem_radio);
        CertEntry entry = (CertEntry) this.entries.get(pos);
        aliasView.setText(entry.alias);
        subjectView.setText(entry.subject);
        issuerView.setText(entry.issuer);
        expiresView.setText(entry.expires);
        radioButton.setChecked(entry.selected);
        // A tap on the row uses kind 0, which makes this entry the only selected one. The separate
        // select view uses kind 1, which opens a confirmation dialog.
        convertView.setOnClickListener(new CertRowClickListener(this, entry, 0));
        convertView.setOnLongClickListener(new CertRowLongClickListener(this, entry));
        selectView.setOnClickListener(new CertRowClickListener(this, entry, 1));
        return convertView;
    }

    /**
     * Returns the alias of the first selected entry in list order, or the empty string when none
     * is selected.
     */
    public synchronized String getSelectedAlias() {
        for (int i = 0; i < this.entries.size(); i++) {
            if (((CertEntry) this.entries.get(i)).selected) {
                return ((CertEntry) this.entries.get(i)).alias;
            }
        }
        return "";
    }
}
