/*
 * A bar in the title area that offers sign-in with an account from the device. onFinishInflate
 * finds the child views and registers the bar as the click listener for its login and cancel
 * controls. setTitleBar must be called before hide or any click, since both go through titleBar.
 * Login disables the controls, shows progress and asks AccountManager for a token for the chosen
 * account, with the LoginRequest as callback. Cancel detaches the request from its owner and hides
 * the bar with an animation.
 */
package net.zenlevik.mobilenow.browser;

import android.accounts.AccountManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

public class AutologinBar extends LinearLayout implements View.OnClickListener {

    public Button loginButton;
    public View cancelView;
    public Spinner accountSpinner;
    public ProgressBar loginProgress;
    public TextView statusText;

    public LoginRequest loginRequest;
    public TitleBar titleBar;
    public ArrayAdapter accountAdapter;

    public AutologinBar(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    /**
     * Three paths: for a popup the tab is reset and the bar hidden at once; with notify the bar
     * plays an animation handled by AnimationEndListener; without notify it is hidden only when no
     * animation is attached to it.
     */
    public final void hide(boolean notify) {
        TitleBar titleBar = this.titleBar;

        BrowserTab currentTab = titleBar.tab;
        boolean isPopup = titleBar.isPopup;

        if (isPopup) {
            currentTab.resetState();
            titleBar.autologinView.setVisibility(GONE);

            TabTitleSource titleSource = currentTab.titleSource;
            // The tab's title view is redrawn after the bar is hidden; a tab with no title source
            // is skipped.
            View invalidateView = (titleSource == null) ? null : titleSource.titleView;
            if (invalidateView != null) {
                invalidateView.invalidate();
            }

            return;
        }

        if (notify) {
            Animation animation = AnimationUtils.loadAnimation(titleBar.getContext(), 2130771981);
            Animation.AnimationListener animationListener = new AnimationEndListener(titleBar);
            animation.setAnimationListener(animationListener);
            titleBar.autologinView.startAnimation(animation);

            return;
        }

        if (titleBar.autologinView.getAnimation() == null) {
            titleBar.autologinView.setVisibility(GONE);

            TabTitleSource titleSource = currentTab.titleSource;
            View invalidateView = (titleSource == null) ? null : titleSource.titleView;
            if (invalidateView != null) {
                invalidateView.invalidate();
            }
        }

    }

    @Override
    public final void onClick(View view) {
        if (this.cancelView == view) {
            LoginRequest loginRequest = this.loginRequest;
            if (loginRequest != null) {
                // Clears the owner's pendingRequest and drops the local reference before the
                // animated hide.
                loginRequest.owner.pendingRequest = null;
                this.loginRequest = null;
            }
            this.hide(true);
        } else if (this.loginButton == view) {
            LoginRequest loginRequest = this.loginRequest;
            if (loginRequest != null) {
                // The controls stay disabled and the progress bar visible while the token request
                // is pending.
                this.accountSpinner.setEnabled(false);
                this.loginButton.setEnabled(false);
                this.loginProgress.setVisibility(VISIBLE);
                this.statusText.setVisibility(GONE);
                // The request is set to state 2 and pointed at this bar before the token call.
                loginRequest.state = 2;
                loginRequest.bar = this;
                AccountManager accMgr = loginRequest.accountManager;
                // The spinner's selected position is used as an index into loginRequest.accounts.
                // With no options and a null handler, AccountManager delivers the callback on the
                // main thread.
                accMgr.getAuthToken(loginRequest.accounts[accountSpinner.getSelectedItemPosition()], loginRequest.authTokenType, null, loginRequest.context, loginRequest, null);
            }
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        this.accountSpinner = (Spinner) this.findViewById(R.id.autologin_account_spinner);

        this.loginButton = (Button) this.findViewById(R.id.autologin_login_button);
        this.loginButton.setOnClickListener(this);

        this.loginProgress = (ProgressBar) this.findViewById(R.id.autologin_progress);

        this.statusText = (TextView) this.findViewById(R.id.autologin_status);
        this.cancelView = this.findViewById(R.id.autologin_cancel_button);
        this.cancelView.setOnClickListener(this);
    }

    /**
     * Must be called before hide or onClick, since both dereference titleBar.
     */
    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

}
