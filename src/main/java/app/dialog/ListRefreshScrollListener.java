/*
 * Redraws the rows of a ListView each time its scrolling comes to rest; scroll position changes
 * themselves are ignored.
 */
package app.dialog;

import android.widget.AbsListView;
import android.widget.ListView;

public final class ListRefreshScrollListener implements AbsListView.OnScrollListener {
    public final ListView listView;

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public ListRefreshScrollListener(ListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE, reached when a fling or drag ends.
        if (scrollState == 0) {
            this.listView.invalidateViews();
        }
    }
}
