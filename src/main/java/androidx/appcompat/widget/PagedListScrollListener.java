package androidx.appcompat.widget;

import android.widget.AbsListView;

import app.dialog.EntityListDialog;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.op.QueryParams;
import app.op.TableSyncTask;
import app.renranex.AlphaListFragment;
import app.renranex.AlphaTableFragment;

import es.vellanor.ita.crtcyl.client.dao.Filter;

/**
 * Scroll listener of the paged lists; the code picks the owner: 1 the attribute list
 * (EntityListDialog), 2 the alpha list, 3 the alpha table, 4 the picture list. Reaching the end of
 * a paged list asks for the next page; rows are redrawn when scrolling stops, because the adapters
 * cache row views by position.
 */
public final class PagedListScrollListener implements AbsListView.OnScrollListener {

    public final Object owner;
    public final int action;

    public PagedListScrollListener(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
        switch (this.action) {
            case 1: {
                EntityListDialog dialog = (EntityListDialog) this.owner;
                if (atEnd && totalItemCount > 0 && dialog.loader != null) {
                    dialog.loader.loadMoreIfNeeded();
                }
                return;
            }
            case 2: {
                AlphaListFragment fragment = (AlphaListFragment) this.owner;
                // loaded stays set while a page is loading; ModeTask 21 clears it and moves page on.
                if (atEnd && !fragment.loaded && fragment.leftDrawer != null) {
                    fragment.loaded = true;
                    QueryParams params = new QueryParams();
                    params.filter = new Filter();
                    params.table = fragment.leftDrawer.currentTable;
                    params.limit = 200;
                    params.offset = fragment.page;
                    AsyncTask2 task = new TableSyncTask(fragment.getActivity());
                    task.input = params;
                    new ModeTask(fragment, 21).execute(new AsyncTask2[]{task});
                }
                return;
            }
            case 3: {
                AlphaTableFragment fragment = (AlphaTableFragment) this.owner;
                // searching stays set while a query runs; ModeTask 22 clears it and moves offset on.
                // Only the plain listing (firstLoad) pages: ModeTask 22 replaces the rows of a
                // search or sort with each batch, so a further page would drop them.
                if (atEnd && !fragment.searching && fragment.firstLoad && fragment.leftDrawer != null) {
                    fragment.searching = true;
                    fragment.executeQuery(new QueryParams(), new TableSyncTask(fragment.getActivity()),
                            new ModeTask(fragment), fragment.filter);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && (this.action == 1 || this.action == 4)) {
            view.invalidateViews();
        }
    }
}
