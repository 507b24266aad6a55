package app.random;

import java.util.Random;

/**
 * Source of the java.util.Random that RandomSupport hands out; each provider decides how the
 * instance is kept (one per thread in both providers).
 */
public abstract class RandomSource {

	public abstract Random getRandom();
}
