/*
 * Hands each calling thread its own ThreadLocalRandom, so no generator is shared between threads.
 */
package app.random2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.random.RandomSource;

public final class ThreadLocalRandomProvider extends RandomSource {

	@Override
	public Random getRandom() {
		return ThreadLocalRandom.current();
	}

}
