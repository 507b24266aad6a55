/*
 * Shows a vectorial layer's entities as a list in a dialog whose column headers can be sorted and
 * filtered. The constructor binds the layout, builds the adapter and the LayerFilterLoader over
 * one shared entity list, and then installs a scroll listener. EntityLoadTask later reports
 * progress through loadingLayout and rewrites the title with counts. The static helpers keep the
 * header arrows and filterValues in step with what the loader applies.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PagedListScrollListener;

import androidx.appcompat.content.res.AppCompatResources;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EntityListDialog extends Dialog implements EntityView {

    public final TextView loadingLayout;
    public final app.listeners.MapActivity context;
    /**
     * Tabla a la que pertenecen las entidades.
     */
    public final Layer layer;
    /**
     * Contenedor de la lista.
     */
    public final ListView listView;
    public final LinearLayout headerLayout;
    /**
     * Lista de entidades recuperadas.
     */
    public ArrayList entities;
    /**
     * Adaptador de la lista.
     */
    public FeatureListAdapter adapter;
    /**
     * Cargador de la lista de entidades.
     */
    public LayerFilterLoader loader;
    public final boolean initialized = true;
    public final ArrayList items = new ArrayList();
    public final HashMap filterValues = new HashMap();
    /**
     * Holds every header sort arrow registered so far; updateSortArrows uses it to reset all
     * arrows except the active one.
     */
    public final ArrayList sortArrows = new ArrayList();
    public static final Log LOG = LogFactory.getLog(EntityListDialog.class);

    public EntityListDialog(app.listeners.MapActivity mActivity, CrtdrdMapFragment frag, VectorialLayer l) {
        super(new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Dialog));
        setContentView(R.layout.aslist_dialog);
        setCanceledOnTouchOutside(false);
        this.context = mActivity;
        this.layer = l;

        String defaultTitle = mActivity.getString(R.string.entities);

        // Falls back to the generic entities label when the layer has no name; EntityLoadTask
        // later rebuilds the title the same way and appends counts.
        setTitle(l.getName() != null ? l.getName() : defaultTitle);

        listView = (ListView) findViewById(R.id.list);
        headerLayout = (LinearLayout) findViewById(R.id.aslist_layout_headers);
        loadingLayout = (TextView) findViewById(R.id.aslist_layout_loading);
        entities = new ArrayList();
        // The adapter here and the loader below are both built over this one entities list, so
        // both work on the same rows.
        adapter = new FeatureListAdapter(getContext(), entities, mActivity, frag, this);
        listView.setAdapter(adapter);
        loader = new LayerFilterLoader(l, entities, this, context);

        listView.setOnScrollListener(new PagedListScrollListener(this, 1));
    }

    /**
     * Shows newimg on img, tags img with the field name and records it, then sets the no-order
     * arrow on every recorded arrow whose tag differs from that name, ignoring case. For example,
     * after sorting by "NAME", a later call for "area" resets the NAME arrow and leaves the area
     * arrow alone. The list gains an entry on every call, even for an arrow already recorded.
     */
    public static void updateSortArrows(EntityListDialog dialog, ImageView img, DataField field,
            Drawable newimg) {
        img.setImageDrawable(newimg);
        img.setTag(field.getFieldName());
        dialog.sortArrows.add(img);
        for (int s = 0; s < dialog.sortArrows.size(); s++) {
            if (!((ImageView) dialog.sortArrows.get(s)).getTag().toString().equalsIgnoreCase(field.getFieldName())) {
                ((ImageView)dialog.sortArrows.get(s))
                        .setImageDrawable(dialog.context.getResources().getDrawable(R.drawable.order_arrow_noorder));
            }
        }
    }

    /**
     * Clears one column's text search. The loader reapplies the filter for the column named by
     * name, using the current filter text and true as the third argument. The column's entry then
     * leaves filterValues, the loading label is hidden if it is showing, and the header goes back
     * to white text with its search icon hidden and reset.
     */
    public static void resetSearch(EditText filterText, ImageView searchFilterImage, TextView name,
            EntityListDialog dialog) {
        dialog.loader.applyTextFilter(filterText.getText().toString(), name.getText().toString(), true);
        dialog.filterValues.remove(name.getText().toString());
        if (dialog.loadingLayout.getVisibility() == TextView.VISIBLE) {
            dialog.loadingLayout.setVisibility(TextView.GONE);
        }
        searchFilterImage.setVisibility(View.GONE);
        name.setTextColor(Color.WHITE);
        searchFilterImage.setImageDrawable(AppCompatResources.getDrawable(dialog.context, R.drawable.search));
    }
}
