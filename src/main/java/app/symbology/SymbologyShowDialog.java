/*
 * Lists the symbologies of one layer in a dialog titled with the layer's name. The layer's
 * conditional symbologies come first, in layer order, followed by a stub entry named with the
 * "others" string for the layer's plain symbology id. SymbologyAdapter in show mode resolves each
 * entry through the factory and draws its preview.
 */
package app.symbology;

import android.app.Activity;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.style.ConditionalSymbology;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SymbologyShowDialog extends Dialog {

    public static final Log LOG = LogFactory.getLog(SymbologyShowDialog.class);

    public SymbologyShowDialog(Activity context, Table layer, SymbologyFactory factory) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));

        this.setTitle(layer.getName());

        // Unlike the chooser, a tap outside closes this dialog.
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.symbologyshow);

        ArrayList<ConditionalSymbology> list = new ArrayList<>();
        ListView listview = findViewById(R.id.list);

        // Include other symbologies in the layer (if any)
        List<ConditionalSymbology> cs = layer.getSymbologies();
        if (cs != null) {
            list.addAll(cs);
        }

        // Create stub symbology for nonconditional symbology (if any)
        if (layer.getSymbId() != null) {
            // The stub carries only id and name; the adapter looks the id up in the factory like
            // any conditional entry.
            ConditionalSymbology s = new ConditionalSymbology();
            s.setId(layer.getSymbId());
            s.setName(context.getString(R.string.others));
            list.add(s);
        }

        SymbologyAdapter adapter = new SymbologyAdapter(context, factory, list);
        listview.setAdapter(adapter);

    }

}
