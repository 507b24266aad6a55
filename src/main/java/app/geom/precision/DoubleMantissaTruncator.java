package app.geom.precision;

/**
 * Razón de ser: Implementación de un algoritmo que calcula el máximo de bits comunes de la mantissa
 * de un conjunto de números tipo <code>double</code>. El algoritmo puede utilizarse en un bucle
 * invocando a {@link #truncate(double)}.
 */

public final class DoubleMantissaTruncator {

    /**
     * True until the first value is seen. That value is kept whole as the starting common bits.
     */
    public boolean first = true;

    public long exponent;

    public long bits = 0L;

    public final void truncate(double d){
        long bits = Double.doubleToLongBits(d);

        if( first ){
            this.bits = bits;

            // el signo y el exponente ocupan los 12 bits altos del entero largo que los contiene
            exponent = bits >> 52;
            first = false;

        } else {
            long exponent = bits >> 52;
            // si el signo o el exponente difieren, no hay parte común
            if( exponent != this.exponent ){
                this.bits = 0L;

            // buscamos la parte común, desde el bit 51 hacia los bits bajos de la mantissa
            } else {
                int common = 0;
                int commonBits = 52;
                // Bit 52 is the lowest exponent bit, already known to match, so the scan starts at
                // bit 51. If all 52 mantissa bits match, commonBits stays 52.
                for(int bit = 51; bit >= 0; bit--){
                    // Shift binds tighter than &, so this tests the single bit at position bit.
                    boolean b1 = (this.bits & 1L << bit) != 0;
                    boolean b2 = (bits & 1L << bit) != 0;
                    if( b1 != b2 ){
                        commonBits = common;
                        break;
                    }
                    common++;
                }
                // This clears the low 52 - commonBits bits. With commonBits 52 the mask is empty
                // and nothing is cleared.
                this.bits &= ~((1L << 64 - 12 - commonBits) - 1L);
            }
        }
    }
}
