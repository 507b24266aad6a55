/*
 * Hosts a paged list: onCreateView inflates the layout, creates the list adapter with this
 * fragment and the activity, and attaches a PagedListScrollListener that also receives this
 * fragment. loadContent only resets the public paging state (items, page, loaded) and refreshes
 * the adapter; nothing in this class adds rows.
 */
package app.renranex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PagedListScrollListener;

import app.bookmark2.ListItemAdapter;
import app.cache.ListCache;

import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlphaListFragment extends BaseFormFragment {
    public static final Log LOG = LogFactory.getLog(AlphaListFragment.class);

    public final ArrayList<Object> items = new ArrayList<>();

    public ListItemAdapter adapter;
    public ListCache symbologyPainter;
    public ListView listView;
    public TextView emptyView;
    public boolean loaded = false;
    public int page = 0;

    @Override
    public final void loadContent() {
        // Goes back to the first page with nothing loaded. items is emptied in place because it is
        // final. The adapter is null until onCreateView has run, so the refresh is skipped before
        // then.
        loaded = false;
        page = 0;
        if (items != null) {
            items.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.alpha_listview, container, false);
        symbologyPainter = new ListCache(getActivity(), 5, 0);
        emptyView = (TextView) ret.findViewById(R.id.main_empty);
        adapter = new ListItemAdapter(this, getActivity());
        listView = (ListView) ret.findViewById(R.id.main_list);
        listView.setAdapter(adapter);
        // listener de scroll de la lista
        listView.setOnScrollListener(new PagedListScrollListener(this, 2));
        return ret;
    }
}
