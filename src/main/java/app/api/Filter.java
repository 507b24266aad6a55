package app.api;

/**
 * Filtro de selección (app.filter.EmptyFilter).
 */
public interface Filter {
}
