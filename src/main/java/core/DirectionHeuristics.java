package core;

/**
 * The direction rules in use: DEFAULT takes the first strong character.
 */
public final class DirectionHeuristics {

    public static final DirectionHeuristic DEFAULT = new DirectionHeuristic() {
    };

    private DirectionHeuristics() {
    }
}
