/*
 * Serves the Random held in its EditableSketch storage, failing with NullPointerException through
 * Kotlin's checkNotNullExpressionValue when the storage returns null.
 */
package app.random;

import java.util.Random;

import app.util.EditableSketch;

public final class ThreadLocalRandomProvider extends RandomSource {
	public final EditableSketch implStorage = new EditableSketch(1);

	@Override
	public Random getRandom() {
        Object obj = implStorage.get();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        return ((Random) obj);
    }
}
