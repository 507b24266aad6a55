/*
 * Holds the paints, path and colours for drawing a soft shadow: one base colour is turned into
 * three alpha levels that fade to transparent, and the fill paint takes the strongest of them.
 * Fixed gradient stop arrays sit beside colour arrays of the same length.
 */
package map.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPainter {
	private static final float GRADIENT_START = 0f;
	private static final float GRADIENT_RATIO = 0.5f;

    public static final int[] gradientColors3 = new int[3];
    public static final float[] gradientStops3 = new float[] { GRADIENT_START,
            GRADIENT_RATIO, 1f };
    public static final int[] gradientColors4 = new int[4];
    public static final float[] gradientStops4 = new float[] { GRADIENT_START,
            GRADIENT_START, GRADIENT_RATIO, 1f };

    public final Path shadowPath = new Path();

    public final Paint clearPaint = new Paint();

    public final Paint fillPaint = new Paint();

    public final Paint blurPaint;
    public final Paint outerBlurPaint;

    public int startColor;
    public int middleColor;
    public int endColor;

    public ShadowPainter() {
        setBaseColor(Color.BLACK);
        clearPaint.setColor(Color.TRANSPARENT);
        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        // outerBlurPaint starts as a copy of blurPaint's dither flag and fill style but is its own
        // Paint, so changing one leaves the other as it is.
        outerBlurPaint = new Paint(blurPaint);
    }

    /**
     * Sets the shadow's colour, based on a base colour; the shadow will use
     * this colour with varying levels of transparency
     *
     * @param c Base colour
     */
    public void setBaseColor(int c) {
        // Alphas are on the 0 to 255 scale and fall from start to end, so the shadow fades out to
        // fully transparent.
        startColor = ColorUtils.setAlphaComponent(c, 68); //0.27f
        middleColor = ColorUtils.setAlphaComponent(c, 20); // 0.08f
        endColor = ColorUtils.setAlphaComponent(c, 0);

        fillPaint.setColor(startColor);
    }

}
