/*
 * Shows the log settings screen. onCreate binds the activity_log layout to the LogFlags model and
 * sets the verbose-logging switch from the saved IS_OPEN_SDK_LOG preference, handing later changes
 * to a TypedHolder listener.
 */
package net.zenlevik.mobilenow.portal;

import app.core.AppUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import app.binding.ListBinding;
import app.binding.LogSettingsBinding;

import app.compat.TypedHolder;

import app.vpn.ui.LogFlags;
import app.vpn.ui.OptionListAdapter;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;

public class LogActivity extends BaseActivity
{

  public static final int defaultMode = 0;

  public ListBinding binding;

  public LayoutInflater inflater;
  public boolean        isOpen;
  public int            logLevel;
  public OptionListAdapter     logAdapter;
  public final LogFlags viewModel;

  /**
   * Defaults until onCreate runs: log level 4 and logging switched on.
   */
  public LogActivity()
  {
    super();
    viewModel = new LogFlags(this);
    logLevel = 4;
    isOpen = true;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    binding = ((ListBinding)DataBindingUtil.setContentView(this, R.layout.activity_log));
    LogFlags model = viewModel;
    LogSettingsBinding logSettingsBinding = (LogSettingsBinding)binding;
    // Registers the model, marks the binding dirty while holding its lock, and notifies property
    // 76 so the requested rebind reads the new model.
    logSettingsBinding.updateRegistration(0, model);
    logSettingsBinding.model = model;
    synchronized(logSettingsBinding)
    {
      logSettingsBinding.dirtyFlags |= 1L;
    }
    logSettingsBinding.notifyPropertyChanged(76);
    logSettingsBinding.requestRebind();
    inflater = getLayoutInflater();
    logAdapter = new OptionListAdapter(this);
    SharedPreferences preferences = AppUtils.preferences;
    // Falls back to true when the preference is absent or AppUtils.preferences is null.
    isOpen = preferences != null ? preferences.getBoolean("IS_OPEN_SDK_LOG", true) : true;
    ShSwitchView logSwitchView = (ShSwitchView)findViewById(R.id.verbose_logging);
    logSwitchView.setChecked(isOpen);
    logSwitchView.setOnCheckedChangeListener(new TypedHolder(20, this));
  }
  
}
