/*
 * Holds the mutable state of one VPN client session in public fields: user name, portal and port,
 * error and failure flags, certificate path and pass, a status value, several AuthRequestBuilder
 * inputs, SMX and access-mode data, and how the VPN was started. Callers read and write the fields
 * directly, and nothing here initialises or checks them, so any field may be null, zero or false
 * until set. equals, hashCode and toString walk the fields in declared order and cover every field
 * except loginMode, so two instances differing only in loginMode compare equal and share a hash.
 */
package app.auth;

import kotlin.jvm.internal.Intrinsics;

public final class VPNSdkData {
    public String currentUserName;

    public String currentPortal;

    /**
     * Boxed, so null and 0 are distinct: they compare unequal in equals, yet both add 0 to the
     * hash, which is allowed because equal hashes need not mean equal objects.
     */
    public Integer currentPort;

    public boolean isSaveSecondPwd;

    public String mCurPwd1;

    public boolean isForgetPassword;

    public int lastError;

    public int mSpecialError;

    public boolean isSslTunnelError;

    public boolean isFailed;

    public boolean mUserLogout;

    /**
     * Hashed with Long.hashCode, which XORs the high and low 32 bits, so two times differing only
     * in ways that cancel under that fold hash the same.
     */
    public long mLoginTime;

    public int serverType;

    public String mCertPath;

    public String mCertPass;

    /**
     * The only volatile field: a write from one thread is visible to reads on others. The
     * remaining fields carry no such guarantee, so any cross-thread use of them needs outside
     * synchronisation.
     */
    public volatile int mStatus;

    public boolean mIsManuallyStartL3Vpn;

    public AuthPolicy mRecordPreAuthMethod;

    public AuthInfo authInfo;

    public AuthRequestBuilder mAuthInput;
    
    public AuthRequestBuilder mLoginAuthInput;

    public AuthRequestBuilder mSyterlockLoginInput;

    public AuthRequestBuilder mSmxAuthInput;

    public SmxInfo mSmxInfo;

    public AuthRequestBuilder mPinInput;

    public AuthRequestBuilder mVdiInput;

    public AuthRequestBuilder mSmsInput;

    public boolean isShowNotification;

    public AccessModeData accessModeData;

    public boolean isStartVpnByOtherApp;

    public boolean isStartVpnByOtherAppSession;

    public String otherAppSession;

    public String mSessionCookie;

    public int connectVPNType;
    /** Login mode 1 makes PortalVpnListener answer every failure with one "login failed" alert; nothing in the tree sets it yet. */
    public int loginMode;

    @Override
    public final boolean equals(Object other) {
        // Identity comes first, so an instance equals itself without walking the fields.
        if (this != other) {
            // instanceof is false for null and for any other type, so both fall through to return
            // false.
            if (other instanceof VPNSdkData) {
                VPNSdkData otherData = (VPNSdkData) other;
                // Reference fields go through Intrinsics.areEqual, so null fields compare too.
                if (Intrinsics.areEqual(this.currentUserName, otherData.currentUserName) && Intrinsics.areEqual(this.currentPortal, otherData.currentPortal) && Intrinsics.areEqual(this.currentPort, otherData.currentPort) && this.isSaveSecondPwd == otherData.isSaveSecondPwd && Intrinsics.areEqual(this.mCurPwd1, otherData.mCurPwd1) && this.isForgetPassword == otherData.isForgetPassword && this.lastError == otherData.lastError && this.mSpecialError == otherData.mSpecialError && this.isSslTunnelError == otherData.isSslTunnelError && this.isFailed == otherData.isFailed && this.mUserLogout == otherData.mUserLogout && this.mLoginTime == otherData.mLoginTime && this.serverType == otherData.serverType && Intrinsics.areEqual(this.mCertPath, otherData.mCertPath) && Intrinsics.areEqual(this.mCertPass, otherData.mCertPass) && this.mStatus == otherData.mStatus && this.mIsManuallyStartL3Vpn == otherData.mIsManuallyStartL3Vpn && Intrinsics.areEqual(this.mRecordPreAuthMethod, otherData.mRecordPreAuthMethod) && Intrinsics.areEqual(this.authInfo, otherData.authInfo) && Intrinsics.areEqual(this.mAuthInput, otherData.mAuthInput) && Intrinsics.areEqual(this.mLoginAuthInput, otherData.mLoginAuthInput) && Intrinsics.areEqual(this.mSyterlockLoginInput, otherData.mSyterlockLoginInput) && Intrinsics.areEqual(this.mSmxAuthInput, otherData.mSmxAuthInput) && Intrinsics.areEqual(this.mSmxInfo, otherData.mSmxInfo) && Intrinsics.areEqual(this.mPinInput, otherData.mPinInput) && Intrinsics.areEqual(this.mVdiInput, otherData.mVdiInput) && Intrinsics.areEqual(this.mSmsInput, otherData.mSmsInput) && this.isShowNotification == otherData.isShowNotification && Intrinsics.areEqual(this.accessModeData, otherData.accessModeData) && this.isStartVpnByOtherApp == otherData.isStartVpnByOtherApp && this.isStartVpnByOtherAppSession == otherData.isStartVpnByOtherAppSession && Intrinsics.areEqual(this.otherAppSession, otherData.otherAppSession) && Intrinsics.areEqual(this.mSessionCookie, otherData.mSessionCookie) && this.connectVPNType == otherData.connectVPNType) {
                    return true;
                }
            }
            // Reached for null, a different type, or any mismatched field.
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Copied into a local once; the remaining fields are read straight from this, and mStatus
        // is read each time it is used.
        String userName = this.currentUserName;
        // Each step adds one field's hash and multiplies by 31. A null reference adds 0, so with
        // userName, portal and port all null the running result is still 0 after three steps.
        int result = (userName == null ? 0 : userName.hashCode()) * 31;
        result = (result + (this.currentPortal == null ? 0 : this.currentPortal.hashCode())) * 31;
        result = (result + (this.currentPort == null ? 0 : this.currentPort.hashCode())) * 31;
        // Boolean.hashCode gives 1231 for true and 1237 for false. Continuing the all-null example
        // with isSaveSecondPwd false: (1237 + 0) * 31 = 38347.
        result = (Boolean.hashCode(this.isSaveSecondPwd) + result) * 31;
        result = (result + (this.mCurPwd1 == null ? 0 : this.mCurPwd1.hashCode())) * 31;
        result = (Boolean.hashCode(this.isForgetPassword) + result) * 31;
        result = (Integer.hashCode(this.lastError) + result) * 31;
        result = (Integer.hashCode(this.mSpecialError) + result) * 31;
        result = (Boolean.hashCode(this.isSslTunnelError) + result) * 31;
        result = (Boolean.hashCode(this.isFailed) + result) * 31;
        result = (Boolean.hashCode(this.mUserLogout) + result) * 31;
        // int arithmetic overflows and wraps silently as the chain goes on; that is expected and
        // keeps the result deterministic.
        result = (Long.hashCode(this.mLoginTime) + result) * 31;
        result = (Integer.hashCode(this.serverType) + result) * 31;
        result = (result + (this.mCertPath == null ? 0 : this.mCertPath.hashCode())) * 31;
        result = (result + (this.mCertPass == null ? 0 : this.mCertPass.hashCode())) * 31;
        // Reads mStatus separately from equals, so if another thread changes it in between, the
        // two can disagree about the same instance.
        result = (Integer.hashCode(this.mStatus) + result) * 31;
        result = (Boolean.hashCode(this.mIsManuallyStartL3Vpn) + result) * 31;
        result = (result + (this.mRecordPreAuthMethod == null ? 0 : this.mRecordPreAuthMethod.hashCode())) * 31;
        result = (result + (this.authInfo == null ? 0 : this.authInfo.hashCode())) * 31;
        result = (result + (this.mAuthInput == null ? 0 : this.mAuthInput.hashCode())) * 31;
        result = (result + (this.mLoginAuthInput == null ? 0 : this.mLoginAuthInput.hashCode())) * 31;
        result = (result + (this.mSyterlockLoginInput == null ? 0 : this.mSyterlockLoginInput.hashCode())) * 31;
        result = (result + (this.mSmxAuthInput == null ? 0 : this.mSmxAuthInput.hashCode())) * 31;
        result = (result + (this.mSmxInfo == null ? 0 : this.mSmxInfo.hashCode())) * 31;
        result = (result + (this.mPinInput == null ? 0 : this.mPinInput.hashCode())) * 31;
        result = (result + (this.mVdiInput == null ? 0 : this.mVdiInput.hashCode())) * 31;
        result = (result + (this.mSmsInput == null ? 0 : this.mSmsInput.hashCode())) * 31;
        result = (Boolean.hashCode(this.isShowNotification) + result) * 31;
        result = (result + (this.accessModeData == null ? 0 : this.accessModeData.hashCode())) * 31;
        result = (Boolean.hashCode(this.isStartVpnByOtherApp) + result) * 31;
        result = (Boolean.hashCode(this.isStartVpnByOtherAppSession) + result) * 31;
        result = (result + (this.otherAppSession == null ? 0 : this.otherAppSession.hashCode())) * 31;
        result = (result + (this.mSessionCookie == null ? 0 : this.mSessionCookie.hashCode())) * 31;
        // The last field is added without the trailing * 31, matching the usual 31-based scheme.
        // Because the fields are mutable, changing any compared field after the instance is put in
        // a HashMap or HashSet leaves it in the wrong bucket.
        return Integer.hashCode(this.connectVPNType) + result;
    }

    @Override
    public final String toString() {
        // Produces VPNSdkData(name=value, ...) in the same field order as equals; null references
        // print as the text null through StringBuilder.append.
        StringBuilder sb = new StringBuilder("VPNSdkData(currentUserName=");
        sb.append(this.currentUserName);
        sb.append(", currentPortal=");
        sb.append(this.currentPortal);
        sb.append(", currentPort=");
        sb.append(this.currentPort);
        sb.append(", isSaveSecondPwd=");
        sb.append(this.isSaveSecondPwd);
        sb.append(", mCurPwd1=");
        sb.append(this.mCurPwd1);
        sb.append(", isForgetPassword=");
        sb.append(this.isForgetPassword);
        sb.append(", lastError=");
        sb.append(this.lastError);
        sb.append(", mSpecialError=");
        sb.append(this.mSpecialError);
        sb.append(", isSslTunnelError=");
        sb.append(this.isSslTunnelError);
        sb.append(", isFailed=");
        sb.append(this.isFailed);
        sb.append(", mUserLogout=");
        sb.append(this.mUserLogout);
        sb.append(", mLoginTime=");
        sb.append(this.mLoginTime);
        sb.append(", serverType=");
        sb.append(this.serverType);
        sb.append(", mCertPath=");
        sb.append(this.mCertPath);
        sb.append(", mCertPass=");
        // Booleans and numbers print in their usual text form, for example false or 0; the boxed
        // currentPort prints null when unset.
        sb.append(this.mCertPass);
        sb.append(", mStatus=");
        sb.append(this.mStatus);
        sb.append(", mIsManuallyStartL3Vpn=");
        sb.append(this.mIsManuallyStartL3Vpn);
        sb.append(", mRecordPreAuthMethod=");
        sb.append(this.mRecordPreAuthMethod);
        sb.append(", authInfo=");
        sb.append(this.authInfo);
        sb.append(", mAuthInput=");
        sb.append(this.mAuthInput);
        sb.append(", mLoginAuthInput=");
        sb.append(this.mLoginAuthInput);
        sb.append(", mSyterlockLoginInput=");
        sb.append(this.mSyterlockLoginInput);
        sb.append(", mSmxAuthInput=");
        sb.append(this.mSmxAuthInput);
        sb.append(", mSmxInfo=");
        sb.append(this.mSmxInfo);
        sb.append(", mPinInput=");
        sb.append(this.mPinInput);
        sb.append(", mVdiInput=");
        sb.append(this.mVdiInput);
        sb.append(", mSmsInput=");
        sb.append(this.mSmsInput);
        sb.append(", isShowNotification=");
        sb.append(this.isShowNotification);
        sb.append(", accessModeData=");
        sb.append(this.accessModeData);
        sb.append(", isStartVpnByOtherApp=");
        sb.append(this.isStartVpnByOtherApp);
        sb.append(", isStartVpnByOtherAppSession=");
        sb.append(this.isStartVpnByOtherAppSession);
        sb.append(", otherAppSession=");
        sb.append(this.otherAppSession);
        sb.append(", mSessionCookie=");
        sb.append(this.mSessionCookie);
        sb.append(", connectVPNType=");
        sb.append(this.connectVPNType);
        sb.append(")");
        // loginMode is left out here as well, so two instances printed alike may still differ in
        // that field.
        return sb.toString();
    }
}
