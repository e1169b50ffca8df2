/*
 * Builds one shared set of color-appearance viewing parameters when the class loads, from
 * RouteEntry's white point, conversion matrix and background luminance, and holds them in public
 * final fields. The static block runs in a fixed order: it passes the white point through the
 * matrix, then derives a clamped adaptation degree, per-channel white scales, a luminance-level
 * factor fl, background-ratio factors and the white's compressed responses. It passes the results
 * to the constructor by position.
 */
package app.colors;

public final class ColorViewConditions {

    /**
     * Final fixes only the reference; the array built in the static block is stored without a copy
     * and its elements stay writable.
     */
    public final float[] whitePointScale;
    public final float adaptingLuminance;
    public final float backgroundFactor;
    public final float surroundFactor;
    public final float colorfulnessFactor;
    public final float achromaticResponse;
    public final float nonlinearResponse;
    public final float saturation;
    public final float chromaticInduction;
    public final float impactOfSurround;

    public ColorViewConditions(float adaptingLuminance, float saturation, float chromaticInduction, float impactOfSurround,
                               float surroundFactor, float colorfulnessFactor, float[] whitePointScale,
                               float achromaticResponse, float nonlinearResponse, float backgroundFactor)
    {

        this.adaptingLuminance = adaptingLuminance;
        this.saturation = saturation;
        this.chromaticInduction = chromaticInduction;
        this.impactOfSurround = impactOfSurround;
        this.surroundFactor = surroundFactor;
        this.colorfulnessFactor = colorfulnessFactor;
        this.whitePointScale = whitePointScale;
        this.achromaticResponse = achromaticResponse;
        this.nonlinearResponse = nonlinearResponse;
        this.backgroundFactor = backgroundFactor;
    }

    public final static ColorViewConditions defaultConditions;

    // Default viewing conditions derived from the reference white point and background luminance.
    static {
        float adaptingLuminance = (float) (RouteEntry.backgroundLuminance() * 63.66197723675813 / 100.0);

        float surroundFactor = 1.0f;
        float colorfulnessFactor = 1.0f;

        // Multiplies the white point by conversionMatrix as a row-major 3x3 matrix, with row i
        // giving component i.
        float[] whitePointxyz = new float[]{0, 0, 0};
        whitePointxyz[0] = RouteEntry.whitePoint[0] * RouteEntry.conversionMatrix[0][0] + RouteEntry.whitePoint[1] * RouteEntry.conversionMatrix[0][1] + RouteEntry.whitePoint[2] * RouteEntry.conversionMatrix[0][2];
        whitePointxyz[1] = RouteEntry.whitePoint[0] * RouteEntry.conversionMatrix[1][0] + RouteEntry.whitePoint[1] * RouteEntry.conversionMatrix[1][1] + RouteEntry.whitePoint[2] * RouteEntry.conversionMatrix[1][2];
        whitePointxyz[2] = RouteEntry.whitePoint[0] * RouteEntry.conversionMatrix[2][0] + RouteEntry.whitePoint[1] * RouteEntry.conversionMatrix[2][1] + RouteEntry.whitePoint[2] * RouteEntry.conversionMatrix[2][2];

        // surroundFactor is fixed at 1.0 just above, so this always picks 0.69.
        float calcImpactOfSurround = surroundFactor >= 0.9 ? 0.69f : 0.655f;
        // Adaptation degree: with adaptingLuminance 0 the exponential is about 0.634, giving about
        // 0.824; larger luminance pushes it toward 1, and the clamp keeps it within [0, 1].
        float Dis = surroundFactor * (1f - (0.2777778f * (float) Math.exp((-adaptingLuminance - 42f) / 92f)));
        if (Dis > 1.0) {
            Dis = 1.0f;
        } else if (Dis < 0.0) {
            Dis = 0.0f;
        }

        // With Dis = 1 each factor is 100 over that white component, so the scaled white becomes
        // 100; with Dis = 0 every factor is 1.
        float impactOfScale1 = Dis * (100.0f / whitePointxyz[0]) + 1.0f - Dis;
        float impactOfScale2 = Dis * (100.0f / whitePointxyz[1]) + 1.0f - Dis;
        float impactOfScale3 = Dis * (100.0f / whitePointxyz[2]) + 1.0f - Dis;
        float[] whitePointScale = new float[]{impactOfScale1, impactOfScale2, impactOfScale3};

        // At adaptingLuminance 0, k and k4 are 1, k4F is 0 and fl comes out 0, which makes every p
        // and rgbWhite value 0.
        float k = 1.0f / ((5.0f * adaptingLuminance) + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        float fl = (k4 * adaptingLuminance) + (0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance));

        // Example: n = 0.2 gives z ≈ 1.48 + 0.447 = 1.927 and nbb ≈ 0.725 / 0.7248 ≈ 1.000.
        float n = RouteEntry.backgroundLuminance() / RouteEntry.whitePoint[1];
        float z = 1.48f + (float) Math.sqrt(n);
        float nbb = 0.725f / (float) Math.pow(n, 0.2);
        float ncb = nbb;
        float p1 = (float) Math.pow(fl * whitePointScale[0] * whitePointxyz[0] / 100.0, 0.42);
        float p2 = (float) Math.pow(fl * whitePointScale[1] * whitePointxyz[1] / 100.0, 0.42);
        float p3 = (float) Math.pow(fl * whitePointScale[2] * whitePointxyz[2] / 100.0, 0.42);
        // Each response is 400p/(p + 27.13), which is 0 at p = 0 and rises toward 400 without
        // reaching it.
        float[] rgbWhite = new float[]{(400.0f * p1) / (p1 + 27.13f), (400.0f * p2) / (p2 + 27.13f), (400.0f * p3) / (p3 + 27.13f)};

        final float lA = rgbWhite[0] * 2.0f + rgbWhite[1] + rgbWhite[2] * 0.05f;
        final float Aw = lA * nbb;

        // Arguments bind by position, not by name: adaptingLuminance receives n, saturation Aw,
        // chromaticInduction nbb, impactOfSurround ncb, surroundFactor the 0.69/0.655 choice,
        // achromaticResponse fl, nonlinearResponse fl^0.25 and backgroundFactor z.
        defaultConditions = new ColorViewConditions(n, Aw, nbb, ncb, calcImpactOfSurround, colorfulnessFactor,
                whitePointScale, fl, (float) Math.pow(fl, 0.25), z);
    }

}
