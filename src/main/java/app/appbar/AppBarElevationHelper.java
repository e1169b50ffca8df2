/*
 * Installs a state list animator on an app bar layout so that its elevation animates between zero
 * and a given value as the view's state changes. The animation duration is read from an integer
 * resource.
 */
package app.appbar;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarElevationHelper {
    public static final int[] stateListAnimatorAttrs = new int[]{android.R.attr.stateListAnimator};
    public static void apply(AppBarLayout appBarLayout, float elevation) {
        int appbarAnimDuration = appBarLayout.getResources().getInteger(
                2131361794);

        // A StateListAnimator uses the first state set that matches the view's current state, so
        // the order of the addState calls matters and the most specific set must be added first.
        StateListAnimator animator = new StateListAnimator();


        final long duration = (long) appbarAnimDuration;
        // An enabled view that has the first custom state and lacks the second (the negative id)
        // animates to zero elevation.
        animator.addState(new int[]{android.R.attr.state_enabled, 2130969620, -2130969621},
                ObjectAnimator.ofFloat(appBarLayout, "elevation", 0)
                        .setDuration(duration));
        animator.addState(new int[]{android.R.attr.state_enabled},
                ObjectAnimator.ofFloat(appBarLayout, "elevation", elevation)
                        .setDuration(duration));
        // The empty state set matches any state, so a disabled view drops to zero at once, with no
        // animation.
        animator.addState(new int[]{}, ObjectAnimator.ofFloat(appBarLayout, "elevation", 0)
                .setDuration(0));
        appBarLayout.setStateListAnimator(animator);

    }
}
