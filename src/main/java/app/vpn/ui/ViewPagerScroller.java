/*
 * Scroller for CustomViewPager that replaces each requested scroll duration with a fixed one
 * unless the pager asks for the caller's duration.
 */
package app.vpn.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import net.zenlevik.mobilenow.portal.CustomViewPager;

public final class ViewPagerScroller extends Scroller {
    public final CustomViewPager pager;
    /**
     * Fixed scroll time in milliseconds, the unit Scroller uses; 250 unless changed, and read on
     * each startScroll.
     */
    public int duration = 250;

    public ViewPagerScroller(CustomViewPager customViewPager, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.pager = customViewPager;
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int requestedDuration) {
        int scrollDuration;
        // The pager decides whether the caller's duration or the fixed one applies.
        if (CustomViewPager.useDefaultDuration(this.pager)) {
            scrollDuration = requestedDuration;
        } else {
            scrollDuration = this.duration;
        }
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
