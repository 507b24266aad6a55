package core;

/**
 * Base class of logging.LogHolder. LogHolder only calls its two-argument constructor, with
 * nulls; nothing else of it is used.
 */
public abstract class BaseComponent {

    protected BaseComponent(Object first, Object second) {
    }
}
