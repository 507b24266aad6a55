package core;

/**
 * A rule that decides the direction of a text.
 */
public interface DirectionHeuristic {
}
