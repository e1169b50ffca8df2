/*
 * Keeps the login step form and a LoginFormState in sync and turns the submit and back clicks into
 * actions. Property changes reported to onFieldChange set dirty bits and schedule a rebind.
 * executeBindings() then reads those bits once and updates only the views whose mask includes a
 * set bit. Typed text flows back to the state through the inverse listeners and the cached text
 * and focus listeners. onClick reads formState when it runs: it validates the visible fields,
 * builds an AuthRequestBuilder, hands it to VpnState and finishes the activity.
 */
package app.binding;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.auth.AuthAttribute;
import app.auth.AuthPolicy;
import app.auth.AuthRequestBuilder;
import app.cache.IconCacheBrowser;
import callback.ClickHandler;
import callback.ClickListener;
import app.compat.TypedHolder;
import app.core.AppUtils;
import app.core2.DatabaseHelper;
import app.vpn.ui.LoginFormState;
import download.cache.StorageManager;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.portal.LoginMultiSteps;
import net.zenlevik.mobilenow.R;

/**
 * Binds a LoginFormState to the login step form. Each form property owns one bit of dirtyFlags;
 * executeBindings() turns the set bits into view updates, and clicks come back through onClick.
 */
public final class LoginStepsBinding extends LoginStepsBindingBase implements ClickHandler {
  /**
   * Views that have no binding expression but must still be found by id during mapBindings; the
   * value is the slot they take in the bound-views array.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  public final ClickListener submitListener;
  public final ClickListener backListener;
  /**
   * These text and focus listeners are created on the first pass that has both a form state and
   * bit 0x1 or 0x8000. Later passes reuse the same instances and only point them at the current
   * state.
   */
  public LoginTextWatcher newPasswordWatcher;
  public IconCacheBrowser passwordWatcher;
  public LoginTextWatcher confirmPasswordWatcher;
  public LoginFocusListener passwordFocusListener;
  public LoginFocusListener newPasswordFocusListener;
  public LoginFocusListener confirmPasswordFocusListener;
  /**
   * The inverse listeners are final and shared across passes. They are attached only on the
   * first-bind pass, so replacing formState does not re-create them.
   */
  public final LoginTextAttrListener usernameInverseListener = new LoginTextAttrListener(this, 0);
  public final LoginPasswordAttrListener newPasswordInverseListener = new LoginPasswordAttrListener(this, 0);
  public final LoginTextAttrListener domainInverseListener = new LoginTextAttrListener(this, 1);
  public final LoginPasswordAttrListener passwordInverseListener = new LoginPasswordAttrListener(this, 1);
  public final LoginTextAttrListener confirmPasswordInverseListener = new LoginTextAttrListener(this, 2);
  public final LinearLayout backRow;
  
  public final View newPasswordDivider;
  
  public final EditText newPasswordField;
  
  public final View domainDivider;
  
  public final EditText domainField;
  
  public final Button submitButton;
  
  public final TextView accountLabel;
  
  public final RelativeLayout optionsLayout;
  
  public final View lowerDivider;
  
  public final View passwordDivider;
  
  public final EditText passwordField;
  
  public final View confirmPasswordDivider;
  
  public final EditText confirmPasswordField;
  
  /**
   * Bits 0x1 to 0x4000 each stand for one formState property (0x1 is the whole object), and 0x8000
   * marks the first bind. Bits above 0xFFFF are only ever set in the local copy inside
   * executeBindings(). Access it under this object's lock.
   */
  public long dirtyFlags;
  
  static {
    // Slot 15 is the logo and slot 16 the spinner, so mapBindings needs 17 slots in all.
    sViewsWithIds.put(R.id.step_logo, 15);
    sViewsWithIds.put(R.id.step_spinner, 16);
  }
  
  public LoginStepsBinding(View view) {
    // mapBindings walks the inflated tree and fills the array by binding tag or by the
    // sViewsWithIds ids. The private constructor then casts each slot to its view type.
    this(view, ViewDataBinding.mapBindings(null, view, 17, null, sViewsWithIds));
  }

  private LoginStepsBinding(View view, Object[] boundViews) {
    // Slot 5 is the username field and slot 16 the spinner; both are stored by the base class,
    // which is why usernameField is used below without being assigned here.
    super(view, (EditText) boundViews[5], (Spinner) boundViews[16]);
    EditText usernameEdit = (EditText) boundViews[5];
    ImageView imageView = (ImageView) boundViews[15];
    this.dirtyFlags = -1L;
    // Clearing the tags removes the binding markers that mapBindings used to find the views, so
    // they do not remain on the views.
    this.usernameField.setTag(null);
    ((LinearLayout) boundViews[0]).setTag(null);
    this.backRow = (LinearLayout) boundViews[1];
    this.backRow.setTag(null);
    this.newPasswordDivider = (View) boundViews[10];
    this.newPasswordDivider.setTag(null);
    this.newPasswordField = (EditText) boundViews[11];
    this.newPasswordField.setTag(null);
    this.domainDivider = (View) boundViews[12];
    this.domainDivider.setTag(null);
    this.domainField = (EditText) boundViews[13];
    this.domainField.setTag(null);
    this.submitButton = (Button) boundViews[14];
    this.submitButton.setTag(null);
    this.accountLabel = (TextView) boundViews[2];
    this.accountLabel.setTag(null);
    this.optionsLayout = (RelativeLayout) boundViews[3];
    this.optionsLayout.setTag(null);
    this.lowerDivider = (View) boundViews[4];
    this.lowerDivider.setTag(null);
    this.passwordDivider = (View) boundViews[6];
    this.passwordDivider.setTag(null);
    this.passwordField = (EditText) boundViews[7];
    this.passwordField.setTag(null);
    this.confirmPasswordDivider = (View) boundViews[8];
    this.confirmPasswordDivider.setTag(null);
    this.confirmPasswordField = (EditText) boundViews[9];
    this.confirmPasswordField.setTag(null);
    // setRootTag lets the data binding library find this binding again from the root view.
    setRootTag(view);
    // The int is the sourceId that onClick receives. 2 is submitButton and runs
    // validation and submit; 1 is backRow and opens the portal list.
    this.submitListener = new ClickListener(this, 2);
    this.backListener = new ClickListener(this, 1);
    // Only the first-bind bit 0x8000 is set here, and every mask in executeBindings() includes it. So the first
    // pass binds every view and attaches the click and inverse listeners.
    synchronized (this) {
      this.dirtyFlags = 32768L;
    } 
    requestRebind();
  }
  
  @Override
  public final boolean hasPendingBindings() {
    // Reports pending work until executeBindings() clears the flags. Because of the first-bind bit
    // this is true right after construction.
    synchronized (this) {
      return (this.dirtyFlags != 0L);
    } 
  }
  
  @Override
  public final boolean onFieldChange(int localField, Object sender, int fieldId) {
    // Each recognised fieldId ORs in its own bit and returns true, which makes the data binding
    // library schedule a rebind. For example, fieldId 67 sets 0x4, so the next pass refreshes only
    // optionsLayout and lowerDivider.
    LoginFormState loginFormState = (LoginFormState) sender;
    // Each bound property of the form state owns one dirty bit.
    if (fieldId == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x1L;
        return true;
      } 
    } 
    if (fieldId == 20) {
      synchronized (this) {
        this.dirtyFlags |= 0x2L;
        return true;
      } 
    } 
    if (fieldId == 67) {
      synchronized (this) {
        this.dirtyFlags |= 0x4L;
        return true;
      } 
    } 
    if (fieldId == 74) {
      synchronized (this) {
        this.dirtyFlags |= 0x8L;
        return true;
      } 
    } 
    if (fieldId == 73) {
      synchronized (this) {
        this.dirtyFlags |= 0x10L;
        return true;
      } 
    } 
    if (fieldId == 53) {
      synchronized (this) {
        this.dirtyFlags |= 0x20L;
        return true;
      } 
    } 
    if (fieldId == 45) {
      synchronized (this) {
        this.dirtyFlags |= 0x40L;
        return true;
      } 
    } 
    if (fieldId == 52) {
      synchronized (this) {
        this.dirtyFlags |= 0x80L;
        return true;
      } 
    } 
    if (fieldId == 48) {
      synchronized (this) {
        this.dirtyFlags |= 0x100L;
        return true;
      } 
    } 
    if (fieldId == 46) {
      synchronized (this) {
        this.dirtyFlags |= 0x200L;
        return true;
      } 
    } 
    if (fieldId == 47) {
      synchronized (this) {
        this.dirtyFlags |= 0x400L;
        return true;
      } 
    } 
    if (fieldId == 51) {
      synchronized (this) {
        this.dirtyFlags |= 0x800L;
        return true;
      } 
    } 
    if (fieldId == 49) {
      synchronized (this) {
        this.dirtyFlags |= 0x1000L;
        return true;
      } 
    } 
    if (fieldId == 50) {
      synchronized (this) {
        this.dirtyFlags |= 0x2000L;
        return true;
      } 
    } 
    if (fieldId == 19) {
      synchronized (this) {
        this.dirtyFlags |= 0x4000L;
        return true;
      } 
    } 
    // Any other fieldId leaves the flags untouched and triggers no rebind.
    return false;
  }
  
  /**
   * Applies pending changes to the views. usernameField shows username and is visible when
   * enabled. newPasswordField shows newPassword with server as its hint and is visible when checked.
   * domainField shows domain and, with domainDivider and accountLabel, is visible when remember.
   * passwordField shows password with its hint and is visible when loading. confirmPasswordField shows
   * confirmPassword with message as its hint and, with confirmPasswordDivider, is visible when error.
   * optionsLayout follows visible.
   */
  @Override
  public final void executeBindings() {
    long dirty;
    synchronized (this) {
      // The flags are copied and cleared under the lock. A change that arrives while views are
      // being updated sets its bit again and is picked up by the next pass.
      dirty = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    LoginFormState state = this.formState;
    // 8 is View.GONE and 0 is View.VISIBLE; every visibility below is one of these two.
    int hidden = 8;
    String password;
    int domainVisibility;
    LoginFocusListener passwordFocus;
    String server;
    String newPassword;
    String confirmPassword;
    LoginFocusListener newPasswordFocus;
    String domain;
    LoginTextWatcher newPasswordText;
    int newPasswordVisibility;
    LoginTextWatcher confirmPasswordText;
    String username;
    LoginFocusListener confirmPasswordFocus;
    int usernameVisibility;
    boolean enabled;
    IconCacheBrowser passwordText;
    int optionsVisibility;
    String message;
    String hint;
    boolean visible;
    int passwordVisibility;
    int confirmPasswordVisibility;
    // When none of the low 16 bits is set, every value falls to the else branch's defaults and no
    // view is touched.
    if ((0xFFFFL & dirty) != 0L) {
      long loadingMask = dirty & 0x8021L;
      if (loadingMask != 0L) {
        boolean loading;
        // With a null state each flag reads as false, so its views get GONE and each text is null.
        if (state != null) {
          loading = state.loading;
        } else {
          loading = false;
        } 
        if (loadingMask != 0L) {
          // These higher bits only record the chosen branch in the local copy; the view updates
          // below test only the low 16 bits and 0x80000000.
          dirty |= loading ? 33554432L : 16777216L;
        } 
        if (!loading) {
          passwordVisibility = 8;
        } else {
          passwordVisibility = 0;
        } 
      } else {
        passwordVisibility = 0;
      } 
      // The listeners are re-pointed only when the whole state changed (0x1) or on the first bind
      // (0x8000); a change to a single property leaves them as they are.
      if ((dirty & 0x8001L) != 0L && state != null) {
        passwordFocus = this.passwordFocusListener;
        if (passwordFocus == null) {
          passwordFocus = new LoginFocusListener(2);
          this.passwordFocusListener = passwordFocus;
        } 
        passwordFocus.target = state;
        newPasswordText = this.newPasswordWatcher;
        if (newPasswordText == null) {
          newPasswordText = new LoginTextWatcher(1);
          this.newPasswordWatcher = newPasswordText;
        } 
        newPasswordText.target = state;
        newPasswordFocus = this.newPasswordFocusListener;
        if (newPasswordFocus == null) {
          newPasswordFocus = new LoginFocusListener(0);
          this.newPasswordFocusListener = newPasswordFocus;
        } 
        newPasswordFocus.target = state;
        confirmPasswordText = this.confirmPasswordWatcher;
        if (confirmPasswordText == null) {
          confirmPasswordText = new LoginTextWatcher(0);
          this.confirmPasswordWatcher = confirmPasswordText;
        } 
        confirmPasswordText.target = state;
        passwordText = this.passwordWatcher;
        if (passwordText == null) {
          passwordText = new IconCacheBrowser(13);
          this.passwordWatcher = passwordText;
        } 
        passwordText.target = state;
        confirmPasswordFocus = this.confirmPasswordFocusListener;
        if (confirmPasswordFocus == null) {
          confirmPasswordFocus = new LoginFocusListener(1);
          this.confirmPasswordFocusListener = confirmPasswordFocus;
        } 
        confirmPasswordFocus.target = state;
      } else {
        // With a null state these stay null, so the setters below detach the focus listeners and
        // text watchers from the three password fields.
        passwordFocus = null;
        newPasswordText = null;
        newPasswordFocus = null;
        confirmPasswordText = null;
        passwordText = null;
        confirmPasswordFocus = null;
      } 
      long rememberMask = dirty & 0x8003L;
      if (rememberMask != 0L) {
        boolean remember;
        if (state != null) {
          remember = state.remember;
        } else {
          remember = false;
        } 
        if (rememberMask != 0L) {
          dirty |= remember ? 134217728L : 67108864L;
        } 
        if (!remember) {
          domainVisibility = 8;
        } else {
          domainVisibility = 0;
        } 
      } else {
        domainVisibility = 0;
      } 
      // The domain text is trimmed before it is shown; it is refreshed on bit 0x4000 or when the
      // whole state changes.
      if ((dirty & 0xC001L) != 0L && state != null) {
        domain = state.domain.trim();
      } else {
        domain = null;
      } 
      if ((dirty & 0x8201L) != 0L && state != null) {
        confirmPassword = state.confirmPassword;
      } else {
        confirmPassword = null;
      } 
      long checkedMask = dirty & 0x8801L;
      if (checkedMask != 0L) {
        boolean checked;
        if (state != null) {
          checked = state.checked;
        } else {
          checked = false;
        } 
        if (checkedMask != 0L) {
          dirty |= checked ? 2097152L : 1048576L;
        } 
        if (!checked) {
          newPasswordVisibility = 8;
        } else {
          newPasswordVisibility = 0;
        } 
      } else {
        newPasswordVisibility = 0;
      } 
      if ((dirty & 0x8041L) != 0L && state != null) {
        password = state.password;
      } else {
        password = null;
      } 
      if ((dirty & 0x8081L) != 0L && state != null) {
        hint = state.hint;
      } else {
        hint = null;
      } 
      long errorMask = dirty & 0x8101L;
      if (errorMask != 0L) {
        boolean error;
        if (state != null) {
          error = state.error;
        } else {
          error = false;
        } 
        // confirmPasswordField and its divider follow error: error true gives VISIBLE, false gives
        // GONE.
        confirmPasswordVisibility = error ? 0 : 8;
        dirty = errorMask != 0L ? dirty | (error ? 131072L : 65536L) : dirty;
      } else {
        confirmPasswordVisibility = 0;
      } 
      long visibleMask = dirty & 0x8005L;
      if (visibleMask != 0L) {
        if (state != null) {
          visible = state.visible;
        } else {
          visible = false;
        } 
        // optionsLayout follows visible in the same way; visible is kept for the lower divider
        // below.
        optionsVisibility = visible ? 0 : 8;
        dirty = visibleMask != 0L ? visible ? dirty | 0x800000L : dirty | 0x400000L : dirty;
      } else {
        visible = false;
        optionsVisibility = 0;
      } 
      if ((dirty & 0xA001L) != 0L && state != null) {
        server = state.server;
      } else {
        server = null;
      } 
      if ((dirty & 0x8011L) != 0L && state != null) {
        username = state.username.trim();
      } else {
        username = null;
      } 
      if ((dirty & 0x9001L) != 0L && state != null) {
        newPassword = state.newPassword;
      } else {
        newPassword = null;
      } 
      if ((dirty & 0x8401L) != 0L && state != null) {
        message = state.message;
      } else {
        message = null;
      } 
      // enabled drives two things: usernameField visibility (masks that include 0x8) and the lower
      // divider, whose mask 0x800D also includes visible.
      if ((dirty & 0x800DL) != 0L) {
        if (state != null) {
          enabled = state.enabled;
        } else {
          enabled = false;
        } 
        if ((dirty & 0x8009L) != 0L) {
          dirty |= enabled ? 536870912L : 268435456L;
        } 
        if ((dirty & 0x800DL) != 0L) {
          if (enabled) {
            dirty |= 0x80000000L;
          } else {
            dirty |= 0x40000000L;
          } 
        } 
        if ((dirty & 0x8009L) != 0L) {
          usernameVisibility = enabled ? 0 : 8;
        } else {
          usernameVisibility = 0;
        } 
      } else {
        usernameVisibility = 0;
        enabled = false;
      } 
    } else {
      domainVisibility = 0;
      newPasswordVisibility = 0;
      optionsVisibility = 0;
      usernameVisibility = 0;
      enabled = false;
      visible = false;
      passwordVisibility = 0;
      confirmPasswordVisibility = 0;
      passwordText = null;
      confirmPasswordFocus = null;
      newPassword = null;
      server = null;
      domain = null;
      username = null;
      passwordFocus = null;
      newPasswordText = null;
      newPasswordFocus = null;
      confirmPasswordText = null;
      message = null;
      hint = null;
      password = null;
      confirmPassword = null;
    } 
    // 0x80000000 is set only when enabled is true; visible is then re-read from the state so the
    // divider check below sees its current value.
    if ((dirty & 0x80000000L) != 0L) {
      if (state != null) {
        visible = state.visible;
      } 
      if ((dirty & 0x8005L) != 0L) {
        if (visible) {
          dirty |= 0x800000L;
        } else {
          dirty |= 0x400000L;
        } 
      } 
    } 
    // lowerDivider is shown only when both enabled and visible are true. For example, enabled true
    // and visible false give 8 (GONE); enabled false hides it whatever visible holds.
    long dividerMask = dirty & 0x800DL;
    int lowerDividerVisibility;
    if (dividerMask != 0L) {
      if (!enabled) {
        visible = false;
      } 
      if (dividerMask != 0L) {
        dirty |= visible ? 524288L : 262144L;
      } 
      lowerDividerVisibility = visible ? 0 : hidden;
    } else {
      lowerDividerVisibility = 0;
    } 
    if ((dirty & 0x8009L) != 0L) {
      this.usernameField.setVisibility(usernameVisibility);
    } 
    if ((dirty & 0x8011L) != 0L) {
      TextViewBindingAdapter.setText(this.usernameField, username);
    } 
    // Click listeners and the username and domain inverse watchers are attached only on the
    // first-bind pass.
    if ((dirty & 0x8000L) != 0L) {
      TextViewBindingAdapter.setTextWatcher(this.usernameField, null, null, null, this.usernameInverseListener);
      this.backRow.setOnClickListener(this.backListener);
      TextViewBindingAdapter.setTextWatcher(this.domainField, null, null, null, this.domainInverseListener);
      this.submitButton.setOnClickListener(this.submitListener);
    } 
    if ((dirty & 0x8801L) != 0L) {
      this.newPasswordDivider.setVisibility(newPasswordVisibility);
      this.newPasswordField.setVisibility(newPasswordVisibility);
    } 
    if ((dirty & 0x9001L) != 0L) {
      TextViewBindingAdapter.setText(this.newPasswordField, newPassword);
    } 
    // The three password fields get their focus listeners and watchers together, so a new state
    // re-targets all of them in one pass.
    if ((dirty & 0x8001L) != 0L) {
      this.newPasswordField.setOnFocusChangeListener(newPasswordFocus);
      TextViewBindingAdapter.setTextWatcher(this.newPasswordField, null, newPasswordText, null, this.newPasswordInverseListener);
      this.passwordField.setOnFocusChangeListener(passwordFocus);
      TextViewBindingAdapter.setTextWatcher(this.passwordField, null, passwordText, null, this.passwordInverseListener);
      this.confirmPasswordField.setOnFocusChangeListener(confirmPasswordFocus);
      TextViewBindingAdapter.setTextWatcher(this.confirmPasswordField, null, confirmPasswordText, null, this.confirmPasswordInverseListener);
    } 
    if ((dirty & 0xA001L) != 0L) {
      this.newPasswordField.setHint(server);
    } 
    if ((dirty & 0x8003L) != 0L) {
      this.domainDivider.setVisibility(domainVisibility);
      this.domainField.setVisibility(domainVisibility);
      this.accountLabel.setVisibility(domainVisibility);
    } 
    if ((dirty & 0xC001L) != 0L) {
      TextViewBindingAdapter.setText(this.domainField, domain);
    } 
    if ((dirty & 0x8005L) != 0L) {
      this.optionsLayout.setVisibility(optionsVisibility);
    } 
    if ((dirty & 0x800DL) != 0L) {
      this.lowerDivider.setVisibility(lowerDividerVisibility);
    } 
    if ((dirty & 0x8021L) != 0L) {
      this.passwordDivider.setVisibility(passwordVisibility);
      this.passwordField.setVisibility(passwordVisibility);
    } 
    if ((dirty & 0x8041L) != 0L) {
      TextViewBindingAdapter.setText(this.passwordField, password);
    } 
    if ((dirty & 0x8081L) != 0L) {
      this.passwordField.setHint(hint);
    } 
    if ((dirty & 0x8101L) != 0L) {
      this.confirmPasswordDivider.setVisibility(confirmPasswordVisibility);
      this.confirmPasswordField.setVisibility(confirmPasswordVisibility);
    } 
    if ((dirty & 0x8201L) != 0L) {
      TextViewBindingAdapter.setText(this.confirmPasswordField, confirmPassword);
    } 
    if ((dirty & 0x8401L) != 0L) {
      this.confirmPasswordField.setHint(message);
    } 
  }
  
  @Override
  public final void onClick(View view, int sourceId) {
    // sourceId 1 comes from backListener and 2 from submitListener; any other id does nothing.
    // Both paths do nothing when formState is null.
    if (sourceId != 1) {
      if (sourceId == 2) {
        LoginFormState loginFormState = this.formState;
        if (loginFormState != null) {
          LoginMultiSteps loginMultiSteps = loginFormState.steps;
          // When keyLocked is set, the trimmed username is stored for this account before
          // validation runs, so it is stored even if validation later fails.
          if (loginMultiSteps.keyLocked) {
            StorageManager storage = StorageManager.loggingInstance;
            String host = loginMultiSteps.currentSession.address;
            String userName = loginFormState.username.trim();
            // The account row is keyed by host and port joined with a colon; for example host "gw"
            // and port 443 give "gw:443".
            String accountUrl = host + ":" + loginMultiSteps.currentSession.port;
            Log.i("Global", "updateAccountSetUserName host: " + accountUrl);
            synchronized (storage) {
              try {
                ((DatabaseHelper) storage.dataRoot).getWritableDatabase()
                    .execSQL("UPDATE accounts SET uname= ? WHERE url= ?", new Object[] {userName, accountUrl});
                TypedHolder settings = (TypedHolder) storage.cacheDir;
                if (settings != null) {
                  settings.refreshPortalPager();
                } 
              } catch (Exception e) {
                Log.e("Global", "updateAccount " + e.getMessage());
              } 
            } 
          } 
          // The flag is written before validation, so it is stored even when an alert stops the
          // submit.
          ArrayMobileApp.putStoredString("is_start_from_web", "false");
          LoginMultiSteps activity = loginFormState.steps;
          LoginFormState form = activity.viewModel;
          // The domain is checked only when remember is set: it must not be empty after trimming
          // and may be at most 64 characters, so 65 characters shows the too-long alert and
          // nothing is sent.
          if (form.remember) {
            String domain = form.domain.trim();
            if (TextUtils.isEmpty(domain)) {
              activity.showAlert(activity.getString(R.string.validation_title), activity.getString(R.string.domain_required));
              return;
            } 
            if (domain.length() > 64) {
              activity.showAlert(activity.getString(R.string.validation_title), activity.getString(R.string.domain_too_long));
              return;
            } 
          } 
          // Only the first failing check shows an alert, in this order: username when enabled,
          // password when loading, confirm password when error, then new password when checked.
          // The alerts return without sending.
          if (form.enabled && TextUtils.isEmpty(form.username.trim())) {
            activity.showAlert(activity.getString(R.string.validation_title), activity.getString(R.string.username_required));
          } else if (form.loading && TextUtils.isEmpty(form.password)) {
            activity.showAlert(activity.getString(R.string.validation_title), activity.getString(R.string.password_required));
          } else if (form.error && TextUtils.isEmpty(form.confirmPassword)) {
            activity.showAlert(activity.getString(R.string.validation_title), activity.getString(R.string.password_required));
          } else if (form.checked && TextUtils.isEmpty(form.newPassword)) {
            activity.showAlert(activity.getString(R.string.validation_title), activity.getString(R.string.password_required));
          } else {
            AuthRequestBuilder request = new AuthRequestBuilder();
            // With device registration the domain field carries the device name.
            if (activity.deviceRegistration) {
              request.setDeviceInfo(form.domain.trim());
            } 
            // The answer names the policy of the shown steps (the spinner picks it in LoginMultiSteps).
            AuthPolicy policy = activity.authPolicy;
            request.method = policy.name;
            request.username = form.username.trim();
            // The request is built fresh on each valid submit and its attribute list starts empty.
            request.attributes.clear();
            // Attributes the user typed are sent along; the others keep their stored value.
            if (form.loading) {
              AuthAttribute attribute = form.passwordAttribute;
              if (attribute.changed) {
                request.field1 = attribute.value = form.password;
                request.attributes.add(attribute);
              } else {
                request.field1 = attribute.value;
              } 
            } 
            if (form.error) {
              AuthAttribute attribute = form.confirmPasswordAttribute;
              if (attribute.changed) {
                request.field2 = attribute.value = form.confirmPassword;
                request.attributes.add(attribute);
              } else {
                request.field2 = attribute.value;
              } 
            } 
            if (form.checked) {
              AuthAttribute attribute = form.newPasswordAttribute;
              if (attribute.changed) {
                request.field3 = attribute.value = form.newPassword;
                request.attributes.add(attribute);
              } else {
                request.field3 = attribute.value;
              } 
            } 
            if (AppUtils.loggingEnabled) {
              Log.d("mylog", "\u7528\u6237\u8f93\u5165\u5b8c\u6210");
            } 
            // The answer goes to the waiting engine callback.
            // commit() writes synchronously, so the chosen loginMethod is stored before the
            // activity finishes.
            app.vpn.VpnState.vpnSdkData.mLoginAuthInput = request;
            app.vpn.VpnState.setConfigAndNotify(request);
            // The stored login method is the policy's authType, while request.method carries its
            // name.
            TypedHolder prefsHolder = TypedHolder.getInstance();
            int loginMethod = policy.authType;
            ((SharedPreferences) prefsHolder.target).edit().putInt("SP_KEY_LOGIN_METHED", loginMethod).commit();
            activity.finish();
          } 
        } 
      } 
    } else {
      // The back row opens the portal list through the activity that owns the form state.
      LoginFormState loginFormState = this.formState;
      if (loginFormState != null) {
        LoginMultiSteps loginMultiSteps = loginFormState.steps;
        loginMultiSteps.openPortalList();
      } 
    } 
  }
}
