/*
 * Hosts a Google map and drives its drawing: initialize wires location updates, the event
 * mediator, the layer configuration and the map controller, then requests the map asynchronously,
 * and onMapReady applies the map settings and starts the first redraw. Each camera idle event
 * records the camera in a back/forward history capped at 100 entries, calls refreshMap, and
 * updates the scale and zoom label. refreshMap shows or hides overlays by zoom range, cancels the
 * previous background render and starts a new one for the visible envelope. Location fixes can
 * recenter, zoom or rotate the camera, depending on user preferences. The drawing methods
 * dereference renderer, so createRenderer must run before them.
 */
package es.vellanor.ita.crtdrd.client.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.VisibleRegion;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.configure.CRTDRDLayerWorkSession;
import es.vellanor.ita.crtcyl.client.configure.FRMDRDTableWorkSession;
import es.vellanor.ita.crtcyl.client.controller.EditionEvent;
import es.vellanor.ita.crtcyl.client.controller.EditorActionListener;
import es.vellanor.ita.crtcyl.client.controller.impl.FacadeManagerImpl;
import es.vellanor.ita.crtcyl.client.controller.impl.ViewMediatorImpl;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.map.MapController;
import es.vellanor.ita.crtcyl.client.map.MapGraphicContext;
import es.vellanor.ita.crtcyl.client.map.renderer.Renderer;
import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManagerImpl;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactoryImpl;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyRuleVisitor;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.core.config.WKSLayerConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSTableConfiguration;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;

import app.bundle.BundleQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.listeners.MapActivity;
import app.listeners.AppConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.task2.MapViewState;
import app.task2.RefreshLayersCommand;
import app.op.AsyncTask2;

import app.geom.GeometryUtils;

import app.camera.CameraParams;
import app.camera.ExtentEntry;

import app.imports.MapTask;
import app.imports.MapRenderTask;
import app.imports.TouchLayout;

import app.util.PointUtils;
import geometry.GeometryTypeCodes;
import app.mapedit.SketchEditor;

/**
 * Clase encargada de gestionar el renderizado del mapa.
 */
public class CrtdrdMapFragment extends MapFragment implements EditorActionListener,
        MapGraphicContext, GoogleMap.OnCameraIdleListener, LocationListener, GoogleMap.OnMapLoadedCallback,
        OnMapReadyCallback
{

    public static final Log LOG = LogFactory.getLog(
            CrtdrdMapFragment.class );

    /**
     * Fábrica de simbología para establecer el estilo.
     **/
    public SymbologyFactoryImpl symbologyFactory;
    public SymbologyRuleVisitor symbologyRuleVisitor;
    public GoogleMap googleMap;
    /**
     * Holds the same object as context; initialize assigns both from its single argument.
     */
    public MapActivity activity;
    public MapActivity context;
    /**
     * Background render started by the latest refreshMap, kept so that the next refresh can cancel
     * it before starting another.
     */
    public MapTask renderTask;
    public MapTask auxTask;
    public View mapView;
    public TouchLayout mapContainer;
    /**
     * Capas de la aplicación
     */
    public WKSLayerConfiguration layerConfiguration;

    /**
     * modelo de entidades contenidas en el workspace
     */
    public CRTDRDLayerWorkSession layerWorkSession;
    public FRMDRDTableWorkSession tableWorkSession;
    /**
     * Controlador del mapa
     */
    public MapController mapController;
    /**
     * Mediador de eventos registrado en la fachada.
     */
    public ViewMediatorImpl viewMediator;
    /**
     * renderer de la capa vectorial
     **/
    public RendererImplAndroid renderer;
    public SketchManagerImpl sketchManager;

    /**
     * Last accepted fix in follow-up rotation mode; the bearing from it to the current fix gives
     * the map rotation.
     */
    public Location anchorLocation;

    /**
     * Params and modifiers of the latest EditionEvent, stored by actionPerformed before it posts a
     * redraw; each new event overwrites them.
     */
    public List eventParams;
    public int eventModifiers;

    /**
     * Cliente de configuración con la configuración de usuario
     */
    public SharedPreferences preferences;
    public LocationManager locationManager;
    public Location currentLocation;
    /**
     * Cleared after the first fix that reaches the navigation branch of onLocationChanged, so the
     * zoom to 17 happens at most once.
     */
    public boolean firstLocation = true;
    public boolean autoCenter = true;
    /**
     * Last sizes computed successfully by getMapHeight and getMapWidth, returned when a later
     * computation throws.
     */
    public int lastMapHeight = 0;
    public int lastMapWidth = 0;

    public int pendingCount = 0;


    /**
     * Historial de extents
     */
    public final ArrayList<ExtentEntry> extentHistory =
            new ArrayList<>();

    /**
     * posición actual dentro del historial
     */
    public int extentIndex = -1;

    /**
     * Indica si estamos navegando en el estado de la cámara por el historial
     */
    public boolean navigatingHistory = false;

    /**
     * Formats a decimal degree value as whole degrees, whole minutes and seconds rounded to six
     * decimals. The sign is dropped by Math.abs, so -3.5 and 3.5 both give 3° 30' 0.0". For 3.5:
     * 3.5*60 % 60 = 30 minutes, and 3.5*3600 % 60 = 0 seconds.
     */
    public static String toDegreesMinutesSeconds(double dd) {
        String coord = "";

        coord += (int) Math.abs((dd));
        coord += "° ";

        coord += (int) (Math.abs(dd) * 60 % 60);
        coord += "' ";
        coord += (double) Math.round((Math.abs(dd) * 3600) % 60 * 1000000) / 1000000;

        coord += "\"";
        return coord;

    }

    /**
     * Animate the map so that it shows the given Envelope, leaving the given
     * padding around it.
     *
     * @param padding Padding in pixels around the Envelope.
     * @param firstPt The Envelope to show.
     */
    public final void animateToEnvelope(int padding, Envelope firstPt) {
        // The envelope's x values are longitudes and its y values latitudes, so (minY, minX) is
        // the south-west corner; this relies on the envelope already being in geographic
        // coordinates.
        if (googleMap == null || firstPt == null) {
            return;
        }

        LatLngBounds bounds = new LatLngBounds(
                new LatLng(firstPt.getMinY(), firstPt.getMinX()), // South west corner
                new LatLng(firstPt.getMaxY(), firstPt.getMaxX())); // Northeast corner


        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    /**
     * Pan to the given Envelope coordinate without animation
     *
     * @param envelope
     */
    public final void moveToEnvelope(Envelope envelope) {
        // Same corner mapping as animateToEnvelope, but it jumps without animation and always uses
        // a 50 px padding.
        if (googleMap == null || envelope == null) {
            return;
        }

        LatLngBounds bounds = new LatLngBounds(
                new LatLng(envelope.getMinY(), envelope.getMinX()), // South west corner
                new LatLng(envelope.getMaxY(), envelope.getMaxX())); // Northeast corner


        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    /**
     * Pan to the current location
     */
    public final void centerOnLocation() {
        // Keeps the current zoom, tilt and bearing and changes only the target; with no fix yet,
        // nothing moves.
        if (currentLocation == null) {
            return;
        }
        LatLng myloc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        if (googleMap != null) {
            //Estado anterior
            CameraPosition old = googleMap.getCameraPosition();
            moveCameraTo(myloc, old.zoom, old.tilt, old.bearing, true);
        }

    }

    public final void clearPointPlaceholder() {
        renderer.clearPointPlaceholder();

    }

    public final void disableGestures() {
        if (googleMap != null) {
            UiSettings uISettings = googleMap.getUiSettings();
            uISettings.setAllGesturesEnabled(false);

        }
    }

    /**
     * Realiza el rendering del mapa y todos sus componentes
     */
    public final void refreshMap() {
        //Repintamos la ruta de navegación independiente del refresco
        repaintNavigation();
        //Calculamos el envelope según las propiedades de la cámara en el mapa
        NavigationFilter navigationFilter = null;
        // Before the map is ready, only the navigation line is repainted and the method returns
        // further down. Otherwise the visible bounds become a filter in SRID 4326 with x =
        // longitude and y = latitude, and that filter becomes the viewport envelope.
        if (googleMap != null) {
            VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds = vr.latLngBounds;
            LatLng ne = latLngBounds.northeast;
            LatLng sw = latLngBounds.southwest;
            navigationFilter =
                    new NavigationFilter(4326, sw.longitude, sw.latitude,
                            ne.longitude, ne.latitude);
        }
        Envelope envelope = null;
        if (navigationFilter != null) {
            envelope =
                    new Envelope(new Coordinate(navigationFilter.getMinx(), navigationFilter.getMiny()),
                            new Coordinate(navigationFilter.getMaxx(), navigationFilter.getMaxy()));
        }

        if (googleMap == null) {
            return;
        }
        // Zoom is read once here, so every layer range test in this refresh uses the same value.
        float zoom = googleMap.getCameraPosition().zoom;
        // Registramos una nueva petición de carga
        synchronized (BundleQueue.class) {
            // The flush and the step increment happen under the class lock together, so other code
            // that locks BundleQueue.class sees both changes or neither.
            BundleQueue.flush();
            BundleQueue.step += 1L;
        }
        activity.showLoadingLayer();

        List<Layer> layers = mapController.getLayers();
        if (layers != null) {
            for (Layer l : layers) {
                // Raster layers keep their overlays: the tile overlay is keyed by the z-order and
                // the label overlay by 50000 minus it (z-order 3 gives keys 3 and 49997). Each is
                // shown only when the zoom lies in the layer's range and the layer is visible.
                if (l instanceof RasterLayer) {
                    Range range = l.getRange();
                    TileOverlay tileOverlay =
                            (TileOverlay) renderer.getTileOverlays().get(l.getZOrder());
                    if (tileOverlay != null) {
                        if (GeometryUtils.containsValue(range, zoom)) {
                            tileOverlay.setVisible(l.isVisible());
                        } else {
                            tileOverlay.setVisible(false);
                        }
                    }
                    TileOverlay textTileOverlay =
                            (TileOverlay) renderer.getTileOverlays().get(50000 - l.getZOrder());
                    if (textTileOverlay != null) {
                        if (GeometryUtils.containsValue(range, zoom)) {
                            textTileOverlay.setVisible(l.isVisible());
                        } else {
                            textTileOverlay.setVisible(false);
                        }
                    }
                } else if (l instanceof VectorialLayer) {
                    Range range = l.getRange();
                    if (!GeometryUtils.containsValue(range, zoom)) {
                        renderer.clear(50000 - l.getZOrder());

                    }
                }
            }

        }
        getRenderer().resetLayers();
        mapController.getViewPort().setCurrEnvelope(envelope);
        // Detenemos el render lanzado previamente
        if (renderTask != null) {
            renderTask.cancel(true);
        }

        // The state carries the rotation-adjusted sizes from getMapHeight and getMapWidth, not the
        // raw view size.
        MapViewState state = new MapViewState();
        state.renderer = getRenderer();
        state.mapController = mapController;
        state.height = getMapHeight();
        state.width = getMapWidth();
        state.zoomLevel = zoom;

        AsyncTask2 command = new RefreshLayersCommand(context);
        command.input = state;
        MapTask mapTask = new MapTask(this, 0);
        mapTask.execute(command);
        renderTask = mapTask;
        activity.invalidateLayerList();
    }

    /**
     * Enable the map gestures
     */
    public final void enableGestures() {
        if (googleMap != null) {
            UiSettings uISettings = googleMap.getUiSettings();
            uISettings.setAllGesturesEnabled(true);
        }
    }

    /**
     * Actualiza el alto del mapa por si ha cambiado debido a la rotación del mismo
     */
    @Override
    public final int getMapHeight() {
        // Returns the height of the box that bounds the view once it is rotated by the camera
        // bearing: |cos b|·h + |sin b|·w. For a 600x1000 view at bearing 90 this gives 600, and at
        // 45 it gives 0.7071·1000 + 0.7071·600 ≈ 1131.
        int mapHeight = 0;
        try {
            if (googleMap != null) {
                float rotation = googleMap.getCameraPosition().bearing;
                double rotationInRadians = (rotation * Math.PI) / 180;
                int width = getView().getWidth();
                int height = getView().getHeight();
                mapHeight = (int) Math.round((Math.abs(Math.cos(rotationInRadians) * height)) +
                        Math.abs(Math.sin(rotationInRadians) * width));
                lastMapHeight = mapHeight;
            }
        } catch (Exception ex) {
            //Si ocurre algún error, devolvemos el último valor de alto válido
            mapHeight = lastMapHeight;
        }
        //Si está a 0 y no se ha pintado aún, devolvemos el alto original
        if (mapHeight == 0 && getView() != null) {
            mapHeight = getView().getHeight();
        }
        return mapHeight;
    }

    /**
     * Actualiza el ancho del mapa por si ha cambiado debido a la rotación del mismo
     */
    @Override
    public final int getMapWidth() {
        // Mirror of getMapHeight: |sin b|·h + |cos b|·w, so at bearing 90 a 600x1000 view reports
        // width 1000.
        int mapWidth = 0;
        try {
            if (googleMap != null) {
                float rotation = googleMap.getCameraPosition().bearing;
                double rotationInRadians = (rotation * Math.PI) / 180;
                int width = getView().getWidth();
                int height = getView().getHeight();
                mapWidth = (int) Math.round((Math.abs(Math.sin(rotationInRadians) * height)) +
                        Math.abs(Math.cos(rotationInRadians) * width));
                lastMapWidth = mapWidth;
            }
        } catch (Exception ex) {
            mapWidth = lastMapWidth;
        }
        //Si está a 0 y no se ha pintado aún, devolvemos el ancho original
        if (mapWidth == 0 && getView() != null) {
            mapWidth = getView().getWidth();
        }
        return mapWidth;
    }

    /**
     * Posts a MapRenderTask in mode 1 to the UI thread, but only once both the activity and the
     * renderer exist; otherwise the call does nothing.
     */
    public final void updateUi() {
        if (activity != null) {
            if (renderer != null) {
                activity.runOnUiThread(new MapRenderTask(this, 1));
            }
        }
    }

    public final Location getLocation() {

        return currentLocation;
    }

    @Override
    public final boolean isLabelsOn() {
        return false;
    }

    @Override
    public final Object getContenedorGraficoSketch() {
        return null;
    }

    @Override
    public final Object getContenedorGraficoPanel() {
        return null;
    }

    @Override
    public final Object getContenedorGraficoLayers() {
        return null;
    }

    @Override
    public final Object getContenedorGraficoLabel() {
        return null;
    }


    public final List getLayers() {
        // Returns null when initialize has not created the controller yet.
        return mapController != null ? mapController.getLayers() : null;
    }

    @Override
    public final void setLabelVisible(boolean b) {

    }

    public final MapController getMapController() {

        return mapController;
    }

    public final WKSLayerConfiguration getLayerConfiguration() {

        return layerConfiguration;
    }

    /**
     * Order matters here: the work sessions must exist before loadConfiguration reads them, the
     * controller must exist before loadConfiguration fills it with layers, and setupLayers numbers
     * those layers afterwards. A ConfigurationException from loadConfiguration stops
     * initialization at that point.
     */
    public final void initialize(MapActivity context) throws ConfigurationException
    {
        LOG.info("init");
        this.activity = context;
        this.context = context;
        // Redraws asked for by the edit tools (SketchTool) run on this fragment's UI thread.
        PointUtils.uiRunner = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        //Iniciar el locationmanager
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager
                        .requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager
                        .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this);
            }
            //Intentamos obtener la última posición conocida
            if (currentLocation == null) {
                // Get last known GPS position
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    currentLocation =
                            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                // If we couldn't get a GPS position, use the network
                if (currentLocation == null &&
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    currentLocation =
                            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }

        }

        // Parámetros del elipsoide usados en las conversiones de coordenadas
        PointUtils.eccentricitySquared = 0.0066943799901413165;
        Math.pow(0.0066943799901413165, 2.0);
        Math.pow(PointUtils.eccentricitySquared, 3.0);
        Math.pow(PointUtils.eccentricitySquared, 4.0);
        Math.pow(PointUtils.eccentricitySquared, 2.0);
        Math.pow(PointUtils.eccentricitySquared, 3.0);
        Math.pow(PointUtils.eccentricitySquared, 4.0);
        Math.pow(PointUtils.eccentricitySquared, 3.0);
        Math.pow(PointUtils.eccentricitySquared, 4.0);
        Math.pow(PointUtils.eccentricitySquared, 4.0);
        Math.pow(PointUtils.eccentricitySquared, 2.0);
        Math.pow(PointUtils.eccentricitySquared, 3.0);
        Math.pow(PointUtils.eccentricitySquared, 4.0);
        com.vividsolutions.jts.util.MixedHelpers.eccentricitySquared = 0.0066943799901413165;
        com.vividsolutions.jts.util.MixedHelpers.thirdFlattening = 0.0016792203863837047;
        Math.pow(0.0066943799901413165, 2.0);
        Math.pow(com.vividsolutions.jts.util.MixedHelpers.eccentricitySquared, 3.0);
        Math.pow(com.vividsolutions.jts.util.MixedHelpers.eccentricitySquared, 4.0);
        Math.pow(com.vividsolutions.jts.util.MixedHelpers.thirdFlattening, 3.0);
        Math.pow(com.vividsolutions.jts.util.MixedHelpers.thirdFlattening, 2.0);
        Math.pow(com.vividsolutions.jts.util.MixedHelpers.thirdFlattening, 4.0);
        Math.pow(com.vividsolutions.jts.util.MixedHelpers.thirdFlattening, 3.0);
        Math.pow(com.vividsolutions.jts.util.MixedHelpers.thirdFlattening, 4.0);
        GeometryTypeCodes.eccentricitySquared = 0.006694380022900787;
        Math.sqrt(0.9933056199770992);
        Math.sqrt(1.0 - GeometryTypeCodes.eccentricitySquared);

        viewMediator = ViewMediatorImpl.getInstance();
        FacadeManagerImpl.getInstance().registerEventMediator(viewMediator);
        // Registers this fragment for event ids 304 and 104; those events arrive in
        // actionPerformed.
        viewMediator.register(this, 304);
        viewMediator.register(this, 104);

        symbologyFactory = new SymbologyFactoryImpl();

        this.layerWorkSession = new CRTDRDLayerWorkSession(context, symbologyFactory);
        this.tableWorkSession = new FRMDRDTableWorkSession(context, symbologyFactory);


        //Construir lista de capas
        mapController = new MapController();
        loadConfiguration();

        // Controlador
        mapController.init(this);

        //Sketch
        sketchManager = new SketchManagerImpl();
        // The map arrives later through onMapReady, so googleMap is still null for the rest of
        // this method.
        getMapAsync(this);

        //Asignar el orden de las capas
        setupLayers();

        LOG.info("end");
    }

    /**
     * Move the map so that it is centered on a given Location
     *
     * @param latLng The location to center the map on.
     * @param zoom   Nivel de zoom de la camara
     * @param tilt   Inclinacion de la camara
     * @param angulo Es el angulo de la camara
     * @param anim   Es un booleano que indica si se debe realizar la animacion o no
     */
    public final void moveCameraTo(LatLng latLng, float zoom, float tilt, float angulo, boolean anim) {
        // The camera moves only when both the target and the map exist, but the navigation line is
        // repainted in any case, which needs a renderer.
        if (latLng != null && googleMap != null) {
            final CameraPosition cameraPos =
                    new CameraPosition(latLng, zoom, tilt, angulo);
            if (anim) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
            }
        }
        repaintNavigation();
    }

    @Override
    public final void onCameraIdle() {
        if (googleMap != null) {
            // The loaded callback is registered again on each idle event.
            googleMap.setOnMapLoadedCallback(this);
        }
        activity.invalidateOptionsMenu();
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        //No hacemos nada si estamos navegando por el historial
        boolean saveState = true;
        // A camera change caused by goToNextExtent or goToPreviousExtent is not recorded; the flag
        // is cleared here so the next change is recorded again.
        if (!navigatingHistory) {
            CameraParams viewState =
                    new CameraParams(cameraPosition.target, cameraPosition.zoom, cameraPosition.bearing,
                            cameraPosition.tilt);
            try {
                if (extentHistory.size() > 0) {
                    CameraParams lastState = extentHistory.get(extentHistory.size() - 1).params;
                    // A state is saved only if it differs from the last entry: bearing and tilt
                    // compared exactly, zoom within 0.00001, and latitude and longitude each
                    // within 0.000001. If the comparison throws, the state is saved anyway.
                    saveState = !(lastState.bearing == viewState.bearing
                            && Math.abs(lastState.zoom - viewState.zoom) < 0.00001f
                            && lastState.tilt == viewState.tilt
                            && Math.abs(lastState.target.latitude - viewState.target.latitude) < 0.000001f
                            && Math.abs(lastState.target.longitude - viewState.target.longitude) < 0.000001f);
                }
            } catch (Exception ex) {
                LOG.error("Error al salvar el estado del extent");
                saveState = true;
            }

            if (saveState) {
                extentHistory.add(new ExtentEntry(viewState));
            }

            // At most one entry is added per call, so dropping the oldest one keeps the history at
            // 100 or fewer.
            if (extentHistory.size() > 100) {
                Iterator<ExtentEntry> it = extentHistory.iterator();
                if (it.hasNext()) {
                    it.next();
                    it.remove();
                }
            }
            // extentIndex is one-based and points at the newest entry, so after any new recorded
            // move the forward history is no longer reachable by index.
            extentIndex = extentHistory.size();
        } else {
            navigatingHistory = false;
        }
        refreshMap();

        // Actualizamos el control de escala y nivel de zoom
        MapActivity mapActivity = activity;
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(mapActivity);
        boolean showScale;
        boolean showZoom = true;
        if (defaultPreferences != null) {
            showScale = defaultPreferences.getBoolean("map_showscale_preference", true);
            showZoom = defaultPreferences.getBoolean("map_showzoomlevel_preference", true);
        } else {
            showScale = true;
        }
        CrtdrdMapFragment mapFragment = mapActivity.mapFragment;
        if (mapFragment != null) {
            GoogleMap activityMap = mapFragment.googleMap;
            if (activityMap != null) {
                String scaleText;
                if (showScale) {
                    // Scale is the ratio of the visible diagonal, measured in
                    // AppConstants.PROJECTED_SRID units after projecting the NE and SW corners, to
                    // the physical screen diagonal in meters.
                    LatLngBounds latLngBounds = activityMap.getProjection().getVisibleRegion().latLngBounds;
                    LatLng ne = latLngBounds.northeast;
                    LatLng sw = latLngBounds.southwest;
                    GeometryFactory factory = new GeometryFactory();
                    Coordinate neCoordinate = new Coordinate();
                    neCoordinate.x = ne.longitude;
                    neCoordinate.y = ne.latitude;
                    Geometry nePoint = (Point) GeometryUtils.transformGeometry(factory.createPoint(neCoordinate),
                            4326, AppConstants.PROJECTED_SRID);
                    Coordinate swCoordinate = new Coordinate();
                    swCoordinate.x = sw.longitude;
                    swCoordinate.y = sw.latitude;
                    Point swPoint = (Point) GeometryUtils.transformGeometry(factory.createPoint(swCoordinate),
                            4326, AppConstants.PROJECTED_SRID);
                    double distance = nePoint != null && swPoint != null ? nePoint.distance(swPoint) : 0.0;
                    // Diagonal de la pantalla en metros
                    Display defaultDisplay = mapActivity.getWindowManager().getDefaultDisplay();
                    android.graphics.Point screenSize = new android.graphics.Point();
                    defaultDisplay.getSize(screenSize);
                    int x = screenSize.x;
                    int y = screenSize.y;
                    // Pixels divided by density·160 gives inches, and times 0.0254 gives meters.
                    // For 1080x1920 at density 3: sqrt(1080²+1920²) ≈ 2202.9 px, which is about
                    // 4.59 in or 0.1166 m, so a ground diagonal of 1166 m gives a scale of about
                    // 10000. The whole display size is used, not the map view.
                    double screenDiagonal = Math.sqrt(y * y + x * x) * 0.0254
                            / (mapActivity.getResources().getDisplayMetrics().density * 160.0F);
                    double scale = screenDiagonal > 0.0 ? distance / screenDiagonal : 0.0;
                    scaleText = mapActivity.getString(R.string.scale_placeholder) + " " + Math.round(scale);
                } else {
                    scaleText = null;
                }
                if (showZoom) {
                    String prefix = scaleText != null ? scaleText.concat(" ") : "";
                    float zoom = mapActivity.mapFragment.googleMap.getCameraPosition().zoom;
                    // Rounds the zoom to one decimal: 15.46 becomes round(154.6) / 10 = 15.5,
                    // shown as "(Zoom 15.5)".
                    scaleText = prefix + "(Zoom " + Math.round(zoom * 10.0F) / 10.0F + ")";
                }
                if (scaleText != null) {
                    mapActivity.scaleText.setText(scaleText);
                }
            }
        }
        // The label row stays visible when either the scale or the zoom preference is on; both
        // default to true.
        if (mapActivity.mapFragment != null && (showScale || showZoom)) {
            mapActivity.scaleLayout.setVisibility(View.VISIBLE);
        } else {
            mapActivity.scaleLayout.setVisibility(View.GONE);
        }
        activity.showCoordinates(cameraPosition.target);
    }

    /**
     * Fixes closer than 0.00005 m to the current one are ignored.
     */
    @Override
    public final void onLocationChanged(Location location) {

        // Check if location has actually changed
        if (currentLocation != null && currentLocation.distanceTo(location) < 0.00005) {
            //Nos aseguramos que la posicion haya cambiado
            return;
        }
        // The position is stored even when the navigation manager or renderer is missing, but
        // nothing below runs until both exist, and that includes the first-fix zoom.
        this.currentLocation = location;
        if (activity.navigationManager != null && renderer != null) {
            activity.navigationManager
                    .setSource(new LatLng(location.getLatitude(), location.getLongitude()));

            if (firstLocation) {
				/* Hacer zoom a la localización */
                if (autoCenter) {
                    centerOnLocation();
                    if (googleMap != null) {
                        CameraPosition old = googleMap.getCameraPosition();
                        // The first fix is centered and then animated to zoom 17, keeping the
                        // current tilt and bearing.
                        float newZoom = 17f;
                        final CameraPosition cameraPos =
                                new CameraPosition(
                                        new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                                        newZoom, old.tilt, old.bearing);
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
                    }
                }
                firstLocation = false;
            }

            // Follow-up acts only on fixes whose reported accuracy is at most the preference value
            // in meters; a missing or unparsable value gives 30.
            if (preferences.getBoolean("followup_preference", false)) {
                //Obtenemos parámetros del follow
                float minAccuracy = 30;
                try {
                    minAccuracy = Float.parseFloat(
                            preferences.getString("map_minlocationaccuracy_preference", String.valueOf(30f)));
                } catch (Exception ex) {
                    //Default to 30 meters accuracy
                    minAccuracy = 30;
                }
                if (currentLocation != null && currentLocation.hasAccuracy() &&
                        currentLocation.getAccuracy() <= minAccuracy) {

                    //If followup rotation is activated then rotate map
                    if (preferences.getBoolean("map_activatefollowuprotatemap", false)) {

                        float minDistanceBetweenPoints = 15;
                        try {
                            minDistanceBetweenPoints = Float.parseFloat(
                                    preferences.getString("map_mindistancebetweenconsecutivepoints_preference",
                                            String.valueOf(15f)));
                        } catch (Exception ex) {
                            minDistanceBetweenPoints = 15;
                        }
                        // The anchor is reset after each accepted fix, so the distance is measured
                        // between consecutive accepted fixes. With the 15 m default, fixes 10 m
                        // apart only recenter, and a 20 m step rotates the map to the bearing from
                        // the previous fix to this one.
                        if (anchorLocation != null && currentLocation != null) {
                            //Comprobamos si se ha avanzado la distancia mínima, si ha sido así rotamos el mapa
                            if (currentLocation.distanceTo(anchorLocation) >=
                                    minDistanceBetweenPoints) {

                                if (googleMap != null && currentLocation != null) {

                                    float direccion = anchorLocation.bearingTo(currentLocation);

                                    CameraPosition old = googleMap.getCameraPosition();
                                    moveCameraTo(new LatLng(currentLocation.getLatitude(),
                                                    currentLocation.getLongitude()),
                                            old.zoom, old.tilt, direccion, true);
                                }
                            } else {
                                //El usuario se ha parado, seguimos usando el modo simple y guardamos el último punto
                                centerOnLocation();
                                anchorLocation = currentLocation;
                            }
                        } else {
                            centerOnLocation();
                        }
                        anchorLocation = currentLocation;
                    } else {
                        centerOnLocation();
                    }

                }

            }

            repaintNavigation();
        }
    }

    @Override
    public final void onProviderDisabled(String s) {

    }

    @Override
    public final void onProviderEnabled(String s) {

    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public final void onMapLoaded() {
        synchronized (BundleQueue.class) {
        }
    }

    /**
     * The camera idle listener is set here, so history, refresh and the scale label start only
     * after the map is ready.
     */
    @Override
    public final void onMapReady(GoogleMap map) {
        googleMap = map;
        // The map starts with no base layer, and the saved preference replaces it below.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        googleMap.setMyLocationEnabled(true);
        UiSettings uISettings = googleMap.getUiSettings();
        uISettings.setAllGesturesEnabled(true);
        uISettings.setZoomControlsEnabled(true);
        uISettings.setMyLocationButtonEnabled(true);
        googleMap.setOnCameraIdleListener(this);

        //Relanzar la operación inicial
        if (activity.activeOperation == null) {
            activity.endOperation();
        } else {
            activity.startOperation(activity.activeOperation);
        }

        if (activity.mapFragment != null && activity.mapFragment.googleMap != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String gmapTypePref_key = "gmap_type_preference";
            String gmapTypePref_default_value = "2";
            String gmapTypePref =
                    preferences.getString(gmapTypePref_key, gmapTypePref_default_value);
            // The preference string is passed directly to setMapType, so it must be one of the
            // GoogleMap.MAP_TYPE_ values; the default 2 is MAP_TYPE_SATELLITE, and a value that is
            // not a number falls back to it.
            int gmapType = 2;
            try {
                gmapType = Integer.parseInt(gmapTypePref);
            } catch (Exception ex) {
                gmapType = 2;
            }

            activity.mapFragment.googleMap.setMapType(gmapType);
            activity.mapFragment.updateUi();
            activity.mapFragment.refreshMap();
        }
    }

    /**
     * Navega al siguiente extent en el historial
     */
    public final void goToNextExtent() {
        // The flag is set before the move so that the onCameraIdle call it causes does not record
        // a new entry. The index is clamped to the history size, so past the newest entry it stays
        // there. An index that is still out of range, as with an empty history, throws and is
        // logged.
        try {
            navigatingHistory = true;
            extentIndex++;
            //Comprobamos que la operación de avanzar esté permitida
            if (extentIndex > extentHistory.size()) {
                extentIndex = extentHistory.size();
            }
            ExtentEntry extent = extentHistory.get(extentIndex - 1);
            CameraParams param = extent.params;
            // The fourth argument of moveCameraTo is the tilt and the fifth the bearing.
            moveCameraTo(param.target, param.zoom, param.tilt,
                    param.bearing, true);
        } catch (IndexOutOfBoundsException ex) {
            LOG.error("Error al navegar al extent siguiente", ex);
        }
    }

    /**
     * Navega al anterior extent en el historial
     */
    public final void goToPreviousExtent() {
        try {
            navigatingHistory = true;
            extentIndex--;
            //Comprobamos que la operación de retroceder esté permitida
            if (extentIndex <= 0) {
                extentIndex = 1;
            }
            // Example: with three entries and index 3, going back gives index 2 and moves to the
            // second entry. The index never goes below 1.
            ExtentEntry extent = extentHistory.get(extentIndex - 1);
            CameraParams param = extent.params;
            // Passes the stored zoom, tilt and bearing in the order moveCameraTo takes them, and
            // animates the move.
            moveCameraTo(param.target, param.zoom, param.tilt,
                    param.bearing, true);
        } catch (IndexOutOfBoundsException ex) {
            LOG.error("Error al navegar al extent anterior", ex);
        }
    }

    /**
     * Carga la configuración definida por el usuario.
     *
     * @throws ConfigurationException si falla la carga de la configuración
     */
    public final void loadConfiguration() throws ConfigurationException {
        // Both work sessions load the user configuration before their workspace configuration is
        // read. The layer list follows the iteration order of the configuration's layer map
        // values, and that order later becomes the z-order in setupLayers. Any failure is logged
        // and rethrown as ConfigurationException.
        try {
            layerWorkSession.getUserConfiguration();
            tableWorkSession.getUserConfiguration();
            // get de entidades de configuración que contienen las capas del usuario,
            // se almacena
            // en la instancia de crtdrdMapFragment
            layerConfiguration =
                    (WKSLayerConfiguration) layerWorkSession.getWorkspaceConfiguration();
            WKSTableConfiguration tableConfiguration =
                    (WKSTableConfiguration) tableWorkSession.getWorkspaceConfiguration();
            // recuperar la lista de capas
            ArrayList layersList =
                    new ArrayList<>(
                            layerConfiguration.getLayers().values());

            mapController.inicializaCapas(layersList);

        } catch (Exception e) {

            LOG.error("Error al cargar la configuración de usuario : " + e);
            throw new ConfigurationException("Error al cargar la configuración de usuario", e);
        }
    }

    public final void repaintNavigation() {
        renderer.repaintNavigationLine();

    }

    public final void repaintSelection() {
        renderer.repaintSelection();

    }


    /**
     * Renderiza la figura del SketchManager.
     */
    public final void renderSketch() {
        renderer.renderSketch();
    }

    @Override
    public final Renderer getRenderer() {

        return renderer;
    }

    @Override
    public final SketchManager getSketchManager() {

        return sketchManager;
    }

    /**
     * pone el número de capa según el orden en la lista
     */
    public final void setupLayers() {
        // Assigns z-orders 0, 1, 2… by list position. refreshMap uses these numbers as overlay
        // keys, so reordering the list changes which overlays each layer controls.
        if (mapController != null && mapController.getLayers() != null) {
            /*
             * Recorro la lista de capas para setear su ZOrder
             */
            int order = 0;
            for (Layer mapLayer : mapController.getLayers()) {
                mapLayer.setZOrder(order);
                order++;
            }
        }

        updateUi();
    }

    public final void createRenderer() {

        // Needs initialize to have run, for mapController and symbologyFactory, and the activity's
        // feature selector and navigation manager in place. The rule visitor may be null after
        // resetSymbologyRuleVisitor.
        renderer = new RendererImplAndroid(activity, this, activity.featureSelector, activity.navigationManager, symbologyFactory);
        renderer.setSymbologyRuler(symbologyRuleVisitor);
        renderer.setViewPort(mapController.getViewPort());

    }

    /**
     * Establece los listeners del mapa
     */
    public final void setMapListeners(GoogleMap.OnMapClickListener onMapClickListener,
                                GoogleMap.OnMapLongClickListener onMapLongClickListener,
                                GoogleMap.OnMarkerClickListener onMarkerClickListener,
                                SketchEditor pointTapListener,
                                SketchEditor pointDragListener,
                                SketchEditor pointUntapListener) {
        // Nothing is installed until onMapReady has set googleMap, and that includes the
        // touch-layout listeners. mapContainer is created in onCreateView.
        if (googleMap != null) {
            googleMap.setOnMapClickListener(onMapClickListener);
            googleMap.setOnMapLongClickListener(onMapLongClickListener);
            googleMap.setOnMarkerClickListener(onMarkerClickListener);

            mapContainer.setOnDragListener(pointDragListener);
            mapContainer.setOnTapListener(pointTapListener);
            mapContainer.setOnUntapListener(pointUntapListener);
        }
    }

    @Override
    public final void destroy() {

    }

    @Override
    public final void refresh() {

    }

    public final void resetSymbologyRuleVisitor() {
        symbologyRuleVisitor = null;

    }

    //ActionListener
    @Override
    public final void actionPerformed(EditionEvent event, Object target) {
        LOG.debug("Recibido evento de tipo " + event.getId() + " en MapLayer");
        LOG.debug("Fuente " + event.getSource().toString() + " Modifiers: " + event.getModifiers());
        // Resets the renderer's layers first, then stores the event data and posts a MapRenderTask
        // in mode 0 to the main looper, so the redraw runs on the UI thread whatever thread sent
        // the event.
        if (renderer != null) {
            renderer.resetLayers();
        }
        eventParams = event.getParams();
        eventModifiers = ((EditionEvent) event).getModifiers();
        new Handler(context.getMainLooper()).post(new MapRenderTask(this, 0));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The map view is wrapped in a TouchLayout that becomes the fragment's root;
        // setMapListeners attaches the sketch drag, tap and untap listeners to it.
        mapView = super.onCreateView(inflater, container, savedInstanceState);
        mapContainer = new TouchLayout(getActivity());
        mapContainer.addView(mapView);
        return mapContainer;
    }

    @Override
    public void onDestroy() {
        // Removes the location updates registered in initialize before the fragment is torn down.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
