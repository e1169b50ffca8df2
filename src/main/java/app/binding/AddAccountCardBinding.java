/*
 * Binds an add-account card made of a card view, an image button and a title, and sends taps on
 * the button or the title to the same steps. Those steps install a new PortalCallback on the
 * portal activity's permission helper and then start the AddNewAccount activity. The constructor
 * maps the views from the root, builds one ClickListener per tappable view, marks bit 0x2 dirty
 * and requests a rebind, and executeBindings then attaches both listeners. The view model only
 * serves as the route from a tap to the presenter and its activity.
 */
package app.binding;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import callback.ClickHandler;
import callback.ClickListener;
import app.portal.PortalCallback;
import app.vpn.ui.AccountPresenter;
import app.vpn.ui.AccountCardModel;
import net.zenlevik.mobilenow.portal.PortalList;

public final class AddAccountCardBinding extends ViewDataBinding implements ClickHandler {

    public final ImageButton addButton;
    public final CardView cardView;
    public final TextView titleText;
    public final ClickListener addClickListener;
    public final ClickListener titleClickListener;
    public AccountCardModel viewModel;
    /**
     * Starts with every bit set, but the constructor replaces it with 0x2 before the first pass.
     */
    public long dirtyFlags = 0xffffffffffffffffL;

    public AddAccountCardBinding(View root) {
        super(null, root, 1);
        Object[] bindings = ViewDataBinding.mapBindings(null, root, 3, null, null);

        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.addButton = (ImageButton) bindings[1];
        this.addButton.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);

        setRootTag(root);

        // The ids 1 and 2 given here come back as the which argument of onClick.
        this.addClickListener = new ClickListener(this, 1);
        this.titleClickListener = new ClickListener(this, 2);
        synchronized (this) {
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(View view, int which){
        switch (which){
            // With no view model bound the tap does nothing. The callback is stored before
            // startActivity, so it is already set when the new activity is launched.
            case 1:
                if(viewModel != null) {
                    AccountPresenter presenter = viewModel.parent;
                    PortalList activity = presenter.activity;
                    activity.permissionHelper.callback = new PortalCallback(2, presenter);
                    Intent i = new Intent(activity,
                            net.zenlevik.mobilenow.portal.AddNewAccount.class);
                    activity.startActivity(i);
                }
                break;
            case 2:
                if(viewModel != null) {
                    AccountPresenter presenter = viewModel.parent;
                    PortalList activity = presenter.activity;
                    activity.permissionHelper.callback = new PortalCallback(2, presenter);
                    Intent i = new Intent(activity,
                            net.zenlevik.mobilenow.portal.AddNewAccount.class);
                    activity.startActivity(i);
                }
                break;
        }
    }
    @Override
    public final void executeBindings() {
        long dirtyFlags;

        // Flags are read and cleared under the lock, so a change reported during this pass keeps
        // its bit for the next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }


        // Bit 0x2 is set only by the constructor, so the listeners are attached on the first pass.
        if ((0x2L & dirtyFlags) != 0) {
            this.addButton.setOnClickListener(this.addClickListener);
            this.titleText.setOnClickListener(this.titleClickListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localField, Object object, int fieldId) {
        AccountCardModel viewModel = (AccountCardModel) object;
        // Field id 0 (the whole model) marks bit 0x1 and reports the change as handled; any other
        // id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
}
