/*
 * Shows the stored bookmarks in a Holo-themed dialog that stays open when the user touches outside
 * it. The constructor loads every bookmark from a BookmarkStore and gives the same list to a
 * ListItemAdapter in bookmark mode. It does this only when the list is not empty; otherwise it
 * shows a short toast instead. The title carries the current count, and show() refuses to open the
 * dialog while there is nothing to list.
 */
package app.bookmark2;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.widget.ListView;
import android.widget.Toast;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.bookmark.BookmarkStore;
import app.listeners.MapActivity;

public final class BookmarkListDialog extends Dialog {

	public static final Log LOG = LogFactory.getLog(BookmarkListDialog.class); 
	
	
	public final MapActivity activity;
	public final CrtdrdMapFragment mapFragment;
	public ListView listView;
	public BookmarkStore bookmarkStore;
	public List bookmarks;
	public ListItemAdapter adapter;

	public BookmarkListDialog(MapActivity activity, CrtdrdMapFragment mapFragment) {
		super(
				new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));
		setContentView(R.layout.bookmarklist_dialog);
		this.setCanceledOnTouchOutside(false);
		this.activity = activity;
		this.mapFragment = mapFragment;
		try {
			bookmarkStore = new BookmarkStore(activity);
			listView = (ListView) findViewById(R.id.list);
			bookmarks = bookmarkStore.getAll();

			// With an empty list no adapter is ever set on listView, so the dialog has no rows to
			// show.
			if (bookmarks.size() > 0) {
				adapter = new ListItemAdapter(this,activity);
				listView.setAdapter(adapter);
			} else {
				Toast.makeText(activity, activity.getString(R.string.empty_bookmarklist), Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			LOG.error("Error al inicializar la lista de bookmarks", e);
		}
		updateTitle();
	}

	
	/**
	 * Reads the list size at call time, so three bookmarks give the title text followed by " (3)";
	 * the count changes only when this is called again.
	 */
	public final void updateTitle(){
		setTitle(activity
				.getString(R.string.view_bookmarks_title) + " (" + bookmarks.size() + ")");
	}
	
	@Override
	public final void show() {
		
		// An empty or unloaded list makes show() do nothing, so the constructor's toast is then
		// the only thing the user sees.
		if (bookmarks!=null && bookmarks.size()>0){
			super.show();
		}
	}
}
