package redirect;

/**
 * Drive redirection setting of RDP launches: when enabled, all local drives are redirected
 * (drivestoredirect=s:*). Held in c.b().f_2 by the app-list loader.
 */
public final class DriveRedirect {
    public boolean enabled;
}
