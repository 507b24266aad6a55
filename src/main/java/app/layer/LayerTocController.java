/*
 * Controls the layers shown in the table of contents: visibility, order, the active layer,
 * symbology, search, deletion and saving. Each change is applied both to the layer model and to
 * the map fragment's renderer or GoogleMap. Reordering works on groups from groupLayers, where
 * photo link layers follow their parent layer, so a move carries the links along; the flattened
 * order is then written back as z-order and into the configuration map. The layer with id
 * GMAPLAYER is handled apart, by switching the GoogleMap type.
 */
package app.layer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.DefinitionQueryDialog;
import app.dialog.DialogClickHandler;
import app.geometry.ScratchGeometry;
import app.imports.MapTask;
import app.layers.LayerConfigManager;
import app.listeners.CancelListener;
import app.listeners.MapActivity;
import app.map.ui.LayerMenuHelper;
import app.photo.metadata.PhotoLayerManager;
import app.photo.metadata.PhotoManager;
import app.op.AsyncTask2;
import app.selection.FeatureSelectionManager;
import app.symbology.SymbologyChooserDialog;
import app.task2.GetExtentTask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.core.config.WKSLayerConfiguration;
import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer;

import app.feedback.FeedbackView;

import app.runnables.PhotoRemovalTask;

import app.errors.LayerValidationException;

import app.symbology.SymbologyEntry;

import app.callbacks.LayerDeleteCallback;

import app.symbology.listener.SymbologyListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Controller para la gestión de las capas de la TOC (Table of Content)
 */
public final class LayerTocController extends ScratchGeometry implements LayerDeleteCallback, SymbologyListener {

    /** LOGGER. */
    public static final Log LOG = LogFactory.getLog(LayerTocController.class);

    /** referencia global a la activity y al mapa */
    public final MapActivity mainActivity;

    /**
     * Fragment that holds the renderer, GoogleMap, layer list and layer configuration that every
     * change is applied to.
     */
    public final CrtdrdMapFragment mapFragment;
    /** capa activa al ver las opciones de la misma */
    public es.vellanor.ita.crtcyl.core.model.Layer activeLayer;

    /**
     * Taken from the activity's featureSelector; setActiveLayer casts it to
     * FeatureSelectionManager.
     */
    public final SelectionManager selectionManager;

    /**
     * capa usada para la elección de una nueva simbología
     */
    public es.vellanor.ita.crtcyl.core.model.Layer symbologyLayer;
    /**
     * Created once per controller and used by removeLayer to save the configuration.
     */
    public final LayerConfigManager configManager;

    /**
     * Later code casts the inherited envelopeA to Context, envelopeB to FeedbackView and segmentB
     * to DrawerLayout.
     */
    public LayerTocController( @NonNull ListView mSelectionListView, @NonNull Context baseContext, @NonNull MapActivity aActivity, @NonNull FeedbackView aFeedbackView, @NonNull CrtdrdMapFragment mapFragment, @NonNull DrawerLayout drawerLayout ) {
        super(mSelectionListView, baseContext, aFeedbackView, drawerLayout);

        this.mainActivity = aActivity;
        this.mapFragment = mapFragment;
        this.selectionManager = aActivity.featureSelector;

        this.configManager = new LayerConfigManager(aActivity);
    }

    /*
     * ---------------------------------------------------------------------------------------------
     * Implementación de SymbologyListener
     * ---------------------------------------------------------------------------------------------
     */
    @Override public final void onSymbologySelected( @Nullable SymbologyEntry aEntry ) {

        // Does nothing unless showSymbologyDialog has stored a target layer and an entry was
        // actually chosen; the project is reloaded only after the symbology has been stored.
        if( symbologyLayer != null && aEntry != null ) {
            try {
                new LayerConfigManager( mainActivity ).setLayerSymbology( symbologyLayer, aEntry.symbology );
                mainActivity.reloadProject();
            } catch ( Exception e ) {
                LOG.error( "Error al establecer la simbología" , e );
                // The failure is shown as a short toast with envelopeA as the Context, and
                // symbologyLayer stays set.
                Toast.makeText( (Context) this.envelopeA, mainActivity.getString( R.string.symbology_cannotbechanged ), Toast.LENGTH_SHORT ).show();
            }
        }
    }

    /*
     * ---------------------------------------------------------------------------------------------
     * Eliminación de capas
     * ---------------------------------------------------------------------------------------------
     */
    /**
     * Eliminar una capa del modelo de datos.
     *
     * @param controller Controller de la TOC.
     * @param aLayer Capa a eliminar.
     * @throws LayerValidationException Si no se puede guardar la configuración.
     */
    public static void removeLayer( @NonNull LayerTocController controller, @Nullable Layer aLayer ) throws LayerValidationException {

        // config manager
        LayerConfigManager configManager = controller.configManager;

        // A null layer skips the configuration update but still reloads the project and the map
        // below.
        if (aLayer != null) {
            // persist layer deletion
            try {
                // remove layer from the configuration
                WKSLayerConfiguration workspaceConfig = LayerConfigManager.loadConfiguration();

                // saveConfiguration is still called when no configuration could be loaded.
                if( workspaceConfig != null )
                    workspaceConfig.getLayers().remove(aLayer.getId());

                configManager.saveConfiguration(workspaceConfig);
            }
            catch (Exception e) {
                LayerConfigManager.log.error("Error a eliminar la capa", e);
                // Any failure while loading, editing or saving is wrapped and rethrown, so the map
                // refresh below is skipped.
                throw new LayerValidationException(e);
            }
        }

        // update map and layers
        MapActivity map = controller.mainActivity;
        // The project reload, Google map layer and fragment UI update run in this order after the
        // configuration change.
        map.reloadProject();
        map.addGoogleMapLayer();
        controller.mapFragment.updateUi();

        if (aLayer instanceof LinkVectorialLayer) {
            PhotoLayerManager photoManager = PhotoLayerManager.getInstance();
            // Photo data is removed only when no other layer still uses this link layer; the
            // manager is fetched before its entry leaves managersById.
            if (!PhotoLayerManager.isInUse(aLayer)) {
                PhotoManager manager = photoManager.getManager(aLayer);
                PhotoLayerManager.managersById.remove(aLayer.getId());
                // the photos are removed in the background
                ExecutorService service = Executors.newSingleThreadExecutor();
                // Removal runs on its own single-thread executor, which is passed to the task
                // together with both managers.
                service.submit(new PhotoRemovalTask(photoManager, manager, service, 6));
            }
        }
    }

    /*
     * ---------------------------------------------------------------------------------------------
     * Métodos auxiliares
     * ---------------------------------------------------------------------------------------------
     */
    /**
     * Clears features of a layer (and its descendent if it is an agreggate).
     *
     * @param layer A layer.
     */
    public static void clearFeatures(Layer layer) {
        // Null layers, and layers that are neither vectorial nor aggregated, are left unchanged.
        if (layer == null)
            return;

        // for vectorial layers just clear the features in memory
        if (layer instanceof VectorialLayer) {
            ((VectorialLayer) layer).setFeatures( null );
            return;
        }

        // for aggreggate layers clear their descendents
        if (layer instanceof AggregatedLayer) {
            // Recursion reaches nested aggregates, so every vectorial descendant at any depth
            // loses its in-memory features.
            List<Layer> layers = ((AggregatedLayer) layer).getLayers();
            if (layers != null) {
                for ( Layer l :  layers ) {
                    clearFeatures(l);
                }
            }
        }
    }

    /**
     * Easy way to find a layer in a workspace configuration tree given its id.
     *
     * @param rootNode a layer root node of the workspace configuration tree.
     * @param layerId a layer id.
     * @return the layer with the given id or null if the layer does not exist.
     */
    public static Layer findLayerById( Layer rootNode, String layerId ) {

        // Depth-first search: the node itself is checked first, then each child subtree in list
        // order, and the first match wins.
        if (rootNode == null) return null;

        // The comparison ignores case, and layerId must not be null because the call is made on
        // it.
        if (layerId.equalsIgnoreCase(rootNode.getId())) return rootNode;

        if (rootNode instanceof AggregatedLayer) {
            List<Layer> layers = ((AggregatedLayer)rootNode).getLayers();
            if (layers != null) {
                for ( Layer l : layers ) {
                    Layer result = findLayerById(l, layerId);
                    if (result != null) return result;
                }
            }
        }

        return null;
    }

    /**
     * Finds layer position in a list.
     *
     * @param list A list of layers.
     * @param layer The layer to find.
     * @return The index of the layer in the list or -1 if it is not found.
     */
    public static int indexOfLayer( ArrayList<LayerGroup> list, Layer layer ) {

        // Only each group's head is compared, so a link layer held inside a group gives -1.
        for (int i=0; i<list.size(); ++i) {
            if ( list
                 .get(i)
                 .getLayer()
                 .equals(layer) )
                return i;
        }

        return -1;
    }

    /**
     * Groups layers by linked layer property so photo layers stay right below parent layers when
     * changing the layer order.
     *
     * @param layers A list of layers.
     * @return A list of layer primitives.
     */
    public static ArrayList<LayerGroup> groupLayers( List<Layer> layers ) {

        ArrayList<LayerGroup> currentLayers = new ArrayList<>();

        // A link joins a group only if its parent appeared earlier in the list; a link whose
        // parent comes later or is absent joins no group and is missing from the result. For
        // example, [A, linkOfA, B] gives the groups [A, linkOfA] and [B].
        for (Layer layer : layers) {
            if ( layer instanceof LinkVectorialLayer ) {
                String linkedLayerId = ((LinkVectorialLayer)layer).getLinkedTo();
                LayerGroup linkedCurrentLayer = null;
                for (LayerGroup l : currentLayers) {
                    if ( l.getLayer()
                        .getId()
                        .equalsIgnoreCase(linkedLayerId)) {
                        linkedCurrentLayer = l;
                        break;
                    }
                }
                if (linkedCurrentLayer != null)
                    linkedCurrentLayer.layers.add(layer);
            } else {
                currentLayers.add(new LayerGroup(layer));
            }
        }

        return currentLayers;
    }

    /**
     * Flattens a grouped list to persist it later on.
     *
     * @param groupedLayers A grouped layer primitives list.
     * @param layerList A {@link List} of layers.
     */
    public static void flattenGroups( ArrayList<LayerGroup> groupedLayers, List<Layer> layerList ) {

        // Replaces the target list's contents, so passing the fragment's own layer list rewrites
        // it in place.
        layerList.clear();

        for ( LayerGroup g : groupedLayers ) {
            layerList.addAll(g.layers);
        }
    }

    /* ---------------------------------------------------------------------------------------------
       Gestión de capas e hijas de capas agregadas (setLayerVisible etc.)
       --------------------------------------------------------------------------------------------- */
    @Override
    public final void saveLayers() {

        // Clears in-memory features from every layer in the configuration, recursing into
        // aggregates, before passing the configuration to saveConfiguration; success and failure
        // are each shown as a toast.
        Context context = (Context) this.envelopeA;
        LayerConfigManager manager = new LayerConfigManager(this.mainActivity);
        try {
            WKSLayerConfiguration configuration = this.mapFragment.layerConfiguration;
            if (configuration != null) {
                Map<String, Layer> layers = configuration.getLayers();
                if (layers != null) {
                    for ( String k : layers.keySet() ) {
                        clearFeatures(layers.get(k));
                    }
                }
            }
            manager.saveConfiguration( configuration );
            Toast.makeText(context, R.string.toc_successfully_save, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            String message = "Error al guardar la configuracion de la TOC: " + e.getMessage();
            // Only the message is logged, without the stack trace.
            LOG.error(message);
            Toast.makeText(context, R.string.toc_error_save, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showLayerInfo( @NonNull Layer aLayer ) {
        new LayerMenuHelper((Context) this.envelopeA, aLayer)
            .showInfoDialog();
    }

    /**
     * Shows or hides a layer on the map and records the flag on the model; the layer list is
     * invalidated even when layer is null.
     */
    public final void setLayerVisible(Layer layer, boolean visible ) {
        Layer l = layer;
        MapActivity activity = this.mainActivity;

        if (l != null) {
            // The GMAPLAYER entry has no overlay: showing it switches the GoogleMap to satellite
            // and hiding it to no base map, and each persists gmap_type_preference with commit,
            // which writes synchronously.
            if ("GMAPLAYER".equalsIgnoreCase(l.getId())) {
                CrtdrdMapFragment fragment = this.mapFragment;

                String description = null;
                if (visible) {
                    // Without a GoogleMap neither the preference nor the map type changes, yet the
                    // layer's visible flag is still set below.
                    if (fragment.googleMap != null) {
                        SharedPreferences.Editor edit = PreferenceManager
                                .getDefaultSharedPreferences((Context) this.envelopeA)
                                .edit();
                        edit.putString("gmap_type_preference", "2");
                        edit.commit();
                        fragment.googleMap.setMapType( GoogleMap.MAP_TYPE_SATELLITE );
                        description = activity.getString(R.string.map_type_satellite);
                        l.setDescripcion(description);
                    }
                } else if (fragment.googleMap != null) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences( activity ).edit();
                    edit.putString("gmap_type_preference", "0");
                    edit.commit();
                    fragment.googleMap.setMapType( GoogleMap.MAP_TYPE_NONE );
                    // description is still null here, so hiding clears the layer's description.
                    l.setDescripcion(description);
                }
            } else {
                // Other layers are updated in the renderer, then the feedback view held in
                // envelopeB is refreshed.
                setLayerVisibilityOnMap(l, visible);
                ((FeedbackView) this.envelopeB).refresh();
            }
            l.setVisible(visible);
        }

        activity.invalidateLayerList();
    }

    /**
     * Applies visibility in the renderer by layer type. Vectorial layers are acted on only when
     * hidden, by clearing slot 50000 - zOrder, so zOrder 3 clears 49997. Raster layers toggle the
     * tile overlay looked up by their z-order, and aggregates recurse into their children.
     */
    public final void setLayerVisibilityOnMap(Layer l, boolean visible) {
        Layer layer = l;
        boolean visible1 = visible;

        if (layer == null)
            return;

        CrtdrdMapFragment fragment = this.mapFragment;

        if (layer instanceof VectorialLayer) {
            VectorialLayer l1 = (VectorialLayer)layer;
            if (!visible1) {
                ((RendererImplAndroid)fragment.getRenderer())
                        .clear(50000 - l1.getZOrder());
            }
        } else if (layer instanceof RasterLayer) {
            RasterLayer l1 = (RasterLayer)layer;
            TileOverlay tileOverlay = (TileOverlay)
                    ((RendererImplAndroid)fragment.getRenderer())
                            .getTileOverlays()
                            .get( l1.getZOrder() );
            // If no overlay is registered for that z-order, there is nothing to toggle.
            if (tileOverlay != null)
                tileOverlay.setVisible(visible1);
        } else if (layer instanceof AggregatedLayer) {
            List<Layer> child = ((AggregatedLayer)layer).getLayers();
            if (child != null) {
                for ( Layer childLayer : child ) {
                    setLayerVisibilityOnMap(childLayer, visible1);
                }
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------
       Primitivas de actualización del orden de las capas
       --------------------------------------------------------------------------------------------- */
    public final void saveLayerOrder(List<Layer> layerList ) {

        // Sets each layer's z-order to its index, then rebuilds the configuration's layer map in
        // the same order.
        List layers = layerList;

        for (int i=0; i<layers.size(); i++)
            ((Layer)layers.get(i)).setZOrder(i);

        WKSLayerConfiguration configuration = this.mapFragment.layerConfiguration;

        // LinkedHashMap keeps insertion order, so the map follows the list; a repeated id keeps
        // its first position but takes the later layer as its value.
        Map<String, Layer> map = new LinkedHashMap<>();

        for (Layer elem : layerList) {
            map.put(elem.getId(), elem);
        }

        // Relies on the fragment's layerConfiguration being set.
        configuration.setLayers(map);

        this.mainActivity.invalidateLayerList();
    }

    /**
     * Swaps the layer's group with the nearest earlier group shown in the TOC, so link layers move
     * with their parents. Nothing changes for the first group, for a layer not heading a group, or
     * when that nearest shown group is not vectorial.
     */
    public final void moveLayerUp(Layer layer) {
        Layer aSelected = layer;

        List layers = this.mapFragment.getLayers();
        if (layers == null)
            return;

        ArrayList groupedLayers = groupLayers(layers);
        int idx = indexOfLayer(groupedLayers, aSelected);

        // idx > 0 rules out both a layer that was not found (-1) and the top group (0).
        if (idx > 0) {
            int newIdx = idx;
            // Hidden groups are skipped: with groups [A shown vectorial, B hidden, C selected],
            // idx 2 walks back to 0 and the swap gives [C, B, A].
            for (int i = idx - 1; i >= 0; --i) {
                LayerGroup currentLayerGroup = (LayerGroup)groupedLayers.get(i);
                if (currentLayerGroup.getLayer().isShowOnTOC()) {
                    // can only swap with the nearest visible group, and only if it is vectorial
                    if (currentLayerGroup.getLayer() instanceof VectorialLayer) {
                        newIdx = i;
                    }
                    break;
                }
            }

            if (newIdx != idx) {
                Collections.swap(groupedLayers, idx, newIdx);

                // The new order is written into the fragment's own list, then into z-orders and
                // the configuration.
                flattenGroups(groupedLayers, layers);
                saveLayerOrder( layers );
            }
        }
    }

    /**
     * Mirror of moveLayerUp toward the end of the list; idx > -1 is enough because the loop bound
     * already stops at the last group.
     */
    public final void moveLayerDown(Layer layer) {
        Layer aSelected = layer;

        List layers = this.mapFragment.getLayers();
        if (layers == null)
            return;

        ArrayList<LayerGroup> groupedLayers = groupLayers(layers);
        int idx = indexOfLayer(groupedLayers, aSelected);

        if (idx > -1) {
            int newIdx = idx;
            // The first group below the selection that is shown in the TOC decides the move; if it
            // is not vectorial, the layer stays where it is.
            for (int i = idx+1; i < groupedLayers.size(); ++i) {
                LayerGroup currentLayerGroup = groupedLayers.get(i);
                if (currentLayerGroup.getLayer().isShowOnTOC()) {
                    // can only swap with the nearest visible group, and only if it is vectorial
                    if (currentLayerGroup.getLayer() instanceof VectorialLayer) {
                        newIdx = i;
                    }
                    break;
                }
            }

            if (newIdx != idx) {
                Collections.swap(groupedLayers, idx, newIdx);

                flattenGroups(groupedLayers, layers);
                saveLayerOrder(layers);

            }
        }
    }

    /* ---------------------------------------------------------------------------------------------
       Operación de edición de símbolo de una capa
       --------------------------------------------------------------------------------------------- */
    public final void showSymbologyDialog( @Nullable VectorialLayer aLayer) {

        VectorialLayer layer = aLayer;

        if( layer == null ) return;

        // Layers that forbid symbology changes get a toast naming the layer, and no dialog opens.
        if( !layer.isCanChangeSymbology() ) {
            Context context = this.mainActivity;
            Toast.makeText(
                    context, context.getString( R.string.symbology_cannotbechanged ) + " " + layer.getName(), Toast.LENGTH_SHORT )
                    .show();

            return;
        }
        // Stored before the dialog opens; this controller is added to the dialog's chosen list,
        // and onSymbologySelected applies a choice to the stored layer.
        this.symbologyLayer = layer;
        SymbologyChooserDialog dialog = new SymbologyChooserDialog(this.mainActivity, this.mapFragment, layer.getVectorialType());
        dialog.chosen.add(this);
        dialog.show();
    }

    /**
     * Selecciona una capa como capa activa.
     *
     * @param aLayer Referencia a la capa.
     */
    public final void setActiveLayer( @NonNull Layer aLayer) {

        Layer activeLayer = aLayer;
        // A hidden or disabled layer cannot be active, so it clears the active layer and the title
        // falls back to the app name.
        if (!activeLayer.isVisible() || !activeLayer.isEnabled())
            activeLayer = null;

        this.activeLayer = activeLayer;

        MapActivity context = this.mainActivity;
        context.setActionBarTitle(activeLayer != null ? activeLayer.getName() : context.getString(R.string.app_name));
        context.invalidateLayerList();

        // The cast requires the selection manager to be a FeatureSelectionManager.
        FeatureSelectionManager featureSelectionManager = (FeatureSelectionManager) this.selectionManager;
        // Every change of active layer clears all selections and ends any open action mode, then
        // repaints the selection and updates the edit button.
        featureSelectionManager.clearAllSelections();

        if (featureSelectionManager.actionMode != null) {
            featureSelectionManager.actionMode.finish();
            featureSelectionManager.actionMode = null;
        }

        this.mapFragment.repaintSelection();
        context.updateEditButtonVisibility();
    }

    /* ---------------------------------------------------------------------------------------------
       Diálogo para establecer condición de búsqueda SQL
       --------------------------------------------------------------------------------------------- */
    public final void showSearchDialog(@Nullable VectorialLayer aLayer) {

        if (aLayer == null)
            return;

        String id = aLayer.getId();
        // The GMAPLAYER entry and non-searchable layers get no query dialog.
        if (!"GMAPLAYER".equalsIgnoreCase(id) && aLayer.isSearchable()) {
            new DefinitionQueryDialog((Context) this.envelopeA, (FeedbackView) this.envelopeB, this, aLayer).show();
        }
    }

    public final void showLayerOptions(Layer l) {
        DrawerLayout drawerLayout;
        GoogleMap googleMap;
        MapActivity activity;
        AlertDialog.Builder alertDialog;
        Layer layer = l;

        if (layer == null)
            return;

        // GMAPLAYER opens a map type chooser after closing the drawers, but only while a GoogleMap
        // exists; a connected vectorial layer becomes the active layer; any other layer is
        // ignored.
        if ("GMAPLAYER".equalsIgnoreCase(layer.getId())) {
            CrtdrdMapFragment fragment = this.mapFragment;
            if (fragment.googleMap != null) {
                // segmentB is cast to the DrawerLayout.
                drawerLayout = (DrawerLayout) this.segmentB;
                drawerLayout.closeDrawers();
                googleMap = fragment.googleMap;
                activity = this.mainActivity;
                LayerMenuHelper layerMenuHelper = new LayerMenuHelper(activity, googleMap, layer);
                alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK)
                        .setTitle(R.string.general_settings_gmap_type)
                        .setItems(R.array.map_types_array, new CancelListener(layerMenuHelper, 5));
                alertDialog.create().
                        show();
            }
        } else if (layer instanceof VectorialLayer && layer.isConnected()) {
            setActiveLayer( layer );
        }
    }

    /**
     * Runs a GetExtentTask for the layer inside a new MapTask, first cancelling any auxiliary task
     * the fragment still holds, so at most one is kept.
     */
    public final void loadLayerData(VectorialLayer layer) {

        CrtdrdMapFragment fragment = this.mapFragment;

        // default query task
        GetExtentTask queryTask = new GetExtentTask(fragment.context);
        queryTask.input = layer;

        AsyncTask<?, ?, ?> task = fragment.auxTask;
        if (task != null) {
            // cancel(true) also allows the running thread to be interrupted.
            task.cancel( true );
        }

        // The new task is stored in auxTask so that the next call can cancel it.
        fragment.auxTask = new MapTask(fragment, 1);
        fragment.auxTask.execute( new AsyncTask2[]{ queryTask } );
    }

    /**
     * Builds a Holo-themed confirmation dialog; accepting passes this controller and the layer to
     * a DialogClickHandler, and cancelling goes to a CancelListener.
     */
    public final void confirmRemoveLayer( @NonNull Layer layer ) {

        // create dialog manager
        Context context = new ContextThemeWrapper( this.mainActivity, android.R.style.Theme_Holo_Dialog );
        AlertDialog.Builder builder = new AlertDialog.Builder( context );

        // use dialog builder
        builder.setMessage( R.string.removelayer_text )
            .setTitle( R.string.removelayer_title );

        builder.setPositiveButton( R.string.accept, new DialogClickHandler( 3, this, layer ) )
            .setNegativeButton( R.string.cancel, new CancelListener( this, 12 ) );

        // show dialog
        builder.create()
            .show();
    }
}
