package precision;

/**
 * A number held as the unevaluated sum hi + lo of two doubles (about 106 bits of mantissa). The
 * operations change this value in place.
 */
public final class DoubleDouble {
    /**
     * 2^27 + 1, splits a double into two halves of 26 bits.
     */
    private static final double SPLIT = 134217729.0;

    public double hi;
    public double lo;

    public DoubleDouble(double value) {
        this.hi = value;
        this.lo = 0.0;
    }

    public DoubleDouble add(double value) {
        return addParts(value, 0.0);
    }

    /**
     * Adds yhi + ylo.
     */
    public DoubleDouble addParts(double yhi, double ylo) {
        double S = hi + yhi;
        double T = lo + ylo;
        double e = S - hi;
        double f = T - lo;
        double s = S - e;
        double t = T - f;
        s = (yhi - e) + (hi - s);
        t = (ylo - f) + (lo - t);
        e = s + T;
        double H = S + e;
        double h = e + (S - H);
        e = t + h;
        double zhi = H + e;
        lo = e + (H - zhi);
        hi = zhi;
        return this;
    }

    public DoubleDouble multiply(DoubleDouble y) {
        double C = SPLIT * hi;
        double hx = C - hi;
        double c = SPLIT * y.hi;
        hx = C - hx;
        double tx = hi - hx;
        double hy = c - y.hi;
        C = hi * y.hi;
        hy = c - hy;
        double ty = y.hi - hy;
        c = ((((hx * hy - C) + hx * ty) + tx * hy) + tx * ty) + (hi * y.lo + lo * y.hi);
        double zhi = C + c;
        hx = C - zhi;
        lo = c + hx;
        hi = zhi;
        return this;
    }
}
