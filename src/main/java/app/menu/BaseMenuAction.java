package app.menu;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;

import app.layer.LayerTocController;

import app.feedback.FeedbackView;

/**
 * Base for menu actions. The dependencies are fixed at construction, while the title, item id,
 * menu item and icon are filled in later.
 */
public abstract class BaseMenuAction {

    // references to dependencies
    public final Context context;
    public final Activity activity;
    public final SelectionManager selectionManager;
    public final FeedbackView feedbackView;
    public final LayerTocController helper;
    public String title; // title to show
    public int itemId;
    public MenuItem menuItem; // the corresponding menu element
    public int icon;

    public BaseMenuAction(Context context, Activity activity, FeedbackView feedbackView, LayerTocController helper, SelectionManager selectionManager) {
        this.context = context;
        this.activity = activity;
        this.feedbackView = feedbackView;
        this.helper = helper;
        this.selectionManager = selectionManager;
    }

    /**
     * Lists and adapters show the title, so an action with no title set prints as null.
     */
    @Override
    public final String toString() {
        return title;
    }
}
