/*
 * Draws ints in [0, 2147418112) from RandomSupport's shared Random source.
 */
package app.random;

import java.io.Serializable;

public final class RandomIntSource extends RandomSupport implements Serializable {

	public int nextNonNegativeInt() {
        return RandomSupport.random.getRandom().nextInt(2147418112);
    }
}
