package app.presenter;

/**
 * The screen that hosts the sketch and edit tools (MapActivity). Tools keep it and cast it to
 * the activity where they need it.
 */
public interface EditPresenter {
}
