package app.feedback;

/**
 * The screen that tasks, dialogs and finishers report to: it redraws, shows and hides its
 * progress and keeps the orientation while a dialog is open. Implemented by MapActivity and
 * DefaultAlphaActivity.
 */
public interface FeedbackView {

    /** Redraws the content. */
    void refresh();

    /** Shows that work is in progress. */
    void showProgress();

    /** Hides the progress shown by showProgress. */
    void hideProgress();

    /** A form dialog has been shown over the screen. */
    void onDialogShown();

    /** A copy of features starts. */
    void onCopyStart();

    /** Keeps the current orientation. */
    void lockOrientation();

    /** Follows the device orientation again. */
    void unlockOrientation();
}
