package app.util;

import java.util.Random;

/**
 * Per-thread value whose first value on each thread depends on kind. Kind 1 gives a new
 * java.util.Random, used by app.random.ThreadLocalRandomProvider.
 */
public final class EditableSketch extends ThreadLocal {
	public final int kind;

	public EditableSketch(int kind) {
		this.kind = kind;
	}

	@Override
	protected Object initialValue() {
		switch (kind) {
			case 1:
				return new Random();
			default:
				return null;
		}
	}
}
