package card;

/**
 * Room a card keeps around its rounded background.
 */
public final class ShadowMetrics {

    /**
     * A rounded corner leaves uncovered the part (1 - CORNER_RATIO) of its radius along each side:
     * the point of the arc at 45 degrees lies radius * cos(45) from the corner's centre.
     */
    public static final double CORNER_RATIO = Math.cos(Math.toRadians(45));

    /**
     * Cards keep the same room on every side.
     */
    public static final int SHADOW_MODE = 0;

    private ShadowMetrics() {
    }

    /**
     * The vertical room: the padding, plus the uncovered part of the corners when they must not
     * overlap the content.
     */
    public static float calculateVerticalPadding(float padding, float radius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) ((1.0 - CORNER_RATIO) * radius + padding) : padding;
    }
}
