package app.pathdata;

import android.graphics.Color;

/**
 * Colour conversions of the CAM16 code.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** Opaque sRGB colour of an XYZ (D65, Y 0-100) value; channels out of gamut are clamped. */
    public static int fromXyz(float x, float y, float z) {
        x /= 100.0f;
        y /= 100.0f;
        z /= 100.0f;
        float r = 3.2406f * x - 1.5372f * y - 0.4986f * z;
        float g = -0.9689f * x + 1.8758f * y + 0.0415f * z;
        float b = 0.0557f * x - 0.2040f * y + 1.0570f * z;
        return Color.rgb(delinearize(r), delinearize(g), delinearize(b));
    }

    private static int delinearize(float linear) {
        float encoded = linear <= 0.0031308f
                ? linear * 12.92f
                : 1.055f * (float) Math.pow(linear, 1.0 / 2.4) - 0.055f;
        return Math.max(0, Math.min(255, Math.round(encoded * 255.0f)));
    }
}
