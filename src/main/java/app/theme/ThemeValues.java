/*
 * Reads three theme colors, a boolean theme flag and the display density from the context once, at
 * construction, into final fields.
 */
package app.theme;

import android.content.Context;
import android.support.v4.media.session.f;
import android.util.TypedValue;

import content.VpnState;

/**
 * Contains theme values.
 */
public final class ThemeValues {
	public final boolean enabled;
	public final int themeAccent;
	public final int themeBackground;
	public final int themeBorder;

	public final float density;

	/**
	 * Math.round(5.1) rounds to 5, so this constant is always 5.
	 */
	public static final int fixedRatio = (int) Math.round(5.1);

	public ThemeValues(Context context) {
		this.enabled = f.f0(context, 2130969001, false);

		TypedValue typedValue = f.e0(context, 2130969000);
		int themeAccent = 0;
		if (typedValue != null) {
			// A nonzero resourceId means the attribute points at a color resource, resolved
			// through VpnState.getColor; otherwise data holds the literal color, and a null lookup
			// leaves 0.
			themeAccent = typedValue.resourceId != 0 ? VpnState.getColor(context, typedValue.resourceId) : typedValue.data;
		}
		this.themeAccent = themeAccent;

		typedValue = f.e0(context, 2130968999);
		int themeBackground = 0;
		if (typedValue != null) {
			// Same resolution rule as the accent color.
			themeBackground = typedValue.resourceId != 0 ? VpnState.getColor(context, typedValue.resourceId) : typedValue.data;
		}
		this.themeBackground = themeBackground;

		typedValue = f.e0(context, 2130968872);
		int themeBorder = 0;
		if (typedValue != null) {
			themeBorder = typedValue.resourceId != 0 ? VpnState.getColor(context, typedValue.resourceId) : typedValue.data;
		}
		this.themeBorder = themeBorder;

		this.density = context.getResources().getDisplayMetrics().density;
	}
}
