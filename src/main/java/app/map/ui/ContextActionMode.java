/*
 * Implements an appcompat ActionMode on top of an ActionBarContextView. Title, subtitle and custom
 * view calls are forwarded to that view, while a MenuBuilder owned by the mode sends item
 * selections and mode changes back here and on to the supplied ActionMode.Callback. The Callback
 * is asked to prepare on invalidate, is told of clicks on item selection, and is told to destroy
 * on the first finish.
 */
package app.map.ui;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

/**
 * A mode for contextual actions.
 */
public final class ContextActionMode extends ActionMode implements MenuBuilder.Callback {
    public final Context mContext;
    public final ActionBarContextView mContextView;
    public final ActionMode.Callback mCallback;
    /**
     * Held weakly so the mode does not keep a replaced view alive; the context view receives the
     * strong reference in setCustomView.
     */
    public WeakReference mCustomView;
    public final MenuBuilder mMenu;
    /**
     * Set by the first finish call; later calls return early, so onDestroyActionMode fires at most
     * once.
     */
    public boolean mFinished;

    public ContextActionMode(Context context, ActionBarContextView contextView, ActionMode.Callback callback) {
        mContext = context;
        mContextView = contextView;
        mCallback = callback;
        // The menu is built with the context view's Context rather than mContext, the same Context
        // getMenuInflater uses.
        MenuBuilder menu = new MenuBuilder(contextView.getContext());
        menu.setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mMenu = menu;
        // The menu reports item selection and mode changes back to this mode through its Callback.
        mMenu.setCallback(this);
    }

    @Override
    public final void finish() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mCallback.onDestroyActionMode(this);
    }

    @Override
    public final View getCustomView() {
        WeakReference<View> reference = mCustomView;
        return reference != null ? reference.get() : null;
    }

    @Override
    public final MenuBuilder getMenu() {
        return mMenu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // A new inflater is created on every call.
        return new SupportMenuInflater(mContextView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return mContextView.getSubtitle();
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
        // Re-runs onPrepareActionMode against the menu before the overflow is shown.
        invalidate();
        mContextView.showOverflowMenu();
    }

    @Override
    public final CharSequence getTitle() {
        return mContextView.getTitle();
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return mCallback.onActionItemClicked(this, item);
    }

    @Override
    public final void invalidate() {
        mCallback.onPrepareActionMode(this, mMenu);
    }

    @Override
    public final boolean isTitleOptional() {
        return mContextView.isTitleOptional();
    }

    @Override
    public final void setCustomView(View view) {
        mContextView.setCustomView(view);
        mCustomView = view != null ? new WeakReference(view) : null;
    }

    @Override
    public final void setSubtitle(int resId) {
        // String resources are resolved through mContext, not the context view's Context.
        String string = mContext.getString(resId);
        setSubtitle(string);
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        mContextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(int resId) {
        String string = mContext.getString(resId);
        setTitle(string);
    }

    @Override
    public final void setTitle(CharSequence title) {
        mContextView.setTitle(title);
    }

    @Override
    public final void setTitleOptionalHint(boolean titleOptional) {
        // Super records the hint as well, so the base ActionMode's own hint value stays in step
        // with the view.
        super.setTitleOptionalHint(titleOptional);
        mContextView.setTitleOptional(titleOptional);
    }
}
