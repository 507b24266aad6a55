package app.api;

/**
 * Receptor de eventos (app.filter.FilterListener).
 */
public interface Listener {
}
