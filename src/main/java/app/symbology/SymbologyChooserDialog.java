/*
 * Builds a non-cancelable grid dialog listing the map fragment's managed symbologies whose style
 * fits one geometry type. Each match is wrapped in a SymbologyEntry, the entries are shown through
 * SymbologyAdapter in chooser mode, and clicks are handed to ItemClickListener together with the
 * same list.
 */
package app.symbology;

import android.app.Activity;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.widget.GridView;

import app.geo.tree.ItemClickListener;
import app.symbology.listener.SymbologyListener;

import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactoryImpl;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.List;

import map.style.StyleValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SymbologyChooserDialog extends Dialog {

    public final static Log LOG = LogFactory.getLog(SymbologyChooserDialog.class);

    /**
     * Expected values are 10, 20, 30 or 40, matching the style tests below; any other value leaves
     * the grid empty.
     */
    public final int symbologyType; // Only symbologies showing this geometryType will be returned
    public final boolean includeUnnamed; // whether symbologies without a name are listed too

    public final ArrayList<SymbologyListener> chosen = new ArrayList<SymbologyListener>();

    public SymbologyChooserDialog(Activity context, CrtdrdMapFragment mapFragment, int geometryType) {
        // The dialog runs in a Holo dialog theme wrapped around the activity.
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));

        this.symbologyType = geometryType;
        // Fixed at false here, so symbologies with a null name are always skipped.
        this.includeUnnamed = false;

        this.setTitle(context.getString(R.string.symbologies));

        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.symbologychooser);
        ArrayList<SymbologyEntry> list = new ArrayList<SymbologyEntry>();

        SymbologyFactoryImpl ssf = mapFragment.symbologyFactory;
        // Entries appear in the order the factory returns its managed symbology ids.
        List<String> ids = ssf.getManagedSymbologies();
        if (ids != null) {
            for (String id : ids) {
                Symbology s = ssf.getSymbology(id);
                if (!includeUnnamed && s.getName() == null) {
                    continue;
                }
                Style2D style = ssf.getStyle(s.getId());
                // Type 30 takes polygon styles, 20 takes line styles that are not polygon styles,
                // 10 takes mark styles and 40 takes style values; a style that is both a line and
                // a polygon style shows only for type 30.
                if ((symbologyType == 30 && (style instanceof PolygonStyle))
                        || (symbologyType == 20 && (style instanceof LineStyle) && !(style instanceof PolygonStyle))
                        || (symbologyType == 10 && (style instanceof MarkStyle))
                        || symbologyType == 40 && (style instanceof StyleValue)) {
                    SymbologyEntry se = new SymbologyEntry();
                    se.id = id;
                    se.symbology = s;
                    list.add(se);
                }
            }
        }

        GridView gridView = findViewById(R.id.gridview);
        SymbologyAdapter adapter = new SymbologyAdapter(this.getContext(), mapFragment, list);
        gridView.setAdapter(adapter);

        // The listener gets the list the adapter shows, since the adapter's getItem returns null
        // and positions must be resolved in this list.
        gridView.setOnItemClickListener(new ItemClickListener(2, this, list));
    }

}
