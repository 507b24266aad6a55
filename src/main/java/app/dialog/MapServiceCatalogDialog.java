/*
 * Shows a catalog of map services for one service type, WMS or the other type that reads
 * "tmsRepository.json". Services are grouped in an expandable list read from a JSON repository
 * file. Picking a child validates the service, tests that its URL is reachable through a
 * background LayerCreationTask and a polling wait, then saves a raster layer and restarts the
 * launch activity. Static helpers open the group and service edit dialogs, whose dismiss listeners
 * refresh the same adapter and file path. The class is abstract but declares no abstract methods
 * here.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.geom.LayerUtils;
import app.geom.UrlUtils;
import app.layers.LayerConfigManager;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import es.vellanor.ita.crtcyl.client.configure.MapServiceRepositoryReader;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import ogc.wms.WmsLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates group and layer management widgets on a modal window as a MapService catalog
 */
public abstract class MapServiceCatalogDialog extends Dialog {
    public static final Log LOG = LogFactory.getLog(MapServiceCatalogDialog.class);
    public final MapActivity activity;
    public final String serviceName;
    public final ExpandableListView groupList;
    public final LayerConfigManager settings;
    /**
     * Tri-state result of the reachability check: null while a check is pending, then TRUE or
     * FALSE. It is volatile because a worker thread writes it and the UI thread polls it.
     */
    public volatile Boolean urlValid = null;

    public MapServiceCatalogDialog(final MapActivity activity, final CrtdrdMapFragment mapFragment, final String serviceName) {
        super(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));
        final int messageId;
        final View addLayerCatalog;
        final View addFolderCatalog;
        final TextView layerText;
        final String jsonFileName;
        this.settings = new LayerConfigManager(activity);
        this.setTitle(String.format(activity.getString(R.string.ms_catalog), serviceName));
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.catalog_layout);
        this.activity=activity;
        this.serviceName=serviceName;
        this.groupList = (ExpandableListView) findViewById(R.id.expandableListView);
        addLayerCatalog = (ImageView) findViewById(R.id.dialog_addnewmapservice_addbutton);
        addLayerCatalog.setContentDescription(String.format(activity.getString(R.string.add_new_MS_service), serviceName));
        layerText = (TextView) findViewById(R.id.dialog_addnewmapservice_layertext);
        layerText.setText(String.format(activity.getString(R.string.add_new_MS_service),serviceName));
        addFolderCatalog = (ImageView) findViewById(R.id.dialog_addnewfolder_addbutton);
        try {
            // The WMS repository file name comes from AppConstants; every other service name reads
            // "tmsRepository.json" from the "config" folder.
            jsonFileName = serviceName.equals(activity.getString(R.string.wms)) ? AppConstants.wmsRepositoryFile : "tmsRepository.json";
            final String filePath = FileUtils2.buildFilePath(jsonFileName, "config");
            final CatalogExpandableAdapter mapServiceAdapter = new CatalogExpandableAdapter(activity);
            // Must run before setAdapter so the adapter already holds the sorted groups and their
            // children.
            readRepository(mapServiceAdapter, filePath);

            this.groupList.setAdapter(mapServiceAdapter);

            //Listeners for group expansion or contraction
            mapServiceAdapter.collapseListener = new CatalogPopupListener(0,mapServiceAdapter,this,filePath);
            mapServiceAdapter.expandListener = new CatalogPopupListener(1,mapServiceAdapter,this,filePath);

            //Listeners for new group and MS service addition
            addLayerCatalog.setOnClickListener(new CatalogClickListener(0,mapServiceAdapter,this,filePath));
            addFolderCatalog.setOnClickListener(new CatalogClickListener(1,mapServiceAdapter,this,filePath));

        } catch (final Exception ioe) {
            messageId = R.string.error_readMSRepository;
            final String message = String.format(activity.getString(messageId), serviceName);
            LOG.error(message, ioe);
            Toast.makeText(activity, String.format(activity.getString(R.string.error_readMSRepository), serviceName), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showGroupDialog(final MapServiceCatalogDialog catalogDialog, final CatalogExpandableAdapter adapter, final String jsonFilePath, final String groupName, final int id) {
        final AddGroupDialog dialog;
        // The title says "edit" only when the menu id is the edit-group action; any other id opens
        // the add-group form.
        final int titleRes = id == R.id.action_group_edit ? R.string.edit_group : R.string.add_new_group;
        dialog = new AddGroupDialog(catalogDialog.activity, groupName, catalogDialog.activity.getString(titleRes), jsonFilePath, id, catalogDialog.serviceName);
        dialog.show();
        // The dismiss listener receives the same id, adapter and path so it can apply the add or
        // edit to the catalog.
        dialog.setOnDismissListener(new GroupDismissListener(id,adapter,catalogDialog,jsonFilePath));
    }

    public static void showServiceDialog(final MapServiceCatalogDialog catalogDialog, final CatalogExpandableAdapter adapter, final String jsonFilePath, final WmsLayer service, final int id, final int viewId) {
        final ServiceEditDialog dialog;
        // Only the add button's view id gives the "add" title; any other view id is treated as an
        // edit.
        final int titleRes = viewId == R.id.dialog_addnewmapservice_addbutton? R.string.add_ms_service : R.string.edit_ms_service;
        dialog = new ServiceEditDialog(catalogDialog.activity, service, String.format(catalogDialog.activity.getString(titleRes), catalogDialog.serviceName), jsonFilePath, id, viewId, catalogDialog.serviceName);
        dialog.show();
        dialog.setOnDismissListener(new MsServiceDismissListener(catalogDialog,adapter,jsonFilePath,dialog,viewId));
    }

    /**
     * Expands the group whose name equals groupName and collapses all others, returning its
     * position. If the name is absent, indexOf gives -1, so every group collapses and 0 is
     * returned, the same value as a match at the first group.
     */
    public static int expandMatchingGroup(final MapServiceCatalogDialog catalogDialog, final CatalogExpandableAdapter mapServiceAdapter, final String groupName) {
        int matchingGroupPosition = 0;
        for (int groupPosition = 0; groupPosition < mapServiceAdapter.groups.size(); groupPosition++) {
            int newIndex = mapServiceAdapter.groups.indexOf(groupName);
            if (groupPosition == newIndex) {
                catalogDialog.groupList.expandGroup(groupPosition);
                matchingGroupPosition = groupPosition;
            } else {
                catalogDialog.groupList.collapseGroup(groupPosition);
            }
        }
        return matchingGroupPosition;
    }

    /**
     * Turns the chosen catalog entry into a raster layer. WMS entries go through addWmsLayer;
     * other entries must pass validateTmsLayer and answer a request for tile 0/0/0 before the
     * layer is saved. Any exception, including a failed cast of the child to WmsLayer, ends in a
     * long toast naming the service type.
     */
    public static void onChildSelected(final MapServiceCatalogDialog catalogDialog,  final CatalogExpandableAdapter adapter, final int groupPosition, final int childPosition) {
        final MapActivity context = catalogDialog.activity;
        final String serviceName = catalogDialog.serviceName;
        try {
            final WmsLayer service = (WmsLayer) adapter.getChild(groupPosition, childPosition);
            // Runs before either branch so both the WMS check and the tile URL work with an
            // address that has a scheme.
            LayerUtils.ensureHttpScheme(service);
            if(serviceName.equals(catalogDialog.activity.getString(R.string.wms))) {
                catalogDialog.addWmsLayer(service);
            } else if (LayerUtils.validateTmsLayer(context, catalogDialog.settings, service)){
                final String serviceTileUrl = new String(service.urlMapService);
                // Tests the template with zoom 0 and tile 0,0, the single tile every level-0
                // pyramid has.
                String testUrl = UrlUtils.buildTileUrl(0,0,0,serviceTileUrl);
                if (catalogDialog.validateUrl(testUrl)) {
                    final RasterLayer newLayer = LayerUtils.createRasterLayer(service);
                    catalogDialog.addRasterLayer(newLayer);
                }
            }
        } catch (final Exception ioe) {
            final String message = String.format(context.getString(R.string.error_creating_ms_layer), serviceName);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Temporarily adds service=WMS and request=GetCapabilities to the layer URL so the
     * reachability test sends a capabilities request, then removes both before the layer is built.
     * The stored layer URL therefore never keeps these two parameters. Nothing is saved when
     * validation fails or the URL cannot be reached.
     */
    public void addWmsLayer(WmsLayer wmsLayer) {
        if(LayerUtils.validateWmsLayer(this.activity, this.settings, wmsLayer)){
            LayerUtils.addQueryParameter("service", "WMS", wmsLayer);
            LayerUtils.addQueryParameter("request", "GetCapabilities", wmsLayer);
            final boolean reachable = this.validateUrl(wmsLayer.urlMapService);
            LayerUtils.removeQueryParameter("request", wmsLayer);
            LayerUtils.removeQueryParameter("service", wmsLayer);
            if(reachable){
                addRasterLayer(LayerUtils.createRasterLayer(wmsLayer));
            }
        }
    }

    /**
     * Group names are the repository map's keys sorted alphabetically; the map itself serves as
     * the children lookup, so adapter positions follow the sorted list.
     */
    public void readRepository(CatalogExpandableAdapter catalogExpandableAdapter, String filePath) throws IOException{
        final MapServiceRepositoryReader mapServiceRepositoryReader = MapServiceRepositoryReader.getInstance(this.activity, this.serviceName);
        final HashMap<String, List> mapServiceRepository = mapServiceRepositoryReader.readMSRepository(filePath);
        final ArrayList<String> groups = new ArrayList<>(mapServiceRepository.keySet());
        Collections.sort(groups);

        // sets the data provided by the adapter to the list.
        catalogExpandableAdapter.groups = groups;
        catalogExpandableAdapter.childrenByGroup=mapServiceRepository;
    }

    /**
     * Starts the save in mode 0 and at once launches the app's launch intent with
     * FLAG_ACTIVITY_CLEAR_TOP, without waiting for the save to finish.
     */
    public void addRasterLayer(RasterLayer newLayer) {
        new LayerCreationTask(this, 0).execute(newLayer);
        final String packageName = this.activity.getBaseContext().getPackageName();
        final Intent intent =
                this.activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
    }

    /**
     * Starts a mode-1 LayerCreationTask and polls urlValid every 50 ms until the worker sets it or
     * 5000 ms pass, at most 100 sleeps. A timeout counts as unreachable. Any false result shows a
     * toast naming the service type. The loop blocks the calling thread for the whole wait.
     */
    public boolean validateUrl(final String url) {
        //Comprobar que se puede acceder a la URL
        long elapsed = 0;
        // Cleared first so a result left over from an earlier check is not read as this one's
        // answer.
        this.urlValid = null;
        new LayerCreationTask(this,1).execute(url);

        Boolean valid = this.urlValid;
        while (valid == null && elapsed < 5000) {
            try {
                Thread.sleep(50);
                elapsed += 50;
            } catch (final InterruptedException ignore) {
                // An interrupt during the wait ends the check with an unchecked exception instead
                // of a false result.
                throw new RuntimeException("An error ocurred while trying to wait for something...");
            }
            valid = this.urlValid;
        }

        // Treats both a pending null and FALSE as unreachable.
        final boolean result = valid != null && valid;
        if (!result) {
            Toast.makeText(this.activity,
                    String.format(this.activity.getString(R.string.error_invalidurl), this.serviceName),
                    Toast.LENGTH_LONG).show();
        }
        return result;
    }

}
