package app.vpn.ui;

import net.zenlevik.mobilenow.portal.PortalList;

import androidx.databinding.BaseObservable;

/**
 * ViewModel for the portal list screen.
 */
public final class PortalListViewModel extends BaseObservable {

    public final PortalList portalList;

    /**
     * The list starts visible; no setter here notifies, so callers must notify bindings after
     * changing visible.
     */
    public PortalListViewModel(PortalList portalList) {
        this.portalList    = portalList;
        visible       = true;
    }

    // ---- Data model visible flag
    public boolean visible;
}
