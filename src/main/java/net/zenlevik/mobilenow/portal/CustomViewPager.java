package net.zenlevik.mobilenow.portal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import app.vpn.ui.ViewPagerScroller;

/**
 * Account pager of PortalList. Swiping can be switched off while a connection is being made
 * (PortalVpnListener), and page changes made in code scroll with ViewPagerScroller's fixed
 * duration, while a user's swipe keeps the duration ViewPager asks for.
 */
public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled = true;
    private boolean userScroll = false;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager keeps its Scroller private, so the own one is put in its place. The
        // interpolator is ViewPager's own (quintic ease-out).
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new ViewPagerScroller(this, context, t -> {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }));
        } catch (ReflectiveOperationException e) {
            Log.e("CustomViewPager", "scroller not replaced", e);
        }
    }

    public final void enableSwipe(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /** True while the pager scrolls because of the user's touch. */
    public static boolean useDefaultDuration(CustomViewPager pager) {
        return pager.userScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        userScroll = true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        userScroll = true;
        return super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        userScroll = false;
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        userScroll = false;
        super.setCurrentItem(item, smoothScroll);
    }
}
