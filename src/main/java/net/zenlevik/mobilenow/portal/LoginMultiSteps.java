/*
 * Builds a multi-step login form for the portal held in the global VPN SDK data, and puts each
 * step's saved credential into a shared LoginFormState. onCreate reads the portal config and the
 * DEVICE_REG intent extra. For a merged portal, a device registration or a portal with a single
 * policy, it loads the steps at once. Otherwise it fills a policy spinner, and a selection there
 * reaches loadSteps through onItemSelected. loadSteps numbers the enabled steps and hands each one
 * to setStepInfo, which fills one of three form slots. onResume locks or unlocks the username
 * field, and back navigation cancels the request through openPortalList.
 */
package net.zenlevik.mobilenow.portal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.view.View;
import android.widget.AdapterView;

import androidx.databinding.DataBindingUtil;
import net.zenlevik.mobilenow.data.PasswordStore;

import app.auth.AuthInfo;
import app.auth.AuthAttribute;
import app.auth.AuthPolicy;
import app.auth.AuthRequestBuilder;
import app.auth.AuthRule;
import app.auth.VPNSdkData;
import app.binding.LoginStepsBinding;
import app.core2.AppHelper;
import kotlin.jvm.internal.Intrinsics;
import app.account.AccountInfo;
import vpn.sdk.VpnState;
import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.LoginFormState;
import app.vpn.ui.StepDropdownAdapter;
import app.vpn.ui.StepItem;

import java.util.ArrayList;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;

public class LoginMultiSteps extends BaseActivity implements AdapterView.OnItemSelectedListener {
    public static final int INITIAL_STEP = 0;
    /**
     * Set in onCreate from the DEVICE_REG extra. When true, step 1's password comes from the
     * pending auth input instead of the password store, and the domain shows the device model.
     */
    public boolean deviceRegistration = false;
    public final LoginFormState viewModel;
    public AuthInfo portalConfig;
    /**
     * True when the portal has exactly one policy; onCreate then hides the spinner and loads that
     * policy directly.
     */
    public boolean singleStep;
    public AccountInfo currentSession;
    /**
     * Lets onResume show at most one error alert per instance, even though two separate conditions
     * can trigger it.
     */
    public boolean errorShown;
    /**
     * The username field's original key listener, captured in onCreate before onResume can clear
     * it, so the field can be made editable again later.
     */
    public KeyListener savedKeyListener;
    public boolean keyLocked;
    public LoginStepsBinding binding;
    public int selectedIndex;
    // The policy whose steps are shown; the submit builds its request for it.
    public AuthPolicy authPolicy;

    /**
     * Shows a one-button alert; the OK button has no listener, so it only dismisses the dialog.
     */
    public final void showAlert(String title, String msg) {
        AppAlertDialogBuilder alertDialogBuilder = new AppAlertDialogBuilder(this);
        alertDialogBuilder.viewModel.setTitle(title.toString());
        alertDialogBuilder.viewModel.setTitle(title.toString());
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        alertDialogBuilder.show();
    }

    public final InputFocusListener focusListener;

    public LoginMultiSteps() {
        deviceRegistration = false;
        singleStep = false;
        this.errorShown = false;
        this.viewModel = new LoginFormState(this);
        this.selectedIndex = 0;
        this.keyLocked = false;
        this.focusListener = new InputFocusListener(this, 1);
    }

    /**
     * Fills the form for one policy. The policy's own type and level, if enabled, become step 1,
     * and each enabled rule takes the next number. With the policy enabled and two enabled rules,
     * the steps are 1, 2 and 3, and a non-merged portal reads store keys suffixed "0", "1" and
     * "2". If the policy itself is not enabled, the first enabled rule becomes step 1.
     * portalConfig must already be set, which onCreate does before its first call.
     */
    public final void loadSteps(AuthPolicy policy) {
        authPolicy = policy;
        PasswordStore passwordStore = PasswordStore.instance;
        // The Kotlin intrinsic throws when the global SDK data was never initialized, so no null
        // reaches the reads below.
        VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
        if (sdkData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
            throw null;
        }
        String username = sdkData.currentUserName;
        if (!TextUtils.isEmpty(username)) {
            viewModel.username = username;
            viewModel.notifyPropertyChanged(73);
        }

        boolean ruleAvailable = policy.checkRuleAvailable();
        ArrayList rules = policy.rules;
        int index = 0;

        if (ruleAvailable) {
            viewModel.enabled = true;
            viewModel.notifyPropertyChanged(74);

            // With auth mode 1, the policy token replaces the stored user name set just above.
            if (1 == policy.authMode) {
                viewModel.username = policy.token;
                viewModel.notifyPropertyChanged(73);
            }

        } else {
            viewModel.enabled = false;
            viewModel.notifyPropertyChanged(74);
        }

        // Clears the three flags that setStepInfo sets for steps 1, 2 and 3, so flags left by a
        // previously selected policy do not carry over to this one.
        viewModel.loading = false;
        viewModel.notifyPropertyChanged(53);
        viewModel.error = false;
        viewModel.notifyPropertyChanged(48);
        viewModel.checked = false;
        viewModel.notifyPropertyChanged(51);

        // Count the enabled rules once
        if (-1 == policy.currentRule) {
            // The count covers the policy's own step plus each enabled rule. A value of -1 marks
            // it as not yet counted, and the merged branch below sets -1 again so the next call
            // recounts.
            policy.currentRule = 0;

            if (policy.isRuleEnabled(policy.authType, policy.authLevel)) {
                policy.currentRule++;
            }
            policy.ruleIndex = -1;
            // Starting from ruleIndex -1, the loop reads the rule at ruleIndex after each
            // successful advanceRule.
            while (policy.advanceRule()) {
                AuthRule rule = (AuthRule) rules.get(policy.ruleIndex);
                if (policy.isRuleEnabled(rule.authType, rule.authLevel))
                    policy.currentRule++;
            }
        }
        int i = 1;
        if (policy.isRuleEnabled(policy.authType, policy.authLevel)) {
            viewModel.loading = true;
            viewModel.notifyPropertyChanged(53);
            String portalPwd;
            // A device registration takes field1 of the pending auth input, or an empty string
            // when there is none, and bypasses the stored passwords.
            if (deviceRegistration) {
                AuthRequestBuilder authInput = VpnState.getAuthInput();
                portalPwd = authInput != null ? authInput.field1 : "";
            } else {
                // isShowPasswordDecode picks the fixed slot-0 key pair. Otherwise the key is the
                // policy name plus "0", under the policy host.
                // (isShowPasswordDecode: a merged portal, whose synthetic policy has no name.)
                portalPwd = AppHelper.decrypt(portalConfig.merged
                        ? passwordStore.getPassword(passwordStore.currentUserId, AuthInfo.STEP_KEYS[0], AuthInfo.STEP_NAMES[0])
                        : passwordStore.getPassword(passwordStore.currentUserId, policy.name + "0", policy.host));
            }
            // Step 1 gets the policy path as its label and the policy host as its attribute key.
            setStepInfo(policy.path, 1, portalPwd, policy.host);
            i = 2;
        }
        // For a merged portal, one real policy's rules are appended to the synthetic policy's
        // list. configIndex wins when set; otherwise defaultIndex is used when there are several
        // policies, and index 0 when there is one. An index of -1 or past the end returns here, so
        // only step 1 is filled.
        if (portalConfig.merged) {
            int authConfigIndex = portalConfig.configIndex;
            if (authConfigIndex != -1) {
                index = authConfigIndex;
            } else if (portalConfig.policies.size() != 1) {
                index = portalConfig.defaultIndex;
            }
            if (index == -1 || index >= portalConfig.policies.size()) {
                return;
            }
            // Once: a policy chosen again already holds them.
            if (!rules.containsAll(portalConfig.getPolicy(index).rules)) {
                rules.addAll(portalConfig.getPolicy(index).rules);
            }
            // Marks the count as stale, so the next load recounts with the appended rules
            // included.
            policy.currentRule = -1;
        }

        // Rewinds to -1 before the second pass over the rules, whether or not the counting loop
        // above ran.
        policy.ruleIndex = -1;
        while (policy.advanceRule()) {
            AuthRule rule = (AuthRule) rules.get(policy.ruleIndex);
            if (policy.isRuleEnabled(rule.authType, rule.authLevel)) {
                String password;

                // A merged portal keys stored passwords by step position in the fixed STEP_KEYS
                // and STEP_NAMES tables, with step i using entry i-1. Other portals use the policy
                // name plus i-1, stored under the rule name.
                if (portalConfig.merged) {
                    password = passwordStore.getPassword(passwordStore.currentUserId, AuthInfo.STEP_KEYS[i - 1], AuthInfo.STEP_NAMES[i - 1]);
                } else {
                    password = passwordStore.getPassword(passwordStore.currentUserId, policy.name + (i - 1), rule.name);
                }
                // i++ gives each enabled rule the next step number; setStepInfo changes nothing
                // for numbers above 3.
                setStepInfo(rule.description, i++, AppHelper.decrypt(password), rule.name);

            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back cancels the login and returns to the portal list instead of only finishing.
        openPortalList();
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Inflates through data binding. The view model is registered, marked dirty and rebound,
        // so the form shows its initial state.
        binding = (LoginStepsBinding) DataBindingUtil.setContentView(this, R.layout.activity_login_multi_steps);
        LoginStepsBinding bindingImpl = binding;
        bindingImpl.updateRegistration(0, viewModel);
        bindingImpl.formState = viewModel;

        synchronized (bindingImpl) {
            bindingImpl.dirtyFlags |= 1L;
        }

        bindingImpl.notifyPropertyChanged(76);
        bindingImpl.requestRebind();
        VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
        if (sdkData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
            throw null;
        }
        portalConfig = sdkData.authInfo;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
            deviceRegistration = (intent.getExtras()).getBoolean("DEVICE_REG", false);
        // The remember flag simply follows the device registration flag.
        viewModel.remember = deviceRegistration;

        viewModel.notifyPropertyChanged(20);
        singleStep = (1 == portalConfig.policies.size());
        if (deviceRegistration) {
            String deviceModel = Build.MODEL;
            // "unknown" keeps the domain non-blank when Build.MODEL is null or empty.
            if (deviceModel == null || deviceModel.length() == 0) {
                deviceModel = "unknown";
            }
            viewModel.domain = deviceModel;
            viewModel.notifyPropertyChanged(19);
        }
        savedKeyListener = binding.usernameField.getKeyListener();
        String[] policyNames = new String[portalConfig.policies.size()];
        ArrayList<StepItem> stepItems = new ArrayList<StepItem>();

        // The spinner is hidden for a device registration, a single policy or a merged portal,
        // unless isMergedOnly() holds. Otherwise it lists every policy name in order, and this
        // activity receives its selections.
        if ((deviceRegistration || singleStep || portalConfig.merged) && !portalConfig.isMergedOnly()) {

            viewModel.visible = false;
            viewModel.notifyPropertyChanged(67);
        } else {
            binding.methodSpinner.setOnItemSelectedListener(this);

            // cursor is a field on the shared portalConfig. It is reset to -1 and pre-incremented,
            // so it visits indexes 0 to size-1 and ends equal to size.
            portalConfig.cursor = -1;
            int j = 0;
            while (true) {
                ++portalConfig.cursor;
                if (portalConfig.cursor >= portalConfig.policies.size())
                    break;

                AuthPolicy listedPolicy = (AuthPolicy) portalConfig.policies.get(portalConfig.cursor);
                StepItem item = new StepItem();
                String policyName = listedPolicy.name;
                policyNames[j] = policyName;
                item.selected = false;
                item.text = policyName;
                j++;
                stepItems.add(item);
            }
            StepDropdownAdapter stepDropdownAdapter = new StepDropdownAdapter(this, stepItems);
            binding.methodSpinner.setAdapter(stepDropdownAdapter);
        }
        currentSession = VpnState.currentAccount;
        // A merged portal is shown as one synthetic policy with auth type 1 and level 1. It
        // borrows the first policy's path when any policy exists, and loadSteps then appends the
        // chosen real policy's rules to it.
        if (portalConfig.merged) {
            AuthPolicy mergedPolicy = new AuthPolicy();
            mergedPolicy.authType = 1;
            mergedPolicy.authLevel = 1;

            int count = portalConfig.policies.size();
            if (0 != count) {
                AuthPolicy firstPolicy = portalConfig.getPolicy(0);
                mergedPolicy.path = firstPolicy.path;
            }
            loadSteps(mergedPolicy);
        } else {
            // When the spinner is in use, steps load only when onItemSelected reports a choice.
            if (!deviceRegistration && !singleStep) {
                return;
            }
            loadSteps(portalConfig.getPolicy(0));
        }
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Remembers the chosen position and reloads the steps for that policy; loadSteps resets
        // the per-step flags before filling the new steps.
        this.selectedIndex = position;
        this.loadSteps(this.portalConfig.getPolicy(position));
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Status code 560 or error code 37 shows the portal message. Both checks share errorShown,
        // so only one alert appears for the life of this instance.
        if (portalConfig.statusCode == 560 && !errorShown) {
            showAlert(getString(R.string.title_page_not_found), portalConfig.message);
            this.errorShown = true;
        }

        if (37 == this.portalConfig.errorCode && !this.errorShown) {
            showAlert(getString(R.string.title_page_not_found), portalConfig.message);
            this.errorShown = true;
        }

        // A known session user locks the input field
        AccountInfo session = VpnState.currentAccount;
        // With no key listener, the field ignores typing. The other path restores the listener
        // saved in onCreate and the focus listener. keyLocked ends false in the locked case and
        // true in the editable case.
        if (session != null && !TextUtils.isEmpty(session.userName)) {
            keyLocked = false;
            binding.usernameField.setKeyListener(null);
            binding.usernameField.setOnFocusChangeListener(null);
            return;
        }
        binding.usernameField.setKeyListener(savedKeyListener);
        binding.usernameField.setOnFocusChangeListener(this.focusListener);
        binding.usernameField.clearFocus();
        keyLocked = true;
    }

    /**
     * Fills one form slot. Index 1 sets the password, hint and loading flag; index 2 sets the
     * confirm password, message and error flag; index 3 sets the new password, server and checked
     * flag. Any other index changes nothing. portalPwd must be non-null, since isEmpty is called
     * on it.
     */
    public final void setStepInfo(String path, int index, String portalPwd, String key) {
        String codeValue, confirmValue, passwordValue;
        LoginFormState loginFormState = viewModel;
        switch (index) {
            case 2: {
                this.viewModel.error = true;
                this.viewModel.notifyPropertyChanged(48);
                loginFormState.message = path;
                loginFormState.notifyPropertyChanged(47);
                // The visible value is blank when nothing is stored or the SDK's isSaveSecondPwd
                // is set. The attribute below still carries the key and the stored value either
                // way.
                if (!portalPwd.isEmpty() && !app.vpn.VpnState.vpnSdkData.isSaveSecondPwd) {
                    confirmValue = portalPwd;
                } else {
                    confirmValue = "";
                }
                loginFormState.confirmPassword = confirmValue;
                loginFormState.notifyPropertyChanged(46);
                loginFormState.confirmPasswordAttribute = new AuthAttribute(key, portalPwd);
                break;
            }
            case 3: {
                this.viewModel.checked = true;
                this.viewModel.notifyPropertyChanged(51);
                loginFormState.server = path;
                loginFormState.notifyPropertyChanged(50);

                if (!portalPwd.isEmpty() && !app.vpn.VpnState.vpnSdkData.isSaveSecondPwd) {
                    codeValue = portalPwd;
                } else {
                    codeValue = "";
                }
                loginFormState.newPassword = codeValue;
                loginFormState.notifyPropertyChanged(49);

                loginFormState.newPasswordAttribute = new AuthAttribute(key, portalPwd);
                break;
            }
            case 1: {
                this.viewModel.loading = true;
                this.viewModel.notifyPropertyChanged(53);
                loginFormState.hint = path;
                loginFormState.notifyPropertyChanged(52);
                // Step 1 shows the stored password unless the SDK's isForgetPassword flag is set;
                // its attribute keeps the value either way.
                if (!portalPwd.isEmpty()) {
                    VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
                    if (sdkData == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                        throw null;
                    }
                    if (!sdkData.isForgetPassword) {
                        passwordValue = portalPwd;
                    } else {
                        passwordValue = "";
                    }
                } else {
                    passwordValue = "";
                }
                loginFormState.password = passwordValue;
                loginFormState.notifyPropertyChanged(45);

                loginFormState.passwordAttribute = new AuthAttribute(key, portalPwd);
                break;
            }
        }
    }

    public final void openPortalList() {
        // Publishes a request marked canceled through setConfigAndNotify, then reopens the portal
        // list without animation and finishes this screen.
        AuthRequestBuilder authInput = new AuthRequestBuilder();
        authInput.canceled = true;
        app.vpn.VpnState.setConfigAndNotify(authInput);

        Intent intent = new Intent(getApplicationContext(), PortalList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
