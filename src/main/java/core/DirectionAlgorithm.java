package core;

/**
 * Finds the text direction of the first characters of a text: 0 right to left, 1 left to right,
 * 2 not known yet.
 */
public interface DirectionAlgorithm {
    int checkDirection(CharSequence text, int count);
}
