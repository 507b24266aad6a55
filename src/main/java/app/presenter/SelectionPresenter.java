package app.presenter;

/**
 * The screen that hosts the feature selection (MapActivity).
 */
public interface SelectionPresenter {
}
