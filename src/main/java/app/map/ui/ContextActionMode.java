package app.map.ui;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import app.map.menu.MenuCallback;
import app.map.menu.MenuModel;

import java.lang.ref.WeakReference;

/**
 * A mode for contextual actions.
 */
public final class ContextActionMode extends ActionModeBase implements MenuCallback {
    public final Context mContext;
    public final ActionBarContextView mContextView;
    public final ActionModeCallback mCallback;
    /**
     * The custom view is held weakly so this mode does not keep it alive; getCustomView returns
     * null once it is collected.
     */
    public WeakReference mCustomView;
    public final MenuModel mMenu;
    public boolean mFinished;

    public ContextActionMode(Context context, ActionBarContextView contextView, ActionModeCallback callback) {
        mContext = context;
        mContextView = contextView;
        mCallback = callback;
        MenuModel menu = new MenuModel(contextView.getContext());
        menu.defaultShowAsAction = 1;
        mMenu = menu;
        // The menu reports item selection and mode changes back to this mode through MenuCallback.
        mMenu.callback = this;
    }

    @Override
    public final void finish() {
        if (mFinished) {
            return;
        }
        // The flag is set before the callback, so a repeated or reentrant finish notifies
        // onDestroyActionMode only once.
        mFinished = true;
        mCallback.onDestroyActionMode(this);
    }

    @Override
    public final View getCustomView() {
        WeakReference<View> reference = mCustomView;
        return reference != null ? reference.get() : null;
    }

    @Override
    public final MenuModel getMenu() {
        return mMenu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new ServiceEditDialog(mContextView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return mContextView.getSubtitle();
    }

    @Override
    public final void onMenuModeChange(MenuModel menu) {
        // Every menu mode change re-runs onPrepareActionMode, letting the callback update items.
        invalidate();
        androidx.appcompat.widget.m_2 presenter = mContextView.f;
        if (presenter != null) {
            presenter.l();
        }
    }

    @Override
    public final CharSequence getTitle() {
        return mContextView.getTitle();
    }

    @Override
    public final boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        return mCallback.onActionItemClicked(this, item);
    }

    @Override
    public final void invalidate() {
        mCallback.onPrepareActionMode(this, mMenu);
    }

    @Override
    public final boolean isTitleOptional() {
        return mContextView.u;
    }

    @Override
    public final void setCustomView(View view) {
        mContextView.setCustomView(view);
        // A null view clears the reference rather than wrapping null.
        mCustomView = view != null ? new WeakReference(view) : null;
    }

    @Override
    public final void setSubtitleRes(int resId) {
        // Resource ids resolve against the mode's own context, not the context view's.
        String string = mContext.getString(resId);
        setSubtitle(string);
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        mContextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitleRes(int resId) {
        String string = mContext.getString(resId);
        setTitle(string);
    }

    @Override
    public final void setTitle(CharSequence title) {
        mContextView.setTitle(title);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        // The hint is stored here as well as passed to the view. isTitleOptional does not read
        // this stored copy.
        this.titleOptionalHint = titleOptional;
        mContextView.setTitleOptional(titleOptional);
    }
}
