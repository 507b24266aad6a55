package app.layer;

import android.content.Context;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.callbacks.LayerDeleteCallback;
import app.config.TableRemover;
import app.feedback.FeedbackView;
import app.geometry.ScratchGeometry;
import app.util.PointUtils;

import es.vellanor.ita.crtcyl.client.configure.ConfigurationWriterImpl;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.DefaultAlphaActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table list (drawer) of the tables screen: holds the current table and writes the table list
 * back to the project's tables file.
 */
public final class LayerDeleteTask extends ScratchGeometry implements LayerDeleteCallback {

    public static final Log LOG = LogFactory.getLog(LayerDeleteTask.class);

    public final ListView leftTaskMenu;
    public final DefaultAlphaActivity activity;
    public final Context context;
    public final SymbologyFactory viewBoundingBox;
    /**
     * The view refreshed after a change of the tables (the tables screen itself).
     */
    public final FeedbackView mapView;
    public final DrawerLayout drawerLayout;
    public final TableRemover layerService = new TableRemover();
    /**
     * Table whose entities the screen shows.
     */
    public Table currentTable;

    public LayerDeleteTask(ListView leftTaskMenu, DefaultAlphaActivity activity, Context context,
                           SymbologyFactory symbologyFactory, FeedbackView mapView, DrawerLayout drawerLayout) {
        super(leftTaskMenu, context, mapView, drawerLayout);
        this.leftTaskMenu = leftTaskMenu;
        this.activity = activity;
        this.context = context;
        this.viewBoundingBox = symbologyFactory;
        this.mapView = mapView;
        this.drawerLayout = drawerLayout;
    }

    /**
     * The tables keyed by id, in list order (the order the drawer shows).
     */
    public final Map<String, Table> toListTable(List tables) {
        Map<String, Table> result = new LinkedHashMap<String, Table>();
        for (Object table : tables) {
            result.put(((Table) table).getId(), (Table) table);
        }
        return result;
    }

    /**
     * Writes the tables configuration of the screen to the project's tables file.
     */
    public final void saveToc() {
        try {
            Uri uri = Uri.parse(FileUtils2.buildFilePath(PointUtils.tablesFile, "config"));
            new ConfigurationWriterImpl().writeConfiguration(this.activity.tableConfiguration, uri);
            Toast.makeText(this.context, R.string.toc_successfully_save, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LOG.error("Error al guardar la configuracion de las tablas", e);
            Toast.makeText(this.context, R.string.toc_error_save, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void saveLayers() {
        saveToc();
    }
}
