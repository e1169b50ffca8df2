package redirect;

/**
 * Drive redirection setting of RDP launches: when enabled, all local drives are redirected
 * (drivestoredirect=s:*). Held in AppListState.getInstance().driveRedirect by the app-list loader.
 */
public final class DriveRedirect {
    public boolean enabled;
}
