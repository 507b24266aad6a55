/*
 * Converts colors between packed ARGB ints and the CAM16 appearance model, plus the CAM16-UCS
 * coordinates J*, a*, b*. fromInt runs forward: linearized channels go to XYZ, then to CAM16 cone
 * space, are scaled by rgbD, compressed, and turned into hue, J and chroma. fromJch builds the
 * same object straight from J, chroma and hue, and toArgb reverses the forward steps down to XYZ
 * and an int. Both factories use ViewingConditions.DEFAULT while toArgb takes its conditions as a
 * parameter, so a round trip should pass DEFAULT back.
 */
package app.color;

import android.graphics.Color;

import app.pathdata.ColorUtil;

import geometry.GeometryTypeCodes;

public final class Cam16 {
    public final float astar;
    public final float bstar;
    public final float hue;
    public final float lightness;
    public final float jstar;
    public final float chroma;

    /**
     * Takes hue, chroma, J, J*, a*, b* in that order, unlike the field order; J goes into the
     * lightness field.
     */
    public Cam16(float hue, float chroma, float lightness, float jstar, float astar, float bstar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.jstar = jstar;
        this.astar = astar;
        this.bstar = bstar;
    }

    /**
     * Only red, green and blue are read, so the alpha byte of argb does not affect the result.
     */
    public static Cam16 fromInt(int argb) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        int red = Color.red(argb);
        int green = Color.green(argb);
        int blue = Color.blue(argb);
        float rL = GeometryTypeCodes.linearize(red);
        float gL = GeometryTypeCodes.linearize(green);
        float bL = GeometryTypeCodes.linearize(blue);
        float X = (GeometryTypeCodes.SRGB_TO_XYZ[0][0] * rL) + (GeometryTypeCodes.SRGB_TO_XYZ[0][1] * gL) + (GeometryTypeCodes.SRGB_TO_XYZ[0][2] * bL);
        float Y = (GeometryTypeCodes.SRGB_TO_XYZ[1][0] * rL) + (GeometryTypeCodes.SRGB_TO_XYZ[1][1] * gL) + (GeometryTypeCodes.SRGB_TO_XYZ[1][2] * bL);
        float Z = (GeometryTypeCodes.SRGB_TO_XYZ[2][0] * rL) + (GeometryTypeCodes.SRGB_TO_XYZ[2][1] * gL) + (GeometryTypeCodes.SRGB_TO_XYZ[2][2] * bL);
        float rT = (GeometryTypeCodes.XYZ_TO_CAM16RGB[0][0] * X) + (GeometryTypeCodes.XYZ_TO_CAM16RGB[0][1] * Y) + (GeometryTypeCodes.XYZ_TO_CAM16RGB[0][2] * Z);
        float gT = (GeometryTypeCodes.XYZ_TO_CAM16RGB[1][0] * X) + (GeometryTypeCodes.XYZ_TO_CAM16RGB[1][1] * Y) + (GeometryTypeCodes.XYZ_TO_CAM16RGB[1][2] * Z);
        float bT = (GeometryTypeCodes.XYZ_TO_CAM16RGB[2][0] * X) + (GeometryTypeCodes.XYZ_TO_CAM16RGB[2][1] * Y) + (GeometryTypeCodes.XYZ_TO_CAM16RGB[2][2] * Z);

        // Per-channel rgbD scaling; toArgb divides by the same factors to undo it.
        float rD = viewingConditions.rgbD[0] * rT;
        float gD = viewingConditions.rgbD[1] * gT;
        float bD = viewingConditions.rgbD[2] * bT;

        // Compression runs on magnitudes and reapplies the sign afterwards, since Math.pow of a
        // negative base with exponent 0.42 is NaN. Example: rAF = 27.13 gives rA = 400 * 27.13 /
        // 54.26 = 200.
        float rAF = (float) Math.pow(viewingConditions.fl * Math.abs(rD) / 100.0, 0.42);
        float gAF = (float) Math.pow(viewingConditions.fl * Math.abs(gD) / 100.0, 0.42);
        float bAF = (float) Math.pow(viewingConditions.fl * Math.abs(bD) / 100.0, 0.42);
        float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);

        // redness-greenness
        float a = (float) (gA * -12.0 + rA * 11.0 + bA) / 11.0f;
        // yellowness-blueness
        float b = (float) (rA + gA - bA * 2.0) / 9.0f;
        // auxiliary components
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        // For equal responses x on all three channels, a and b are 0 and p2 is 61x / 20 = 3.05x.
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;

        // hue
        float atan2 = (float) Math.atan2(b, a);
        // atan2 yields (-180, 180] degrees, so the negative branch wraps the hue into [0, 360);
        // -90 becomes 270.
        float atanDegrees = atan2 * 180.0f / (float) Math.PI;
        float hue =
                atanDegrees < 0
                        ? atanDegrees + 360.0f
                        : atanDegrees >= 360 ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = hue * (float) Math.PI / 180.0f;

        // achromatic response to color
        float ac = p2 * viewingConditions.nbb;

        // CAM16 lightness and brightness
        float J = 100.0f * (float) Math.pow(ac / viewingConditions.aw, viewingConditions.z * viewingConditions.surroundFactor);
        float brightness = (4.0f / viewingConditions.surroundFactor) * (float) Math.sqrt(J / 100.0f) * (viewingConditions.aw + 4.0f);

        // CAM16 chroma, colorfulness, and saturation.
        float huePrime = (hue < 20.14) ? hue + 360 : hue;
        // Hues below 20.14 are lifted by 360, e.g. 10 becomes 370; cosine repeats every 360
        // degrees, so toArgb, which uses the raw hue, gets the same eHue.
        float eHue = 0.25f * (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8);
        float p1 = 50000.0f / 13.0f * eHue * viewingConditions.nc * viewingConditions.ncb;
        // t is the a/b vector length times p1 over u + 0.305; toArgb recovers that length as
        // gamma.
        float t = (p1 * (float) Math.sqrt(a * a + b * b)) / (u + 0.305f);
        float alpha =
                (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73)
                        * (float) Math.pow(t, 0.9);
        // CAM16 chroma, colorfulness, saturation
        float C = alpha * (float) Math.sqrt(J / 100.0);
        float M = C * viewingConditions.flRoot;
        float s = 50.0f * (float) Math.sqrt((alpha * viewingConditions.surroundFactor) / (viewingConditions.aw + 4.0f));

        // CAM16-UCS components
        float jstar = (1.7f * J) / (1.0f + 0.007f * J);
        float mstar = 1.0f / 0.0228f * (float) Math.log(1.0f + (0.0228f * M));
        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);

        return new Cam16(hue, C, J, jstar, astar, bstar);
    }

    /**
     * Builds a Cam16 from J, chroma and hue in degrees without going through RGB; M comes from
     * chroma via DEFAULT's flRoot, and the hue is stored as given, not wrapped.
     */
    public static Cam16 fromJch(float j, float c, float h) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        float brightness = (4.0f / viewingConditions.surroundFactor) * (float) Math.sqrt(j / 100.0) * (viewingConditions.aw + 4.0f);
        float m = c * viewingConditions.flRoot;
        float alpha = c / (float) Math.sqrt(j / 100.0);
        float s = 50.0f * (float) Math.sqrt((alpha * viewingConditions.surroundFactor) / (viewingConditions.aw + 4.0f));

        // CAM16-UCS components
        float mstar = 1.0f / 0.0228f * (float) Math.log(1.0 + 0.0228 * m);
        float hueRadians = h * (float) Math.PI / 180.0f;
        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);

        return new Cam16(h, c, j, (1.7f * j) / (1.0f + 0.007f * j), astar, bstar);
    }

    /**
     * Inverts fromInt from the stored hue, chroma and J under the given conditions, ending in
     * ColorUtil.fromXyz.
     */
    public int toArgb(ViewingConditions viewingConditions) {
        // With J = 0, chroma / sqrt(0) would be infinity or NaN, so zero chroma or zero J yields
        // alpha 0 instead.
        float alpha = (chroma == 0.0f || lightness == 0.0f) ? 0.0f : chroma / (float) Math.sqrt(lightness / 100.0);

        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73), 1.0 / 0.9);
        float hRad = hue * (float) Math.PI / 180.0f;

        float eHue = 0.25f * (float) (Math.cos(hRad + 2.0) + 3.8);
        // Undoes J = 100 * (ac / aw)^(z * surroundFactor) from fromInt; p2 then undoes the
        // multiplication by nbb.
        float ac = viewingConditions.aw * (float) Math.pow(lightness / 100.0, 1.0 / viewingConditions.surroundFactor / viewingConditions.z);
        float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.nc * viewingConditions.ncb;
        float p2 = ac / viewingConditions.nbb;

        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);

        // gamma is the a/b vector length that reproduces t in the forward formula; the hue's
        // cosine and sine split it into a and b.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        // Inverts the a, b and p2 equations: with a = b = 0 all three equal 460 * p2 / 1403, and
        // since 460 * 3.05 = 1403 this returns x from p2 = 3.05x.
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;

        // Reverses the compression: rA = 200 gives 27.13 * 200 / 200 = 27.13. Past |rA| = 400 the
        // denominator turns negative and max clamps the base to 0.
        float rCBase = (float) Math.max(0, (27.13 * Math.abs(rA)) / (400.0 - Math.abs(rA)));
        float rCScaled = Math.signum(rA) * (100.0f / viewingConditions.fl) * (float) Math.pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) Math.max(0, (27.13 * Math.abs(gA)) / (400.0 - Math.abs(gA)));
        float gCScaled = Math.signum(gA) * (100.0f / viewingConditions.fl) * (float) Math.pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) Math.max(0, (27.13 * Math.abs(bA)) / (400.0 - Math.abs(bA)));
        float bCScaled = Math.signum(bA) * (100.0f / viewingConditions.fl) * (float) Math.pow(bCBase, 1.0 / 0.42);
        float rF = rCScaled / viewingConditions.rgbD[0];
        float gF = gCScaled / viewingConditions.rgbD[1];
        float bF = bCScaled / viewingConditions.rgbD[2];

        float x =
                (GeometryTypeCodes.CAM16RGB_TO_XYZ[0][0] * rF)
                        + (GeometryTypeCodes.CAM16RGB_TO_XYZ[0][1] * gF)
                        + (GeometryTypeCodes.CAM16RGB_TO_XYZ[0][2] * bF);
        float y =
                (GeometryTypeCodes.CAM16RGB_TO_XYZ[1][0] * rF)
                        + (GeometryTypeCodes.CAM16RGB_TO_XYZ[1][1] * gF)
                        + (GeometryTypeCodes.CAM16RGB_TO_XYZ[1][2] * bF);
        float z =
                (GeometryTypeCodes.CAM16RGB_TO_XYZ[2][0] * rF)
                        + (GeometryTypeCodes.CAM16RGB_TO_XYZ[2][1] * gF)
                        + (GeometryTypeCodes.CAM16RGB_TO_XYZ[2][2] * bF);

        return ColorUtil.fromXyz(x, y, z);
    }
}
