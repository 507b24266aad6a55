/*
 * Reads the elevation overlay theme attributes from the context once, at construction, into final
 * fields. It passes false and 0 as fallback values, along with the screen density from the display
 * metrics.
 */
package app.theme;

import android.content.Context;

import db.spatial.meta.OctantUtil;

import es.vellanor.ita.crtdrd.R;

public final class ElevationOverlayProvider {

    /**
     * Math.round(5.1000000000000005) gives 5, so the constant is the int 5.
     */
    public static final int ELEVATION_STEP = (int) Math.round(5.1000000000000005d);

    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        this.enabled = OctantUtil.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = OctantUtil.resolveColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = OctantUtil.resolveColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = OctantUtil.resolveColor(context, R.attr.colorSurface, 0);
        // The density is stored as is, so later conversions from dp use the device value, for
        // example 2.0 on a screen that doubles dp.
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }
}
