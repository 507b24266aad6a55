/*
 * Draws the map model onto a Google Maps view. Vector features become Polygon, Polyline and Marker
 * objects, raster layers become tile overlays, and selection, sketch geometries, labels, a
 * navigation line and flash highlights are stacked above them. Each drawn vector object is
 * recorded in a per-kind map keyed first by a z-order value and then by a string id. That z-order
 * both sets the object's zIndex (label markers get none) and names the bucket that clear(int)
 * empties. renderLayers is the main entry: it walks layers through renderLayer, renderVectorial
 * and renderGeometry down to the draw helpers, then repaints selection and sketch. Since the
 * helpers skip ids already in a bucket, a redraw only replaces objects whose bucket was cleared
 * first.
 */
package es.vellanor.ita.crtcyl.client.map.renderer.impl;

import app.dialog.FragmentHelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;

import es.vellanor.ita.crtcyl.client.dao.impl.TileProviderFactory;
import es.vellanor.ita.crtcyl.client.map.NavigationLine;
import es.vellanor.ita.crtcyl.client.map.NavigationManager;
import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.ViewPort;
import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.renderer.Renderer;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.style.BasicStroke;
import es.vellanor.ita.crtcyl.client.map.style.Font;
import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyRuleVisitor;
import es.vellanor.ita.crtcyl.client.map.style.TextStyle;
import es.vellanor.ita.crtcyl.core.model.AggregatedLayer;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.Shape2D;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.style.BasicPolygonSymb;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.listeners.AppConstants;

import app.map.edit.MidpointSketch;

import app.map.markers.MarkerIcons;

import app.selection.FeatureSelectionManager;

import map.style.StyleValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.GeometryUtils;


import app.photo.PhotoPoint;

import app.util.PointUtils;

/**
 * Clase de pintado sobre el mapa de Android
 */
public class RendererImplAndroid implements Renderer<GoogleMap> {
    /**
     * LOGGER.
     */
    protected final static Log LOGGER = LogFactory.getLog(RendererImplAndroid.class);
    /**
     * Fixed z-order buckets sit above every layer bucket (50000 minus the layer's zOrder), in
     * increasing order: active 100000, labels 200000, selection 300000, navigation 400000, sketch
     * 500000 to 500002 and flash 600000. Each value serves both as a Google Maps zIndex and as a
     * key into the rendered maps.
     */
    private static final int ACTIVE_ZORDER = 100000;
    private static final int DEFAULT_FONT_SIZE = 16;
    /**
     * Pixels added on each side of the measured text when building a label bitmap; text bounds of
     * 80×20 give a 90×30 bitmap with the baseline 5 px above its bottom.
     */
    private static final int DEFAULT_LABEL_PADDING = 5;
    /**
     * ARGB color for flash polygons: alpha 0x88 (about 53% opaque) over pure yellow.
     */
    private static final int FLASH_COLOR = Color.parseColor("#88FFFF00");
    private static final int FLASH_ZORDER = 600000;
    private static final int LABELS_ZORDER = 200000;

    /**
     * Offset de ZOrder por Capa - Son separadas
     */
    public final static int LAYER_ZORDER_OFFSET = 50000;
    /**
     * The navigation line is two polylines over the same segment, a 14 px black one below and an 8
     * px yellow one on top, so 3 px of black shows on each side as an outline.
     */
    private static final float NAVIGATIONLINE_STROKE_WIDTH_BOTTOM = 14f;
    private static final float NAVIGATIONLINE_STROKE_WIDTH_TOP = 8f;
    private static final int NAVIGATIONLINE_STROKE_COLOR_TOP = Color.parseColor("#FFFFFF00");
    private static final int NAVIGATIONLINE_STROKE_COLOR_BOTTOM = Color.parseColor("#FF000000");
    /**
     * Valor Z para las navigationline - en top
     */
    private static final int NAVIGATION_ZORDER = 400000;
    private static final int SELECTED_POINT_SYMB_RADIUS = 20;
    /**
     * Valor Z de la selección - en top
     */
    private static final int SELECTION_ZORDER = 300000;
    /**
     * Sketch geometry, its vertex grips and its labels use three consecutive values, so
     * resetSketch can clear exactly these three buckets.
     */
    private static final int SKETCH_LABELS_ZORDER = 500002;
    private static final int SKETCH_VERTICES_ZORDER = 500001;
    private static final int SKETCH_ZORDER = 500000;

    /**
     * Android context used for toasts, the label TextView, display density and the resources
     * handed to MarkerIcons.
     */
    private final Context context;
    private final RendererHelper helper;
    /**
     * Referencia al componente fragmento para obtener el mapa
     */
    private final CrtdrdMapFragment mapComponent;
    /**
     * Elementos dibujados en el mapa (Poligonos)
     * Para posibilitar su borrado por capa
     * */
    private final Map<Integer, Map<String, Polygon>> renderedPolygons = new HashMap<>();
    /**
     * Elementos dibujados en el mapa (Lineas)
     * Para posibilitar su borrado por capa
     * */
    private final Map<Integer, Map<String, Polyline>> renderedPolylines = new HashMap<>();
    /**
     * Elementos dibujados en el mapa (Flechas)
     * Para posibilitar su borrado por capa
     * */
    private final Map<Integer, Map<String, Polygon>> renderedArrows = new HashMap<>();
    /**
     * Elementos dibujados en el mapa (Marcas)
     * Para posibilitar su borrado por capa
     * */
    private final Map<Integer, Map<String, Marker>> renderedMarkers = new HashMap<>();
    /**
     * Elementos dibujados en el mapa (Etiquetas)
     * Para posibilitar su borrado por capa
     * */
    private final Map<Integer, Map<String, Marker>> renderedLabels = new HashMap<>();
    /**
     * Elementos dibujados en el mapa (Raster)
     * 1 capa raster por orden z
     */
    private final SparseArray<TileOverlay> tileOverlays = new SparseArray<>();
    /**
     * Must be a FeatureSelectionManager, because repaintSelection casts it to read its
     * selectedFeatures map.
     */
    private final SelectionManager selectionManager;
    /**
     * Source of the navigation line and of the isNavigating flag read by repaintNavigationLine.
     */
    private final NavigationManager navigationManager;
    /**
     * Resolves symbology ids to Symbology objects and style ids to Style2D instances for every
     * draw helper.
     */
    private final SymbologyFactory symbologyFactory;
    /**
     * Set once a limit toast has been shown, so each toast appears at most once per renderLayers
     * pass; renderLayers resets both flags.
     */
    private boolean isMaxLabelsToastShowing = false;
    private boolean isMaxGeometriesToastShowing = false;
    /**
     * Builds the TileProvider for each RasterLayer in addRasterTileOverlays.
     */
    private TileProviderFactory tileProviderFactory;
    private GoogleMap bitmapFinalImage; // XXX: No implementado
    /**
     * Ruler Evaluator
     */
    private SymbologyRuleVisitor symbologyRuler;
    /**
     * Linea de navegacion (inferior)
     */
    private Polyline navigationLineBottom;
    /**
     * Etiqueta de la linea de navegacion
     */
    private Marker navigationLineLabel;
    /**
     * Linea de navegacion (superior)
     */
    private Polyline navigationLineTop;
    /**
     * Single marker for the active sketch point or photo. The setters overwrite this field, so
     * callers remove the previous marker with clearPointPlaceholder first.
     */
    private Marker pointPlaceholder;
    /**
     * Viewport en el cual se esta pintando
     * */
    private ViewPort viewPort;

    /**
     * Drives the repeating wobble of pointPlaceholder; clearPointPlaceholder cancels it and drops
     * it.
     */
    private Timer timer;


    /**
     * Only stores the collaborators and creates the tile provider factory. Nothing is drawn until
     * render, renderLayers or addRasterTileOverlays is called.
     */
    public RendererImplAndroid(Context context, CrtdrdMapFragment mapComponent, SelectionManager selectionManager, NavigationManager navigationManager, SymbologyFactory symbologyFactory) {
        this.context = context;
        helper = new RendererHelper();
        this.mapComponent = mapComponent;
        this.selectionManager = selectionManager;
        this.navigationManager = navigationManager;
        this.symbologyFactory = symbologyFactory;
        tileProviderFactory = new TileProviderFactory();
    }


    /**
     * Para las fotos (capas de tipo 40 o sin capa), la geometria se extiende con la direccion
     */
    private Geometry getExtendedGeometry(Feature feature) {

        // 1. Cargar la geometria base
        Geometry res = feature.getGeometry();

        // Only features with no layer, or with a layer of type 40, are wrapped; all others keep
        // their base geometry unchanged.
        VectorialLayer layer = feature.getLayer();

        if (layer == null || layer.getLayerType() == 40) {
            EntityData data = feature.getData();
            if (data != null) {
                DataField[] dataFields = data.getDataFields();

                if (dataFields != null) {
                    for (DataField df : dataFields) {
                        String fieldName = df.getFieldName();

                        // The field name is matched case-insensitively, so DIRECTION and Direction
                        // both count.
                        if ("direction".equalsIgnoreCase(fieldName)) {
                            // direccion. Creo clase PhotoPoint
                            String direction = df.getFieldValue();
                            // The base geometry must be a JTS Point, or the cast throws
                            // ClassCastException. A non-numeric value makes Double.parseDouble
                            // throw NumberFormatException. The angle is kept on the PhotoPoint for
                            // the rotated photo icon.
                            res = new PhotoPoint((com.vividsolutions.jts.geom.Point) res, Double.parseDouble(direction));
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Obtener punto para la etiqueta
     */
    private com.vividsolutions.jts.geom.Point getLabelPoint(Geometry geom) {
        com.vividsolutions.jts.geom.Point res = null;
        if (geom == null) {
            return null;
        }

        // The viewport is read through the fragment's renderer rather than this.viewPort, and it
        // is whatever setViewPort last stored there.
        ViewPort viewPort = ((RendererImplAndroid) mapComponent.getRenderer()).getViewPort();

        // When this yields null the label falls back to the centroid. The centroid may itself be
        // off screen, and then renderLabel drops the label.
        com.vividsolutions.jts.geom.Point point = GeometryUtils.clipToViewport(geom, viewPort);

        // Si esta fuera del view port, pinto en el centroide de la geom
        res = (point == null) ? geom.getCentroid() : point;

        return res;
    }

    /**
     * Renderizar la geometria con las simbologias que se establezcan valor zOrder. Para poder
     * borrar por capa
     */
    private void renderGeometry(String featureId, Geometry geometry, int zOrder, String symbId, boolean muestraFlechas) {

        // A null geometry draws nothing, so features without a geometry are skipped without
        // notice.
        if (geometry == null) {
            return;
        }

        // Dispatch on the JTS type; a GeometryCollection or any other type falls through every
        // branch and draws nothing. Multi-part geometries get a suffix per part, so feature id
        // 12_f0 holding two polygons yields 12_f0_p0 and 12_f0_p1, each its own bucket entry.
        if (geometry instanceof com.vividsolutions.jts.geom.Polygon) {
            com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geometry;
            drawPolygon(featureId, polygon, zOrder, symbId);
        } else if (geometry instanceof MultiPolygon) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;

            int geometries = multiPolygon.getNumGeometries();
            for (int i = 0; i < geometries; i++) {
                com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) multiPolygon.getGeometryN(i);
                drawPolygon(featureId + "_p" + i, polygon, zOrder, symbId);
            }
        } else if (geometry instanceof LineString) {
            LineString line = (LineString) geometry;
            // A JTS LinearRing is also a LineString, so it lands here and is drawn as a polyline.
            drawLineString(featureId, line, zOrder, symbId, muestraFlechas);
        } else if (geometry instanceof MultiLineString) {
            MultiLineString multiLine = (MultiLineString) geometry;

            int geometries = multiLine.getNumGeometries();
            for (int i = 0; i < geometries; i++) {
                LineString line = (LineString) multiLine.getGeometryN(i);
                drawLineString(featureId + "_l" + i, line, zOrder, symbId, muestraFlechas);
            }
        } else if (geometry instanceof com.vividsolutions.jts.geom.Point) {
            // PhotoPoint is a Point subtype, so photos also take this branch and drawPoint picks
            // the photo icon for them.
            com.vividsolutions.jts.geom.Point point = (com.vividsolutions.jts.geom.Point) geometry;
            drawPoint(featureId, point, zOrder, symbId);
        } else if (geometry instanceof com.vividsolutions.jts.geom.MultiPoint) {
            com.vividsolutions.jts.geom.MultiPoint multiPoint = (com.vividsolutions.jts.geom.MultiPoint) geometry;

            int geometries = multiPoint.getNumGeometries();
            for (int i = 0; i < geometries; i++) {
                com.vividsolutions.jts.geom.Point point = (com.vividsolutions.jts.geom.Point) multiPoint.getGeometryN(i);
                drawPoint(featureId + "_m" + i, point, zOrder, symbId);
            }
        }
    }

    /**
     * Renderiza una capa dibujando las geometrias, iconos y etiquetas
     */
    private void renderLayer(Layer layer) {
        if (layer != null) {

            // A layer is drawn only when it is enabled, visible and not holding a locked resource
            // lock; otherwise none of its objects are cleared or redrawn here.
            boolean enabled = layer.isEnabled() && layer.isVisible();
            boolean locked = (layer.getResourceLock() != null && layer.getResourceLock().isLocked()) ? true : false;

            if (enabled && !locked) {
                if (layer instanceof VectorialLayer) {
                    VectorialLayer vLayer = (VectorialLayer) layer;
                    renderVectorial(vLayer);
                } else if (layer instanceof AggregatedLayer) {
                    // Se pintan cada una de las capas agregadas
                    AggregatedLayer ag = (AggregatedLayer) layer;
                    List<Layer> layers = ag.getLayers();
                    // Aggregated layers recurse through the public renderLayers. Each nested call
                    // therefore resets the toast flags again, clears the navigation, selection and
                    // active buckets, and repaints selection and sketch.
                    renderLayers(layers);
                }

                layer.getLayerType();
            }
        }
    }

    /**
     * Renderizar una capa vectorial
     */
    private void renderVectorial(VectorialLayer layer) {
        if (layer == null) {
            return;
        }

        int counter = 0; // Contador de pintado
        // The layer's symbology id becomes the default for features that carry none; it is null
        // when the factory has no symbology for the layer.
        Symbology symbology = symbologyFactory.getSymbology(layer.getSymbId());
        String layerSymbId = (symbology != null) ? symbology.getId() : null;

        // Borrar por capa
        if (layer.isEditable()) {
            // Only editable layers are wiped before drawing. For other layers the existing objects
            // stay, and the duplicate-id checks in the draw helpers skip them. Example: a layer
            // with zOrder 3 uses bucket 49997.
            clear(LAYER_ZORDER_OFFSET - layer.getZOrder());
        }

        int numFeatures = (layer.getFeatures() != null) ? layer.getFeatures().size() : 0;
        List<Feature> features = layer.getFeatures();
        if (features != null && features.size() > 0) {

            // Aplicar simbologia a los Features - Pintarlos
            Iterator<Feature> itFeatures = features.iterator();
            int counterFeatures = 0;
            while (itFeatures.hasNext()) {
                Feature feat = itFeatures.next();
                // Ids combine the feature id with its position in the list, so two features
                // sharing an id stay distinct, but reordering the list changes the ids.
                String id = feat.getId() + "_f" + counterFeatures;

                Geometry geom = feat.getGeometry();
                if (geom != null) {
                    // Relleno la geometria
                    if (feat.getSymbologyId() == null) {
                        // Hereda de la capa
                        feat.setSymbologyId(layerSymbId);
                    }
                    /* else uso el del feature */

                    // Coloco estilos
                    if (symbologyRuler != null) {
                        // The rule visitor runs before renderGeometry reads getSymbologyId, so any
                        // symbology it sets on the feature is the one drawn.
                        symbologyRuler.evaluate(feat);
                    }

                    // A higher layer zOrder gives a lower zIndex: zOrder 1 maps to 49999 and
                    // zOrder 5 to 49995, so layer 1 draws above layer 5. Layers stay below the
                    // fixed buckets from 100000 up as long as zOrder is above -50000.
                    int featureZOrder = LAYER_ZORDER_OFFSET - layer.getZOrder();

                    // Geometria extendida (fotos con direccion)
                    Geometry geomShow = getExtendedGeometry(feat);

                    // Pintar el feature con el simbolo asociado (por defecto el de la capa)
                    renderGeometry(id, geomShow, featureZOrder, feat.getSymbologyId(), layer.isShowArrowHeads());

                    // Counts drawn features per renderVectorial call, so the limit applies to each
                    // layer on its own. The toast only warns, and drawing continues past
                    // MAX_GEOMETRIES.
                    counter++;

                    if (counter >= AppConstants.MAX_GEOMETRIES && !isMaxGeometriesToastShowing) {
                        FragmentHelpers.showStringToast(context, R.string.maxnumgeometriesreached, context, Toast.LENGTH_SHORT);
                        isMaxGeometriesToastShowing = true;
                    }

                    // Labels are drawn only if the layer enables them and its label range is null
                    // or contains the current camera zoom.
                    boolean renderLabels = layer.isLabels();
                    // Rango de pintado
                    if (renderLabels) {
                        // Si el rango es null o contiene a la escala actual es valido para pintarse
                        if (layer.getLabelRange() == null
                                || GeometryUtils.containsValue(layer.getLabelRange(), mapComponent.googleMap.getCameraPosition().zoom)) {
                            Label label = feat.getLabel();
                            if (label != null) {
                                if (symbologyRuler != null) {
                                    symbologyRuler.evaluateLabel(feat);
                                }

                                // Obtener el punto
                                Geometry layerGeomLabel = feat.getGeometry();
                                if (layerGeomLabel != null) {
                                    // The label anchor is recomputed on every pass from the
                                    // feature's base geometry, not from the extended one.
                                    com.vividsolutions.jts.geom.Point labelPoint = getLabelPoint(layerGeomLabel);
                                    label.setPunto(labelPoint.getCoordinate());
                                }

                                // The count covers every label bucket, including sketch labels,
                                // and is taken before adding. With <= a label is still drawn when
                                // the count equals MAX_LABELS. Beyond that the label is skipped
                                // and the toast shows once per pass.
                                int labelCount = getLabelCount();
                                if (labelCount <= AppConstants.MAX_LABELS) {
                                    // Label ids are prefixed with the layer id, so features with
                                    // equal ids in different layers do not collide in the shared
                                    // LABELS_ZORDER bucket.
                                    renderLabel(layer.getId() + feat.getId() + "_l" + counterFeatures, feat.getLabel(), LABELS_ZORDER);
                                } else {
                                    if (!isMaxLabelsToastShowing) {
                                        FragmentHelpers.showStringToast(context, R.string.maxnumlabelsreached, context, Toast.LENGTH_SHORT);
                                        isMaxLabelsToastShowing = true;
                                    }
                                }
                            }
                        }
                    }
                }


                counterFeatures++;

            }

        }

        // The navigation line is redrawn after each vector layer, so it stays current whenever
        // layers repaint.
        repaintNavigationLine();

    }

    /**
     * Renderiza etiquetas para los elementos de un sketch
     */
    private void renderSketchLabels(ArrayList<Label> etiquetas) {

        if (etiquetas == null) {
            return;
        }

        int i = 0;
        for (Label etiqueta : etiquetas) {
            // Ids start at sketchLabel1 and follow list position. renderSketch calls resetSketch
            // first, so the SKETCH_LABELS_ZORDER bucket holds no stale ids from an earlier pass.
            ++i;
            renderLabel("sketchLabel" + i, etiqueta, SKETCH_LABELS_ZORDER);

        }
    }

    @Override
    public void setSymbologyRuler(SymbologyRuleVisitor symbologyRuler) {
        // Optional; when it is null, features and labels are drawn without rule evaluation.
        this.symbologyRuler = symbologyRuler;
    }

    /**
     * Fuerza la limpieza del mapa
     */
    public void forceClear() {
        // Does nothing until the map exists. Otherwise it drops all bookkeeping, including tile
        // overlay references, and GoogleMap.clear removes every object on the map. That includes
        // the navigation line and placeholder markers, whose fields still point to them.
        if (mapComponent.googleMap != null) {
            this.renderedPolygons.clear();
            this.renderedArrows.clear();
            this.renderedPolylines.clear();
            this.renderedMarkers.clear();
            this.renderedLabels.clear();
            this.tileOverlays.clear();
            mapComponent.googleMap.clear();
        }
    }

    /**
     * Obtiene la imagen final
     */
    @Override
    public GoogleMap getFinalImage(int width, int height) {
        return this.bitmapFinalImage;
    }

    /**
     * Pinta las capas del mapa
     */
    @SuppressWarnings("unchecked")
    @Override
    public void render(List layers, int aplicarSimbologia) {
        // Unlike renderLayers alone, render first removes every tracked vector object through
        // clearAll, so non-editable layers are drawn afresh too.
        if (mapComponent.googleMap != null) {
            clearAll();
            // Renderiza la lista de capas
            renderLayers(layers);
        }
    }

    /**
     * Renderiza una etiqueta
     */
    public void renderLabel(String id, Label label, int zOrder) {
        // Validaciones primero
        boolean showLabel = false;
        // A label needs non-empty text, a symbology id and an anchor point; if any of these is
        // absent it is skipped silently.
        if (label == null) {
            showLabel = false;
        } else if (label.getTexto() == null || label.getTexto().length() == 0) {
            showLabel = false;
        } else if (label.getSimbologia() == null) {
            showLabel = false;
        } else if (label.getPunto() == null) {
            showLabel = false;
        } else {
            showLabel = true;
        }

        if (!showLabel) {
            return;
        }

        Coordinate p = label.getPunto();

        // Obtener punto en pantalla
        LatLng ll = new LatLng(p.y, p.x);
        // The anchor is projected with the current camera. A label that is off screen now is
        // neither drawn nor recorded, and it is tried again on a later pass.
        Point screenPoint = mapComponent.googleMap.getProjection().toScreenLocation(ll);

        boolean outOfScreen = PointUtils.isOutOfScreen(screenPoint);

        if (outOfScreen) {
            return;
        }

        // Si ya se renderizó, no se vuelve a hacer
        Map<String, Marker> layerTexts = renderedLabels.get(zOrder);
        // Buckets are created lazily on first use; each draw helper follows the same pattern.
        if (layerTexts == null) {
            HashMap<String, Marker> newLayer = new HashMap<String, Marker>();
            renderedLabels.put(zOrder, newLayer);
            layerTexts = renderedLabels.get(zOrder);
        }
        // An id already present is left as it is, so changing a label's text or position needs its
        // bucket cleared first. A null marker, from an unresolved symbology, is not recorded.
        if (!layerTexts.containsKey(id)) {
            Marker m = createLabelMarker(label);
            if (m != null) {
                layerTexts.put(id, m);
            }
        }
    }


    /**
     * Pinta la lista de capas
     */
    @Override
    public void renderLayers(List<Layer> layers) {
        if (layers == null) {
            return;
        }
        // Reset per pass so each limit toast can appear once per renderLayers call.
        isMaxLabelsToastShowing = false;
        isMaxGeometriesToastShowing = false;
        LOGGER.info("Render Layers");

        // Only these three fixed buckets are cleared here. Layer buckets are cleared per editable
        // layer in renderVectorial, or all at once by render.
        clear(NAVIGATION_ZORDER);
        clear(SELECTION_ZORDER);
        clear(ACTIVE_ZORDER);

        for (Layer l : layers) {
            renderLayer(l);
        }

        // Pintar la seleccion
        this.repaintSelection();

        // Pintar la geometria activa del sketch
        renderSketch();

        // Hides the fragment's loading overlay once drawing has finished; the fragment's activity
        // must already be set.
        View loadingView = mapComponent.activity.loadingLayout;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Pinta las geometrias del Sketch.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void renderSketch() {
        // Resetear previamente
        resetSketch();
        Sketch sketch = null;
        Iterator<Action> keysIt;

        // Each sketch is keyed by the Action that owns it; the action's toString plus a running
        // index forms each geometry id.
        Map<Action, Sketch> mapSketch = mapComponent.getSketchManager().getSketches();
        keysIt = mapSketch.keySet().iterator();

        while (keysIt.hasNext()) {
            Action action = keysIt.next();
            sketch = mapSketch.get(action);

            if (sketch == null) {
                continue;
            }

            // Symbologies for the sketch body and for its vertex grips. simb must resolve, because
            // its id is read for every geometry drawn.
            Symbology simb = symbologyFactory.getSymbology(sketch.getSimbologia());
            Symbology simbVertice = symbologyFactory.getSymbology(sketch.getSimbologiaVertice());

            List layerGeoms = sketch.getGeometrias();

            // idx counts within one sketch and increments only for geometries that are drawn as
            // shapes.
            int idx = 0;
            if (layerGeoms != null) {
                for (Geometry layerGeom : (List<Geometry>) layerGeoms) {
                    if (layerGeom == null) {
                        continue;
                    }

                    // Para evitar que se pinten cosas raras
                    if (layerGeom.getCoordinates().length > 1) {

                        // This branch already requires two or more coordinates, so arrows are
                        // always enabled for sketch lines, and drawArrowHead gets the two points
                        // it needs.
                        boolean showArrows = (layerGeom.getCoordinates().length < 2) ? false : true;
                        String geometryRandomId = action.toString() + idx++;
                        renderGeometry(geometryRandomId, layerGeom, SKETCH_ZORDER, simb.getId(), showArrows);

                        // Grip size is 10 px times the rounded display density. Density 2.625
                        // rounds to 3, giving 30 px vertex grips and 18 px midpoint grips (0.6 ×
                        // 10 × 3).
                        final double sketchVertexSize = 10;
                        // Dibujar los vertices
                        if (sketch.isMuestraVertices()) {
                            renderSketchVertices(geometryRandomId + "_V", layerGeom, simbVertice, (int) (sketchVertexSize * Math.round(context.getResources().getDisplayMetrics().density)));
                        }

                        if (sketch instanceof MidpointSketch) {
                            MidpointSketch midpointSketch = ((MidpointSketch) sketch);
                            // Midpoint grips are shown only when the MidpointSketch flag is set,
                            // and they use its stored midpoints list rather than the geometry's
                            // coordinates.
                            if (midpointSketch.showVertices) {
                                renderIntermediateSketchVertices(geometryRandomId + "_IV", midpointSketch.midpoints, simbVertice, (int) ((sketchVertexSize * 0.6) * Math.round(context.getResources().getDisplayMetrics().density)));
                            }
                        }
                    }
                    // Para puntos o fotografia
                    else if (layerGeom instanceof PhotoPoint) {

                        // A single-coordinate photo gets the rotated photo marker. The previous
                        // placeholder and its timer are removed first, so only one placeholder
                        // exists.
                        PhotoPoint photo = ((PhotoPoint) layerGeom);

                        LatLng latLng = new LatLng(photo.getY(), photo.getX());
                        Double direction = photo.direction;
                        // A null direction falls back to 0 degrees.
                        float angle = (direction != null) ? direction.floatValue() : 0;
                        clearPointPlaceholder();
                        setPointPhotoPlaceholder(latLng, angle);

                    } else if (layerGeom instanceof com.vividsolutions.jts.geom.Point) {

                        com.vividsolutions.jts.geom.Point p = ((com.vividsolutions.jts.geom.Point) layerGeom);

                        // A plain point gets the hue-tinted default pin with the wobble animation.
                        LatLng latLng = new LatLng(p.getY(), p.getX());
                        clearPointPlaceholder();
                        setPointPlaceholder(latLng);
                    }
                }
                // Pintar las etiquetas del sketch
                renderSketchLabels(sketch.getEtiquetas());
            }
        }

        // Asks the fragment to refresh once all sketches are drawn.
        mapComponent.refresh();
    }

    /* Renderizar los vertices del sketch */
    public void renderSketchVertices(String featureId, Geometry geometry, Symbology vertexSymbol, int gripSize) {
        if (geometry != null) {
            // Half the grip size in pixels, by integer division: an odd size of 25 gives 12, and
            // so a 24 px square.
            int side = gripSize / 2;
            final Projection proj = mapComponent.googleMap.getProjection();
            GeometryFactory fact = new GeometryFactory();
            Coordinate[] coords = geometry.getCoordinates();
            Coordinate[] ringCoords = new Coordinate[5];
            // The last coordinate is skipped; in a closed ring it repeats the first, so each
            // corner gets a single grip.
            for (int i = 0; i < coords.length - 1; i++) {
                Coordinate coord = coords[i];
                final LatLng latLng = new LatLng(coord.y, coord.x);

                Point screenLoc = proj.toScreenLocation(latLng);

                // Vertices outside the screen get no grip, which leaves gaps in the index-based
                // ids.
                boolean outOfScreen = PointUtils.isOutOfScreen(screenLoc);
                if (outOfScreen) {
                    continue;
                }

                // The square is built in screen pixels and projected back to LatLng, so grips have
                // a fixed on-screen size at the current zoom. For a vertex at screen (200, 300)
                // with side 15 the corners are (185, 285), (215, 285), (215, 315) and (185, 315).
                Point leftTop = new Point(screenLoc.x - side, screenLoc.y - side);
                Point rightTop = new Point(screenLoc.x + side, screenLoc.y - side);
                Point rightBot = new Point(screenLoc.x + side, screenLoc.y + side);
                Point leftBot = new Point(screenLoc.x - side, screenLoc.y + side);

                // leftTop

                LatLng latLngCoord = proj.fromScreenLocation(leftTop);
                ringCoords[0] = new Coordinate(latLngCoord.longitude, latLngCoord.latitude);

                // rightTop
                latLngCoord = proj.fromScreenLocation(rightTop);
                ringCoords[1] = new Coordinate(latLngCoord.longitude, latLngCoord.latitude);

                // rightBot
                latLngCoord = proj.fromScreenLocation(rightBot);
                ringCoords[2] = new Coordinate(latLngCoord.longitude, latLngCoord.latitude);

                // leftBottom
                latLngCoord = proj.fromScreenLocation(leftBot);
                ringCoords[3] = new Coordinate(latLngCoord.longitude, latLngCoord.latitude);

                // leftTop
                ringCoords[4] = ringCoords[0];

                // JTS requires a closed ring, hence the fifth coordinate equal to the first.
                LinearRing ring = fact.createLinearRing(ringCoords);
                com.vividsolutions.jts.geom.Polygon grip = fact.createPolygon(ring, null);
                // Each grip is drawn as a polygon with the vertex symbology, an id suffix of its
                // index and no arrows; vertexSymbol must not be null.
                this.renderGeometry(featureId + "_" + i, grip, SKETCH_VERTICES_ZORDER, vertexSymbol.getId(), false);

            }
        }
    }

    /* Renderizar los vertices intermedios del sketch */
    public void renderIntermediateSketchVertices(String featureId, List<Coordinate> midppoints, Symbology vertexSymbol, int gripSize) {
        // Same square-grip construction as renderSketchVertices, but over the given midpoints, and
        // every entry is used because the list is not a closed ring.
        if (midppoints != null) {
            int side = gripSize / 2;
            final Projection proj = mapComponent.googleMap.getProjection();
            GeometryFactory fact = new GeometryFactory();
            Coordinate[] ringCoords = new Coordinate[5];
            for (int i = 0; i < midppoints.size(); i++) {
                Coordinate coord = midppoints.get(i);
                final LatLng latLng = new LatLng(coord.y, coord.x);

                Point screenLoc = proj.toScreenLocation(latLng);

                boolean outOfScreen = PointUtils.isOutOfScreen(screenLoc);
                if (outOfScreen) {
                    continue;
                }

                Point leftTop = new Point(screenLoc.x - side, screenLoc.y - side);
                Point rightTop = new Point(screenLoc.x + side, screenLoc.y - side);
                Point rightBot = new Point(screenLoc.x + side, screenLoc.y + side);
                Point leftBot = new Point(screenLoc.x - side, screenLoc.y + side);

                // leftTop

                LatLng latLngCoord = proj.fromScreenLocation(leftTop);
                ringCoords[0] = new Coordinate(latLngCoord.longitude, latLngCoord.latitude);

                // rightTop
                latLngCoord = proj.fromScreenLocation(rightTop);
                ringCoords[1] = new Coordinate(latLngCoord.longitude, latLngCoord.latitude);

                // rightBot
                latLngCoord = proj.fromScreenLocation(rightBot);
                ringCoords[2] = new Coordinate(latLngCoord.longitude, latLngCoord.latitude);

                // leftBottom
                latLngCoord = proj.fromScreenLocation(leftBot);
                ringCoords[3] = new Coordinate(latLngCoord.longitude, latLngCoord.latitude);

                // leftTop
                ringCoords[4] = ringCoords[0];

                LinearRing ring = fact.createLinearRing(ringCoords);
                com.vividsolutions.jts.geom.Polygon grip = fact.createPolygon(ring, null);
                // These grips share SKETCH_VERTICES_ZORDER with the vertex grips; the _IV id
                // suffix from renderSketch keeps their ids apart.
                this.renderGeometry(featureId + "_" + i, grip, SKETCH_VERTICES_ZORDER, vertexSymbol.getId(), false);

            }
        }
    }

    /**
     * Redibuja la linea de navegacion
     * Solo lo hace si navigationManager.isNavigating()
     */
    public void repaintNavigationLine() {
        final NavigationLine navigationLine = navigationManager.getNavigationLine();
        // The previous line and label are always removed first, so ending navigation or losing an
        // endpoint leaves the map without a line. The fields keep the removed objects until the
        // next draw.
        if (navigationLineTop != null) {
            navigationLineTop.remove();
        }

        if (navigationLineBottom != null) {
            navigationLineBottom.remove();
        }

        if (navigationLineLabel != null) {
            navigationLineLabel.remove();
        }

        // Drawing needs an active navigation, both endpoints and an existing map.
        if (navigationManager.isNavigating() && navigationLine != null &&
                navigationLine.getSource() != null &&
                navigationLine.getTarget() != null &&
                mapComponent.googleMap != null) {

            // Pintar la linea
            PolylineOptions bottomOpts = new PolylineOptions();
            bottomOpts.add(navigationLine.getSource());
            bottomOpts.add(navigationLine.getTarget());
            bottomOpts.zIndex(NAVIGATION_ZORDER);
            bottomOpts.color(NAVIGATIONLINE_STROKE_COLOR_BOTTOM);
            bottomOpts.width(NAVIGATIONLINE_STROKE_WIDTH_BOTTOM);
            navigationLineBottom = mapComponent.googleMap.addPolyline(bottomOpts);

            PolylineOptions linestrip = new PolylineOptions();
            linestrip.add(navigationLine.getSource());
            linestrip.add(navigationLine.getTarget());
            // One above the bottom stroke, so the yellow line lies over the black one.
            linestrip.zIndex(NAVIGATION_ZORDER + 1);
            linestrip.color(NAVIGATIONLINE_STROKE_COLOR_TOP);
            linestrip.width(NAVIGATIONLINE_STROKE_WIDTH_TOP);

            navigationLineTop = mapComponent.googleMap.addPolyline(linestrip);

            // Crear etiqueta
            navigationLineLabel = createLabelMarker(navigationLine.getLabel());
        }

    }

    /**
     * Repinta la seleccion
     */
    public void repaintSelection() {
        // Pinta la capa con la simbologia de seleccion
        clear(SELECTION_ZORDER);

        // Layer ids come from the selectedFeatures keys and are copied into a list before looping;
        // each layer's features are then fetched through the SelectionManager interface.
        FeatureSelectionManager fsm = ((FeatureSelectionManager) selectionManager);
        Set<String> keysLayer = fsm.selectedFeatures.keySet();
        ArrayList<String> layerIdList = new ArrayList<>();
        layerIdList.addAll(keysLayer);
        Symbology selSymbology = null;
        List<Feature> selFeatures;
        // Pintar Selecciones
        for (String layerId : layerIdList) {
            selFeatures = selectionManager.getSelectedFeaturesLayer(layerId);
            if (selFeatures != null) {
                for (Feature f : selFeatures) {

                    Geometry geom = f.getGeometry();
                    if (geom != null) {
                        // Polygons and lines share the SelectedPolygon symbology. PhotoPoint is
                        // tested before Point because it is a Point subtype.
                        if (geom instanceof com.vividsolutions.jts.geom.Polygon || geom instanceof MultiPolygon || geom instanceof com.vividsolutions.jts.geom.LineString
                                || geom instanceof MultiLineString) {
                            selSymbology = symbologyFactory.getSymbology("SelectedPolygon");

                        } else if (geom instanceof PhotoPoint) {
                            selSymbology = symbologyFactory.getSymbology("SelectedPhoto");

                        } else if (geom instanceof com.vividsolutions.jts.geom.Point) {
                            selSymbology = symbologyFactory.getSymbology("SelectedPoint");
                        }

                        if (selSymbology != null) {
                            // The symbology is chosen from the base geometry, but the extended
                            // geometry is drawn, so selected photo features still carry their
                            // direction.
                            Geometry geomShow = getExtendedGeometry(f);
                            // Ids are bare feature ids in the SELECTION_ZORDER bucket, so a later
                            // feature with the same id, even from another layer, is skipped.
                            renderGeometry(f.getId(), geomShow, SELECTION_ZORDER, selSymbology.getId(), false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void updateLayers() {

    }

    /**
     * Dibuja una simbologia para la foto seleccionada
     * En Android se utiliza un Marker para situar al hacer click sobre el mapa
     */
    public Marker setPointPhotoPlaceholder(LatLng pos, float angle) {

        // Encontrar el symbolo apropiado
        Symbology simb = symbologyFactory.getSymbology("SelectedPhoto");
        // The SelectedPhoto style must be a StyleValue holding an Integer ARGB color, or the cast
        // throws ClassCastException; simb must not be null.
        StyleValue cSel = (StyleValue) symbologyFactory.getStyle(simb.getId());
        MarkerOptions markerOptions = new MarkerOptions();

        // A MarkerIcons instance is built from the resources before the static MarkerIcons calls
        // below; the instance itself is not kept.
        new MarkerIcons(context.getResources());

        if (cSel != null) {
            int selColor = (Integer) cSel.value;

            // Color 0 counts as no color and leaves the default Google marker icon.
            if (selColor != 0) {
                Bitmap markerIcon = MarkerIcons.createMarkerBitmap(selColor, angle);
                // The source bitmap is recycled once scaleToDensity has produced the icon bitmap,
                // and only the scaled one is handed to the descriptor.
                Bitmap selSymbolIcon = MarkerIcons.scaleToDensity(markerIcon, 48, 48);
                markerIcon.recycle();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(selSymbolIcon));
                // flat(true) lays the marker on the map plane, so its drawn direction turns with
                // the map rather than with the screen.
                markerOptions.flat(true);
            }
        }

        markerOptions.position(pos);
        // Overwrites pointPlaceholder without removing an earlier marker; renderSketch calls
        // clearPointPlaceholder before this.
        pointPlaceholder = mapComponent.googleMap.addMarker(markerOptions);
        return pointPlaceholder;
    }

    /**
     * Adds the sketch point pin, tinted by the SelectedPoint mark color, and starts its wobble
     * timer. Call clearPointPlaceholder first, since both the marker and the timer fields are
     * overwritten.
     */
    public void setPointPlaceholder(LatLng pos) {

        // Encontrar el symbolo apropiado
        Symbology simb = symbologyFactory.getSymbology("SelectedPoint");
        MarkStyle<Integer> cSel = (MarkStyle<Integer>) symbologyFactory.getStyle(simb.getId());
        MarkerOptions markerOptions = new MarkerOptions();

        if (cSel != null) {
            int selColor = cSel.getColor();

            if (selColor != 0) {

                float[] hsv = new float[3];
                // Only the hue reaches the pin, so saturation and brightness are dropped:
                // 0xFF0000FF gives hue 240 and a blue pin.
                Color.colorToHSV(selColor, hsv);

                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
            }
        }

        markerOptions.position(pos);
        pointPlaceholder = mapComponent.googleMap.addMarker(markerOptions);

        // Animar
        timer = new Timer();
        TimerTask rotate = new CustomTimerTask(pointPlaceholder);
        // The first wobble starts after 10 ms, then one every 1000 ms until the timer is
        // cancelled; each run animates for about one second.
        timer.scheduleAtFixedRate(rotate, 10, 1000);
    }

    /**
     * Removes the placeholder marker and cancels its timer; it does nothing when neither exists.
     */
    public void clearPointPlaceholder() {
        if (pointPlaceholder != null) {
            pointPlaceholder.remove();
            pointPlaceholder = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Elimina los elementos pintados de una capa
     * */
    public void clear(int zOrder) {
        // Borrar poligonos
        Map<String, Polygon> layerPolygons = renderedPolygons.get(zOrder);
        // Each kind's bucket is emptied, but the outer map keeps its key, which lets clearAll
        // iterate the key sets while calling this method. A zOrder that was never used has no
        // effect.
        if (layerPolygons != null) {
            for (String polygonId : layerPolygons.keySet()) {
                Polygon p = layerPolygons.get(polygonId);
                p.remove();
            }
            layerPolygons.clear();
        }

        // Borrar flechas
        Map<String, Polygon> layerArrows = renderedArrows.get(zOrder);
        // Arrow heads share ids with their lines but live in their own map, so they are removed
        // here together with the lines.
        if (layerArrows != null) {
            for (String arrows : layerArrows.keySet()) {
                Polygon p = layerArrows.get(arrows);
                p.remove();
            }
            layerArrows.clear();
        }

        // Borrar lineas
        Map<String, Polyline> layerLines = renderedPolylines.get(zOrder);
        if (layerLines != null) {
            for (String lineId : layerLines.keySet()) {
                Polyline l = layerLines.get(lineId);
                l.remove();
            }
            layerLines.clear();
        }

        // Borrar marcas
        Map<String, Marker> layerMarkers = renderedMarkers.get(zOrder);
        if (layerMarkers != null) {
            for (String markerId : layerMarkers.keySet()) {
                Marker m = layerMarkers.get(markerId);
                m.remove();
            }
            layerMarkers.clear();
        }

        // Borrar etiquetas
        Map<String, Marker> layerLabels = renderedLabels.get(zOrder);
        if (layerLabels != null) {
            for (String labelId : layerLabels.keySet()) {
                Marker l = layerLabels.get(labelId);
                l.remove();
            }
            layerLabels.clear();
        }
    }

    /**
     * Removes every tracked shape, marker and label; tile overlays, the navigation line and the
     * placeholder are untouched. A zOrder found in several maps is cleared again with no effect,
     * because its buckets are empty after the first call. Arrow buckets are reached through the
     * polyline keys, because drawArrowHead only runs after its line is stored under the same
     * zOrder.
     */
    public void clearAll() {
        for (Integer zOrder : renderedPolygons.keySet()) {
            clear(zOrder);
        }
        for (Integer zOrder : renderedPolylines.keySet()) {
            clear(zOrder);
        }
        for (Integer zOrder : renderedMarkers.keySet()) {
            clear(zOrder);
        }
        for (Integer zOrder : renderedLabels.keySet()) {
            clear(zOrder);
        }
    }

    /**
     * Añade las superposiciones raster de las capas que las poseen, con su propio ZOrder
     */
    public void addRasterTileOverlays() {
        // Adds one tile overlay per RasterLayer in the fragment's layer list on each call;
        // existing overlays are not removed first.
        if (mapComponent.googleMap != null && mapComponent.getLayers() != null) {
            List<Layer> layers = mapComponent.getLayers();
            for (Layer l : layers) {
                if (l instanceof RasterLayer) {
                    TileProvider tileProvider = tileProviderFactory.getTileProvider(l, false);

                    // Pintar el tileProvider
                    TileOverlayOptions tileOverOpts = new TileOverlayOptions();

                    // Same inversion as for vector layers, so raster and vector layers interleave
                    // by zOrder.
                    tileOverOpts.zIndex(LAYER_ZORDER_OFFSET - l.getZOrder());
                    tileOverOpts.tileProvider(tileProvider);
                    // A hidden layer still gets its overlay, created invisible, and it is
                    // reachable later through getTileOverlays.
                    tileOverOpts.visible(l.isVisible());

                    TileOverlay tileOverlay = mapComponent.googleMap.addTileOverlay(tileOverOpts);
                    // Indexed by the layer's own zOrder, not by the inverted zIndex. Two raster
                    // layers with the same zOrder share one slot, and only the last overlay is
                    // tracked.
                    tileOverlays.put(l.getZOrder(), tileOverlay);
                }
            }
        }
    }

    /**
     * Highlights a geometry by toggling yellow overlay polygons. blinks counts on/off cycles, so
     * blinks 2 means four toggles. Call it on a thread with a Looper, because repeatFlash creates
     * Handlers.
     */
    public void flashGeometry(Geometry geometry, int blinks, long millis) {

        if (geometry == null) {
            return;
        }

        int flashes = blinks * 2;
        List<Polygon> polygonsFlash = new ArrayList<>();
        // Lineas y puntos se ensanchan para resaltarlos como poligonos
        if (geometry instanceof com.vividsolutions.jts.geom.LineString || geometry instanceof MultiLineString
                || geometry instanceof com.vividsolutions.jts.geom.Point || geometry instanceof MultiPoint) {
            // A buffer of 0.0001 degrees (about 11 m of latitude) on each side turns lines and
            // points into thin polygons that can be filled; a MultiPoint may become a Polygon or a
            // MultiPolygon.
            geometry = geometry.buffer(0.0001f);
        }

        // Other types, such as a GeometryCollection, yield no polygons, and repeatFlash then only
        // schedules toggles of an empty list.
        if (geometry instanceof com.vividsolutions.jts.geom.Polygon) {
            Polygon pol = flashPolygon((com.vividsolutions.jts.geom.Polygon) geometry, flashes, millis);
            if (pol != null) {
                polygonsFlash.add(pol);
            }
        } else if (geometry instanceof MultiPolygon) {
            MultiPolygon mPol = (MultiPolygon) geometry;

            int geoms = mPol.getNumGeometries();
            for (int i = 0; i < geoms; i++) {
                com.vividsolutions.jts.geom.Polygon part = (com.vividsolutions.jts.geom.Polygon) mPol.getGeometryN(i);
                Polygon pol = flashPolygon(part, flashes, millis);
                if (pol != null) {
                    polygonsFlash.add(pol);
                }
            }
        }

        // The polygons start visible, and repeatFlash toggles them after each delay.
        repeatFlash(polygonsFlash, flashes, 0, millis);
    }

    /**
     * Each step posts itself after millis: even steps show, odd steps hide, and the first call
     * past blinks removes the polygons. With blinks 4 and millis 300 they show at 300 ms, hide at
     * 600, show at 900, hide at 1200 and show at 1500, and are removed at once when step 5 exceeds
     * 4.
     */
    private void repeatFlash(final List<Polygon> polygons, final int blinks, final int current, final long millis) {

        if (polygons == null) {
            return;
        }
        if (current > blinks) {
            for (Polygon p : polygons) {
                p.remove();
            }
        } else {
            // A new Handler binds to the current thread's Looper, and later steps stay on that
            // thread because they are created inside the posted Runnable.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (current % 2 == 0) {
                        for (Polygon p : polygons) {
                            p.setVisible(true);
                        }
                    } else {
                        for (Polygon p : polygons) {
                            p.setVisible(false);
                        }
                    }

                    repeatFlash(polygons, blinks, current + 1, millis);
                }
            }, millis);
        }
    }

    @Override
    public void drawShapeXOR(Shape2D[] shapes) {

    }

    @Override
    public void moveImage(int dX, int dY) {
        // No se hace nada
    }

    @Override
    public void resetSketch() {
        // Clears exactly the three sketch buckets; the point placeholder is handled separately by
        // clearPointPlaceholder.
        clear(SKETCH_ZORDER);
        clear(SKETCH_VERTICES_ZORDER);
        clear(SKETCH_LABELS_ZORDER);
    }

    @Override
    public void resetLayers() {
        // No se hace nada
    }

    @Override
    public void resetLabels() {
    }

    @Override
    public void renderLabelsLayers(List<VectorialLayer> labelLayers) {
    }


    /**
     * Dibuja un punto en el mapa
     */
    private void drawPoint(String id, com.vividsolutions.jts.geom.Point point, int zOrder, String symbId) {

        // A point without a symbology id is never drawn; renderVectorial gives features their
        // layer's id first.
        if (point == null || symbId == null) {
            return;
        }

        // Si ya se renderizó, no se vuelve a hacer
        Map<String, Marker> layerPoints = renderedMarkers.get(zOrder);
        if (layerPoints == null) {
            HashMap<String, Marker> newLayer = new HashMap<>();
            renderedMarkers.put(zOrder, newLayer);
            layerPoints = renderedMarkers.get(zOrder);
        }
        if (!layerPoints.containsKey(id)) {
            MarkerOptions markerOptions = new MarkerOptions();
            Coordinate coord = point.getCoordinate();
            LatLng latLng = (coord == null) ? null : new LatLng(coord.y, coord.x);
            markerOptions.position(latLng);

            // An unknown style id falls back to defaultPhoto or defaultPoint, depending on whether
            // the point is a PhotoPoint.
            Style2D symb = symbologyFactory.getStyle(symbId);
            if (symb == null) {
                if (point instanceof PhotoPoint) {
                    symb = symbologyFactory.getStyle("defaultPhoto");
                } else {
                    symb = symbologyFactory.getStyle("defaultPoint");
                }
            }

            boolean iconSet = false;
            // For mark styles a local image icon wins, and failing that a hue-tinted default pin
            // from the mark color. The style's rotation and transparency are then copied to the
            // marker as its rotation and alpha.
            if (symb instanceof MarkStyle<?>) {
                MarkStyle symbStyle = (MarkStyle) symb;

                // Buscar una imagen para el marker
                iconSet = setImageMarker(markerOptions, symbStyle);

                if (!iconSet) {
                    iconSet = setDefaultMarker(markerOptions, symbStyle);
                }

                if (iconSet) {
                    float rotation = (float) symbStyle.getRotation();
                    float transp = (float) symbStyle.getTransparency();
                    markerOptions.rotation(rotation);
                    markerOptions.alpha(transp);
                }
            }

            // Style values produce a rotated photo icon only for PhotoPoints; for a plain Point
            // nothing is set.
            if (symb instanceof StyleValue) {
                // Obtener el color
                StyleValue intStyle = (StyleValue) symb;
                iconSet = setPhotoMarker(markerOptions, intStyle, point);

                if (iconSet) {
                    float transp = (float) intStyle.getTransparency();
                    markerOptions.alpha(transp);
                }
            }

            // No marker is added or recorded when no icon could be set, so a later pass tries this
            // id again.
            if (iconSet) {
                Marker marker = mapComponent.googleMap.addMarker(markerOptions);
                layerPoints.put(id, marker);
            }
        }

    }

    // -------------------------- Helpers -------------------------------------

    /* Helpers para el ploteo de las simbologias */
    private boolean setDefaultMarker(MarkerOptions markerOptions, MarkStyle<Integer> simb) {

        if (simb == null || markerOptions == null) {
            return false;
        }

        // Estilo por defecto
        int color = simb.getColor();

        // Color 0 (fully transparent black) counts as no color and returns false, so no marker is
        // added. Otherwise the hue picks the default pin: 0xFF00FF00 gives hue 120, a green pin.
        if (color != 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);

            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));

            return true;
        }

        return false;
    }

    /**
     * Returns true only after setting a photo icon. That needs a PhotoPoint, a style whose value
     * is a non-zero Integer color, and a MarkerIcons that can be constructed.
     */
    private boolean setPhotoMarker(MarkerOptions markerOptions, StyleValue symbStyle, com.vividsolutions.jts.geom.Point point) {
        // Intentar pintar foto
        if (point instanceof PhotoPoint && symbStyle != null && markerOptions != null) {

            Double dir = ((PhotoPoint) point).direction;

            // direction is unboxed here, so a PhotoPoint reaching this line needs a non-null
            // direction.
            float markerDirection = Double.valueOf(dir).floatValue();

            int markerColor = 0;

            // An IllegalStateException from the MarkerIcons constructor returns false, so
            // drawPoint adds no marker for this photo.
            try {
                new MarkerIcons(this.context.getResources());
            } catch (IllegalStateException ex) {
                return false;
            }

            markerColor = (Integer) symbStyle.value;
            if (markerColor != 0) {

                Bitmap markerIcon = MarkerIcons.createMarkerBitmap(markerColor, markerDirection);
                Bitmap selSymbolIcon = MarkerIcons.scaleToDensity(markerIcon, 48, 48);
                markerIcon.recycle();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(selSymbolIcon));
                markerOptions.flat(true);

                return true;
            }

        }

        return false;

    }

    /**
     * Usa como icono la imagen local del simbolo, si existe
     */
    private boolean setImageMarker(MarkerOptions markerOptions, MarkStyle<Integer> simb) {

        if (simb == null || markerOptions == null) {
            return false;
        }

        String imageURL = simb.getImageURL();
        if (imageURL == null || imageURL.isEmpty()) {
            return false;
        }

        // The symbol image must already exist on local storage at the path built from its URL
        // under symbol. Nothing is fetched here, and an absent file returns false so drawPoint
        // falls back to the colored pin.
        String fileName = FileUtils2.buildFilePath(imageURL, "symbol");

        // If the path is set, try to fetch the Icon
        if (new File(fileName).exists()) {
            markerOptions.icon(BitmapDescriptorFactory.fromPath(fileName));
            return true;
        }

        return false;
    }

    // ---------------------------- Text rendering -----------------------------

    private Marker createLabelMarker(Label label) {
        Marker m = null;

        // Same checks as renderLayer except for empty text, since the navigation label reaches
        // this method directly.
        if (label == null ||
                label.getTexto() == null ||
                label.getSimbologia() == null ||
                label.getPunto() == null) {
            return m;
        }

        // Label symbologies must be BasicPolygonSymb, which names a text style and a background
        // shape style.
        BasicPolygonSymb symb = (BasicPolygonSymb) symbologyFactory.getSymbology(label.getSimbologia());

        if (symb != null) {
            PolygonStyle polygonStyle = (PolygonStyle) symbologyFactory.getStyle(symb.getId());
            TextStyle textStyle = (TextStyle) symbologyFactory.getStyle(symb.getTextStyleId());
            PolygonStyle polygonFillStyle = (PolygonStyle) symbologyFactory.getStyle(symb.getShapeStyleId());

            // The TextView only serves to size the text: setTextSize takes sp units, so its Paint
            // carries the density-scaled pixel size used for measuring and drawing.
            TextView mTextView = new TextView(context);
            mTextView.setText(label.getTexto());

            // Considerar sólo el tamaño
            Font font = (Font) textStyle.getFont();
            // Only the font size is used, 16 sp without a font. textStyle must resolve, as it is
            // read unconditionally.
            float size = (font != null) ? font.getSize() : DEFAULT_FONT_SIZE;

            mTextView.setTextSize(size);

            Paint paint = mTextView.getPaint();
            Rect rect = new Rect();
            // Measures the tight bounds of the text; the bitmap is those bounds plus 5 px of
            // padding on each side.
            paint.getTextBounds(label.getTexto(), 0, mTextView.length(), rect);

            // Center alignment makes drawText's x the middle of the text, hence the width / 2
            // below.
            paint.setTextAlign(Paint.Align.CENTER);

            Bitmap myBitmap = Bitmap.createBitmap(rect.width() + DEFAULT_LABEL_PADDING * 2, rect.height() + DEFAULT_LABEL_PADDING * 2, Bitmap.Config.ARGB_8888);

            Canvas myCanvas = new Canvas(myBitmap);
            // Without a shape style the background stays transparent, which is how a new ARGB_8888
            // bitmap starts.
            if (polygonFillStyle != null) {
                int fillStyle = (Integer) polygonFillStyle.getFillColor();
                myCanvas.drawColor(fillStyle);
            }

            paint.setColor((Integer) textStyle.getColor());
            // The baseline sits one padding above the bottom, for example y 25 in a 30 px tall
            // bitmap.
            myCanvas.drawText(label.getTexto(), myCanvas.getWidth() / 2, myCanvas.getHeight() - DEFAULT_LABEL_PADDING, paint);

            // Anchor (0.5, 0) puts the bitmap's top center on the label point, so the text hangs
            // just below it; no zIndex is set on label markers.
            MarkerOptions markOp = new MarkerOptions()
                    .position(new LatLng(label.getPunto().y, label.getPunto().x))
                    .icon(BitmapDescriptorFactory.fromBitmap(myBitmap))
                    /* Anchor UP */
                    .anchor(0.5f, 0);

            m = mapComponent.googleMap.addMarker(markOp);
        }

        return m;
    }

    /**
     * Draw Polygon on Map
     */
    private void drawPolygon(String id, com.vividsolutions.jts.geom.Polygon polygon, int zOrder, String symbId) {
        if (polygon == null) {
            return;
        }

        Map<String, Polygon> layerPolygons = renderedPolygons.get(zOrder);
        if (layerPolygons == null) {
            HashMap<String, Polygon> newLayer = new HashMap<>();
            renderedPolygons.put(zOrder, newLayer);
            layerPolygons = renderedPolygons.get(zOrder);
        }
        if (!layerPolygons.containsKey(id)) {
            PolygonOptions polygonOpts = new PolygonOptions();

            // The exterior ring becomes the outline, and each interior ring is added as a hole.
            List<LatLng> exteriorRing = GeometryUtils.toLatLngList(polygon.getExteriorRing().getCoordinates());

            polygonOpts.addAll(exteriorRing);

            // Los anillos interiores son los huecos del poligono
            if (polygon.getNumInteriorRing() > 0) {
                for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                    LineString interiorRing = polygon.getInteriorRingN(i);
                    List<LatLng> interiorLatLng = GeometryUtils.toLatLngList(interiorRing.getCoordinates());
                    polygonOpts.addHole(interiorLatLng);
                }
            }

            // An unknown style id falls back to defaultPolygon. A style that is not a PolygonStyle
            // draws nothing and leaves the id unrecorded.
            Style2D symb = symbologyFactory.getStyle(symbId);
            if (symb == null) {
                symb = symbologyFactory.getStyle("defaultPolygon");
            }
            if (symb instanceof PolygonStyle) {
                PolygonStyle symbStyle = (PolygonStyle) symb;

                if (symbStyle == null) {
                    symbStyle = (PolygonStyle) symbologyFactory.getStyle("defaultPolygon");
                }

                if (symbStyle != null) {
                    polygonOpts.zIndex(zOrder);
                    Integer color = (Integer) symbStyle.getColor();
                    polygonOpts.strokeColor(color);
                    // The style's line width is scaled by display density, so width 2 at density 3
                    // gives 6 px; the stroke must be a BasicStroke.
                    polygonOpts.strokeWidth((float) ((BasicStroke) symbStyle.getStroke()).getLineWidth() * context.getResources().getDisplayMetrics().density);
                    Integer fillColor = (Integer) symbStyle.getFillColor();
                    polygonOpts.fillColor(fillColor);
                }

                Polygon rotation = mapComponent.googleMap.addPolygon(polygonOpts);
                // Recorded under its id so that clear(zOrder) can remove it later.
                layerPolygons.put(id, rotation);
            }
        }
    }

    /**
     * Builds one semi-transparent yellow polygon at FLASH_ZORDER outside the rendered maps, so
     * only repeatFlash removes it; returns null when there is no polygon or no map.
     */
    private Polygon flashPolygon(com.vividsolutions.jts.geom.Polygon polygon, int blinks, long millis) {
        Polygon res = null;
        if (polygon != null && mapComponent.googleMap != null) {
            PolygonOptions polygonOpts = new PolygonOptions();

            List<LatLng> exteriorRing = GeometryUtils.toLatLngList(polygon.getExteriorRing().getCoordinates());

            polygonOpts.addAll(exteriorRing);
            polygonOpts.zIndex(FLASH_ZORDER);
            polygonOpts.strokeWidth(0);
            polygonOpts.fillColor(FLASH_COLOR);

            if (polygon.getNumInteriorRing() > 0) {
                for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                    LineString interiorRing = polygon.getInteriorRingN(i);
                    List<LatLng> interiorLatLng = GeometryUtils.toLatLngList(interiorRing.getCoordinates());
                    polygonOpts.addHole(interiorLatLng);
                }
            }

            Polygon rotation = mapComponent.googleMap.addPolygon(polygonOpts);
            return rotation;
        }

        return res;
    }

    private void drawLineString(String id, com.vividsolutions.jts.geom.LineString line, int zOrder, String symbId, boolean enableArrows) {

        if (line == null) {
            return;
        }

        Map<String, Polyline> layerPolylines = renderedPolylines.get(zOrder);
        if (layerPolylines == null) {
            HashMap<String, Polyline> newLayer = new HashMap<>();
            renderedPolylines.put(zOrder, newLayer);
            layerPolylines = renderedPolylines.get(zOrder);
        }
        if (!layerPolylines.containsKey(id)) {
            PolylineOptions lineOpts = new PolylineOptions();

            List<LatLng> coordinates = GeometryUtils.toLatLngList(line.getCoordinates());
            lineOpts.addAll(coordinates);

            // An unknown style id falls back to defaultLine. A style that is not a LineStyle draws
            // nothing and leaves the id unrecorded.
            Style2D symb = symbologyFactory.getStyle(symbId);
            if (symb == null) {
                symb = symbologyFactory.getStyle("defaultLine");
            }

            if (symb instanceof LineStyle) {

                LineStyle symbStyle = (LineStyle) symb;

                if (symbStyle == null) {
                    symbStyle = (LineStyle) symbologyFactory.getStyle("defaultLine");
                }

                if (symbStyle != null) {
                    lineOpts.zIndex(zOrder);
                    Integer color = (Integer) symbStyle.getColor();
                    lineOpts.color(color);
                    // Width is the style's line width scaled by display density, so width 2 at
                    // density 3 gives 6 px.
                    lineOpts.width((float) ((BasicStroke) symbStyle.getStroke()).getLineWidth() * context.getResources().getDisplayMetrics().density);
                }

                Polyline rotation = mapComponent.googleMap.addPolyline(lineOpts);
                layerPolylines.put(id, rotation);

                // Arrow heads are drawn after the line and stored in renderedArrows under the same
                // zOrder and id, so clear removes both together.
                if (enableArrows) {
                    drawArrowHead(id, lineOpts.getPoints(), zOrder, symbId);
                }
            }
        }
    }

    private void drawArrowHead(String id, List<LatLng> lineOptPoints, int zOrder, String symbId) {

        if (id == null || lineOptPoints == null || symbId == null) {
            return;
        }

        // Obtener el Start y el Final
        LatLng end = lineOptPoints.get(lineOptPoints.size() - 1);
        // Only the last segment is used, so the list needs at least two points; the head points
        // along that segment at the line's end.
        LatLng init = lineOptPoints.get(lineOptPoints.size() - 2);

        Map<String, Polygon> layerPolylines = renderedArrows.get(zOrder);
        if (layerPolylines == null) {
            HashMap<String, Polygon> newLayer = new HashMap<>();
            renderedArrows.put(zOrder, newLayer);
            layerPolylines = renderedArrows.get(zOrder);
        }

        // Hacer el calculo y dibujar la punta
        Point shaftInit = mapComponent.googleMap.getProjection().toScreenLocation(init);
        Point shaftFinal = mapComponent.googleMap.getProjection().toScreenLocation(end);
        // Screen coordinates, so the angle is measured in pixels with y growing downward.
        double dy = shaftFinal.y - shaftInit.y;
        double dx = shaftFinal.x - shaftInit.x;

        double rotation = Math.atan2(dy, dx); // Radianes

        LineStyle lineStyle = (LineStyle) symbologyFactory.getStyle(symbId);
        if (lineStyle == null) {
            lineStyle = (LineStyle) symbologyFactory.getStyle("defaultLine");
        }

        // Tamaño de la punta en pixeles
        int headSize = (lineStyle != null) ? (int) ((BasicStroke) lineStyle.getStroke()).getLineWidth() * 12 : 12;

        // Apertura de la punta respecto a la linea
        double dr = Math.toRadians(30);

        // The cast in headSize binds to the line width before the factor 12, so width 1.5 gives 12
        // and width 2 gives 24; without a style the size is 12.
        Point head = new Point(shaftFinal.x, shaftFinal.y);

        double angle = rotation;

        // The two barbs sit headSize pixels back from the tip at 30 degrees either side of the
        // shaft. With a last segment pointing right (angle 0) and headSize 24, they land at (x −
        // 20.8, y − 12) and (x − 20.8, y + 12), truncated to whole pixels.
        double headLeftX = head.x - Math.cos(angle + dr) * headSize;
        double headLeftY = head.y - Math.sin(angle + dr) * headSize;

        // Minus 30 degrees mirrors the left barb across the shaft.
        double cCurveFactor = (-30d);
        double headRightX = head.x - Math.cos(angle + Math.toRadians(cCurveFactor)) * headSize;
        double headRightY = head.y - Math.sin(angle + Math.toRadians(cCurveFactor)) * headSize;

        Point headLeft = new Point((int) headLeftX, (int) headLeftY);
        Point headRight = new Point((int) headRightX, (int) headRightY);

        // Projected back to LatLng with the current camera, so the head keeps this pixel size only
        // until the map zooms.
        LatLng headLeftLatLng = mapComponent.googleMap.getProjection().fromScreenLocation(headLeft);
        LatLng headRightLatLng = mapComponent.googleMap.getProjection().fromScreenLocation(headRight);

        // Pintar la punta flecha
        PolygonOptions arrowHead = new PolygonOptions();
        arrowHead.add(end);
        arrowHead.add(headLeftLatLng);
        arrowHead.add(headRightLatLng);

        if (lineStyle != null) {
            arrowHead.zIndex(zOrder);
            arrowHead.strokeColor((Integer) lineStyle.getColor());
            arrowHead.strokeWidth(1 * context.getResources().getDisplayMetrics().density);
            arrowHead.fillColor((Integer) lineStyle.getColor());
        }

        Polygon panel = mapComponent.googleMap.addPolygon(arrowHead);
        // Stored under the line's id, so clear removes it together with the line.
        layerPolylines.put(id, panel);

    }

    /**
     * The field itself is returned, indexed by each raster layer's own zOrder.
     */
    public SparseArray<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }

    /**
     * Read by getLabelPoint through the fragment's renderer and passed on to
     * GeometryUtils.clipToViewport; null until setViewPort is called.
     */
    public ViewPort getViewPort() {
        return viewPort;
    }

    public void setViewPort(ViewPort viewPort) {
        this.viewPort = viewPort;
    }


    /**
     * Total labels across every bucket, sketch labels included; renderVectorial checks it before
     * each new layer label.
     */
    private int getLabelCount() {
        int count = 0;

        if (this.renderedLabels != null) {
            Set<Integer> labelsConjunto = this.renderedLabels.keySet();

            for (Integer i : labelsConjunto) {
                count += getLabelCount(i);
            }
        }

        return count;
    }

    /**
     * 0 for a zOrder that has no bucket.
     */
    private int getLabelCount(int zOrder) {
        // Obtener las etiquetas de este ZOrder
        Map<String, Marker> labelsZOrder = renderedLabels.get(zOrder);
        int count = (labelsZOrder != null) ? labelsZOrder.size() : 0;
        return count;
    }

    /**
     * Anima la marca del punto seleccionado con un balanceo
     */
    public class CustomTimerTask extends TimerTask {
        /**
         * The Handler is created when the task is built, so it binds to the Looper of the thread
         * calling setPointPlaceholder, and the animation runs on that thread.
         */
        private final Marker marker;
        private final Handler mHandler = new Handler();

        public CustomTimerTask(Marker marker) {
            this.marker = marker;
        }

        /**
         * Runs on the Timer thread once per period and starts a short-lived thread whose only job
         * is to post the wobble to mHandler.
         */
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final Handler handler = new Handler();
                            final long start = SystemClock.uptimeMillis();
                            // CycleInterpolator(1) gives sin(2πt), and the rotation is 20 times
                            // that: the marker tilts to 20 degrees at 250 ms, returns to 0 at 500
                            // ms, reaches −20 at 750 ms and is back to 0 at 1000 ms.
                            final Interpolator interpolator = new CycleInterpolator(1);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Steps every 16 ms, about 60 frames a second, until more than
                                    // 1000 ms have passed; the last frame may land just after 1000
                                    // ms with an angle near zero.
                                    long elapsed = SystemClock.uptimeMillis() - start;
                                    float t = elapsed / 1000f;
                                    float interpolatedValue = interpolator.getInterpolation(t);
                                    if (marker != null)
                                        marker.setRotation(interpolatedValue * 20f);
                                    // animar solo durante 1000ms
                                    if (elapsed <= 1000)
                                        handler.postDelayed(this, 16);
                                }

                            });
                        }
                    });
                }
            }).start();
        }
    }
}
