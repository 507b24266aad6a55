package map.sketch.tools;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import app.listeners.CancelListener;
import app.listeners.MapActivity;
import app.map.edit.MidpointSketch;
import app.imports.MapRenderTask;
import app.util.PointUtils;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gestiona la edición táctil del esquema de una acción sobre el mapa.
 * Provee operaciones comunes a las clases descendientes.
 *
 */
public abstract class SketchTool implements SketchTouchListener {

    /** Logger */
    public static final Log log = LogFactory.getLog(SketchTool.class);
    /** Fuente de mapa */
    public final CrtdrdMapFragment fragment;
    /** Acción cuyo esquema se edita */
    public final Action action;
    /**
     * Holds one of the private state constants declared at the end of the class. It starts as
     * IDLE.
     */
    public int state;
    /**
     * -1 means nothing is selected. In EDITING it is a vertex index, and in EXTENDING it is a
     * midpoint index.
     */
    public int selectedIndex = -1;
    public final int touchRadius;
    /** Permite borrar vértices desde el diálogo de confirmación */
    public boolean active;
    /** Factoría de geometrías */
    public final GeometryFactory geometryFactory;
    /** Unidades de mapa configuradas */
    public String mapUnits = "0";

    /**
     * Construye una nueva herramienta.
     *
     * @param pSource        fragmento de mapa
     * @param pActionToApply acción de captura
     */
    public SketchTool(final CrtdrdMapFragment pSource,
               final Action pActionToApply) {
        super();
        this.action = pActionToApply;
        this.fragment = pSource;
        // A radius of 19 dp converted to pixels and truncated by the cast. For example, density
        // 2.0 gives 38 px and density 1.5 gives 28 px.
        this.touchRadius = (int) (pSource.getResources().getDisplayMetrics().density
                * 19.0F);
        this.geometryFactory = new GeometryFactory();
        this.state = IDLE;

        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(MapActivity.instance);
        // "0" is used when the preference has never been stored.
        this.mapUnits = settings.getString("map_units_preference", "0");
    }

    @Override
    public final void onSketchChanged(Sketch pActionSketch) {
        if (pActionSketch instanceof MidpointSketch) {

            final MidpointSketch midpointSketch = (MidpointSketch) pActionSketch;

            // Midpoints must be recomputed before the dirty flag is read. Labels are rebuilt only
            // when the sketch is dirty and are cleared otherwise. Other sketch types keep their
            // labels.
            midpointSketch.computeMidpoints();

            if (midpointSketch.dirty) {

                updateLabels(pActionSketch);

            } else {

                pActionSketch.setEtiquetas(null);
            }
        }

        // Style and rendering are refreshed on every change, whatever the sketch type.
        updateStyle(pActionSketch);

        this.fragment.renderSketch();
    }

    /**
     * Actualiza el estilo de la edición según la geometría.
     */
    public abstract void updateStyle(Sketch pSketch);

    /**
     * Actualiza las etiquetas de la edición.
     */
    public abstract void updateLabels(Sketch pSketch);

    @Override
    public final void onTouchDown(final SketchManager sketchManager,
                                  final MotionEvent motionEvent) {

        // tras cancelar o borrar se vuelve al estado inicial
        if (this.state == CANCELED || this.state == DELETED) {

            // This reset runs before the action filter, so any event leaves CANCELED or DELETED.
            this.state = IDLE;
        }

        // sólo se atiende la pulsación inicial
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {

            return;
        }

        if (this.fragment.googleMap == null) {

            return;
        }

        // obtener coordenadas de pantalla y geográficas
        final int tx = Math.round(motionEvent.getX());
        final int ty = Math.round(motionEvent.getY());
        final Point point = new Point(tx, ty);
        final GoogleMap googleMap = this.fragment.googleMap;
        final LatLng latLng = googleMap.getProjection().fromScreenLocation(point);

        // buscar qué vértice se ha pulsado dentro del radio de proximidad
        int newIndex = -1; // o índice cuando se encuentre en la lista
        final Sketch pActionSketch = sketchManager.getSketch(this.action);

        if (pActionSketch != null) {

            final List geometrias = pActionSketch.getGeometrias();

            if (geometrias != null && geometrias.size() > 0) {

                // Only the first geometry of the sketch is hit-tested.
                final Geometry geo = (Geometry) geometrias.get(0);
                // This is 0 when the point or the map is missing, and then only an exact hit
                // selects a vertex.
                final double toleranceDeg = toleranceDegrees(latLng);

                if (geo != null && latLng != null) {

                    // x is longitude and y is latitude, the same order used when vertices are
                    // added or moved.
                    final Coordinate touched = new Coordinate(latLng.longitude, latLng.latitude);

                    // vértices según el tipo de geometría; en las colecciones sólo cuenta la primera
                    final Coordinate[] vertices;

                    // Indexes found here are later applied to getVertices() output. Subclasses
                    // must list vertices in this same order, or the wrong vertex moves.
                    if (geo instanceof LineString) {
                        vertices = geo.getCoordinates();
                    } else if (geo instanceof MultiLineString) {
                        vertices = geo.getGeometryN(0).getCoordinates();
                    } else if (geo instanceof Polygon) {
                        // Only the exterior ring is selectable. The ring's closing coordinate
                        // repeats the first one, and the loop stops at index 0 before reaching it.
                        vertices = ((Polygon) geo).getExteriorRing().getCoordinates();
                    } else if (geo instanceof MultiPolygon) {
                        vertices = ((Polygon) geo.getGeometryN(0)).getExteriorRing().getCoordinates();
                    } else if (geo instanceof com.vividsolutions.jts.geom.Point) {
                        vertices = geo.getCoordinates();
                    } else {
                        vertices = null;
                    }

                    if (vertices != null) {
                        // Distance is planar, in degrees. The first vertex within tolerance wins,
                        // not the nearest one.
                        for (int i = 0; i < vertices.length; i++) {
                            if (vertices[i].distance(touched) <= toleranceDeg) {
                                newIndex = i;
                                break;
                            }
                        }
                    }
                }
            }
        }

        this.selectedIndex = newIndex;

        // seleccionar punto o insertar nuevo vértice?
        if (this.selectedIndex > -1) {

            this.state = EDITING;

        } else {

            // buscar qué punto medio se ha pulsado dentro del radio de proximidad
            newIndex = -1; // o índice cuando se encuentre en la lista
            final Sketch actionSketch = sketchManager.getSketch(this.action);

            if (actionSketch != null && actionSketch instanceof MidpointSketch) {

                final double toleranceDeg = toleranceDegrees(latLng);
                final ArrayList<Coordinate> midpoints = ((MidpointSketch) actionSketch).midpoints;
                final Coordinate touched = new Coordinate(latLng.longitude, latLng.latitude);

                if (midpoints != null) {
                    for (int i = 0; i < midpoints.size(); i++) {
                        if (midpoints.get(i).distance(touched) <= toleranceDeg) {
                            newIndex = i;
                            break;
                        }
                    }
                }
            }

            this.selectedIndex = newIndex;

            if (this.selectedIndex > -1) {

                // With no hit, the state is left unchanged. A later move in IDLE hands the gesture
                // to the map.
                this.state = EXTENDING;
            }
        }
    }

    @Override
    public final void cancel() {

        // Only tools that allow deletion and have a vertex grabbed ask for confirmation. Every
        // other cancel just ends in CANCELED.
        if (this.active && this.state == EDITING) {

            final CrtdrdMapFragment uiRunner = PointUtils.uiRunner;

            if (uiRunner != null) {
                uiRunner.activity.runOnUiThread(new Thread(new MapRenderTask(uiRunner, 1)));
            }

            // While the dialog is open, touch moves fall into the default branch and are ignored.
            this.state = ASKING_CANCEL;

            // Copied now because onTouchUp sets selectedIndex to -1 before the user answers.
            final int deleteIndex = this.selectedIndex;

            // Show dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this.fragment.getActivity(),
                            android.R.style.Theme_Holo_Dialog));

            builder.setMessage(R.string.delete_this_point);

            builder.setPositiveButton(
                    R.string.accept,
                    new DeletePointListener(SketchTool.this, deleteIndex))
                    .setNegativeButton(R.string.cancel,
                            new CancelListener(SketchTool.this, 15));

            final AlertDialog alert = builder.create();

            alert.show();

        } else {

            this.state = CANCELED;
        }
    }

    /**
     * Devuelve un array con todos los vértices de la geometría.
     *
     * @param geo geometría a parsear, dependerá del tipo de herramienta
     * @return array con todos los puntos de la geometría
     */
    public abstract Coordinate[] getVertices(Geometry geo);

    /**
     * Convierte una tolerancia en píxeles a valor decimal en longitud
     * según el zoom actual.
     *
     * @param latLng un punto cualquiera
     * @return tolerancia en longitud
     */
    public final double toleranceDegrees(final LatLng latLng) {

        // Stays 0 when there is no point or no map.
        double toleranceDegrees = 0.0;

        if (latLng != null) {
            final GoogleMap googleMap = this.fragment.googleMap;
            if (googleMap != null) {
                final Projection projection = googleMap.getProjection();
                final Point tolerance = projection.toScreenLocation(latLng);
                // The point is shifted right by the touch radius, and the longitude difference is
                // the tolerance. For example, at a zoom where 1 px spans 0.00001° of longitude, a
                // 38 px radius gives 0.00038°.
                tolerance.x += this.touchRadius;
                final LatLng shiftedLatLng = projection
                        .fromScreenLocation(tolerance);
                toleranceDegrees = Math
                        .abs(latLng.longitude - shiftedLatLng.longitude);
            }
        }

        return toleranceDegrees;
    }

    @Override
    public final void onTouchMove(final SketchManager sketchManager,
                                  final MotionEvent motionEvent) {

        if (this.fragment.googleMap == null) {

            return;
        }

        final int tx = Math.round(motionEvent.getX());
        final int ty = Math.round(motionEvent.getY());
        final Point point = new Point(tx, ty);
        final LatLng latLng = this.fragment.googleMap.getProjection()
                .fromScreenLocation(point);

        // Only EDITING and EXTENDING forward the event below. The other states return early.
        switch (this.state) {

            case EDITING:

                moveVertex(sketchManager, this.selectedIndex, latLng); // store coordinate

                break;

            case EXTENDING:

                // retirar el punto medio y crear un vértice
                final Sketch actionSketch = sketchManager.getSketch(this.action);

                if (actionSketch instanceof MidpointSketch) {

                    // Cloned so that the midpoint list and the new geometry do not share one
                    // Coordinate.
                    final Coordinate newCoordinate = (Coordinate) ((Coordinate) ((MidpointSketch) actionSketch).midpoints
                            .get(this.selectedIndex)).clone();

                    // Switched to EDITING before inserting, so later moves drag the vertex instead
                    // of inserting again.
                    this.state = EDITING;

                    // The pre-increment places the vertex at midpoint index + 1, for example
                    // midpoint 0 becomes vertex 1. selectedIndex keeps that position for this move
                    // and later ones.
                    insertVertex(actionSketch, newCoordinate, ++this.selectedIndex);
                }

                moveVertex(sketchManager, this.selectedIndex, latLng); // store coordinate

                break;

            // Nothing was hit, so the gesture goes back to the map. AUTO_IDLE makes later moves
            // hit the default branch.
            case IDLE:

                this.fragment.enableGestures();
                this.fragment.googleMap.getUiSettings().setZoomGesturesEnabled(
                        true);
                this.state = AUTO_IDLE;
                return;

            default:

                return;
        }

        PointUtils.dispatchTouch(this.fragment.mapView, motionEvent);
    }

    @Override
    public final void onTouchUp(final SketchManager sketchManager,
                                final MotionEvent motionEvent) {

        // Cleared on every release, so any pending dialog must keep its own copy of the index.
        this.selectedIndex = -1;

        // Still IDLE at release means a tap with no hit and no move, so a vertex is added. A drag
        // or pan never adds one.
        if (this.state == IDLE) {

            if (this.fragment.googleMap != null) {

                // FROZEN for the duration of the insertion. It is always overwritten with IDLE
                // below.
                this.state = FROZEN;

                final int tx = Math.round(motionEvent.getX());
                final int ty = Math.round(motionEvent.getY());
                final Point point = new Point(tx, ty);
                final LatLng latLng = this.fragment.googleMap.getProjection()
                        .fromScreenLocation(point);
                addVertex(sketchManager.getSketch(this.action), latLng);
            }
        }

        final CrtdrdMapFragment uiRunner = PointUtils.uiRunner;

        if (uiRunner != null) {
            uiRunner.activity.runOnUiThread(new Thread(new MapRenderTask(uiRunner, 1)));
        }

        // Every release ends in IDLE with map gestures disabled, whatever happened during the
        // touch.
        this.state = IDLE;
        this.fragment.disableGestures();
        if (this.fragment.googleMap != null) {
            this.fragment.googleMap.getUiSettings().setZoomGesturesEnabled(false);
        }
        // se vuelve a dibujar para aplicar el último estilo y etiquetas
        this.fragment.renderSketch();
    }

    /**
     * Añade un vértice al final de una línea, punto o polígono.
     *
     * @param coordinate coordenadas del punto a añadir
     * @param vertices   conjunto de puntos que formarán la geometría
     */
    public abstract void appendVertex(final Coordinate coordinate,
                                         final ArrayList<Coordinate> vertices);

    /**
     * Produce un esquema lineal, puntual o polígonal de acuerdo a la lista de
     * puntos.
     *
     * @param oldGeom  geometría de partida, para tomar sus especificaciones (p.ej. rotación de los puntos)
     * @param vertices conjunto de puntos de la nueva geometría
     * @return geometría de salida
     * @see #appendVertex(Coordinate, ArrayList)
     */
    public abstract Geometry buildGeometry(final Geometry oldGeom,
                                              final ArrayList<Coordinate> vertices);

    /**
     * Añade el punto pulsado al final de la geometría existente y
     * refleja este resultado en el sketch.
     *
     * @param sketch sketch original
     * @param latLng coordenada pulsada
     */
    public final void addVertex(final Sketch sketch, final LatLng latLng) {

        // -1 is never a valid position, so the tool-specific append rule always applies.
        insertVertex(sketch,
                new Coordinate(latLng.longitude, latLng.latitude), -1);
    }

    /**
     * Sustituye un vértice de una línea, punto o polígono.
     *
     * @param vertices conjunto de puntos en curso
     * @param index    índice del vértice a sustituir
     * @param p        nuevo punto
     */
    public abstract void replaceVertex(
            final ArrayList<Coordinate> vertices, final int index,
            final Coordinate p);

    /**
     * Inserta un vértice en la geometría del esquema, o lo añade al final si
     * el índice está fuera de rango, y notifica el cambio.
     *
     * @param sketch geometría sobre la que se insertará el punto
     * @param coord  coordenadas del punto a insertar
     * @param index  índice del punto en geometría
     */
    public final void insertVertex(final Sketch sketch, final Coordinate coord, final int index) {

        final ArrayList<Coordinate> vertices;
        final Geometry geometry;

        // For an empty sketch, buildGeometry receives a null old geometry.
        if (sketch.getGeometrias().isEmpty()) {
            // esquema vacío

            geometry = null;
            vertices = new ArrayList<>();

        } else {
            geometry = sketch.getGeometrias().get(0);
            final Coordinate[] toArray = getVertices(geometry);
            vertices = new ArrayList<>(Arrays.asList(toArray));
        }

        // An index equal to the size also goes through appendVertex, so tool rules apply, such as
        // the duplicated first point of a line or the point replacement.
        if (index < vertices.size() && index >= 0) {

            // se inserta en el índice y los siguientes se desplazan
            vertices.add(index, coord);

        } else {

            appendVertex(coord, vertices);
        }

        final Geometry newGeom = buildGeometry(geometry, vertices);

        // Checked again after building: an empty sketch gets the geometry added, otherwise the
        // first geometry is replaced.
        if (sketch.getGeometrias().isEmpty()) {

            sketch.getGeometrias().add(newGeom);

        } else {

            sketch.getGeometrias().set(0, newGeom);
        }

        onSketchChanged(sketch);
    }

    /**
     * Devuelve el índice del último vértice o -1 si no existiera.
     *
     * @param vertices puntos a comprobar
     * @return índice del último vértice
     */
    public abstract int lastVertexIndex(final ArrayList<Coordinate> vertices);

    /**
     * Mueve un vértice o punto existente a una nueva ubicación.
     *
     * @param sketchManager gestor de esquemas
     * @param index         índice del punto en geometría
     * @param latLng        nuevas coordenadas del vertice
     */
    public final void moveVertex(final SketchManager sketchManager, final int index,
                            final LatLng latLng) {

        final Action a = this.action;
        final Sketch sketch = sketchManager.getSketch(a);

        if (sketch == null) {

            return;
        }

        final Sketch actionSket = sketchManager.getSketch(a);

        if (actionSket != null && !actionSket.getGeometrias().isEmpty()) {

            final Geometry geometry = actionSket.getGeometrias().get(0);
            final Coordinate[] toArray = getVertices(geometry);

            // Out-of-range indexes leave the geometry unchanged, but the change notification below
            // still runs.
            if (index < toArray.length && index >= 0) {

                final ArrayList<Coordinate> vertices = new ArrayList<>(
                        Arrays.asList(toArray));

                // Longitude goes in x and latitude in y, in degrees, matching the hit test.
                final Coordinate mercator = new Coordinate();
                mercator.x = latLng.longitude;
                mercator.y = latLng.latitude;

                replaceVertex(vertices, index, mercator);
                final Geometry newGeom = buildGeometry(geometry,
                        vertices);
                actionSket.getGeometrias().set(0, newGeom);
            }
        }

        onSketchChanged(sketch);
    }

    /**
     * Determina si puede borrarse un vértice según la geometría. <b>IMPORTANTE: Esta operación se aplica sobre el vector de
     * vértices ({@code vertices})</b>
     *
     * @param index    índices del punto a borrar
     * @param vertices conjunto de puntos que formarán la geometría
     * @return true si se ha borrado el vértice
     */
    public abstract boolean canRemoveVertex(
            final int index, final ArrayList<Coordinate> vertices);

    /**
     * Borra un vértice del esquema si la herramienta lo permite; si no,
     * muestra un aviso.
     *
     * @param index índice del punto a borrar
     * @return true si se ha borrado el vértice
     */
    public final boolean removeVertex(final int index) {

        final Sketch sketch = this.fragment.getSketchManager().getSketch(this.action);

        if (sketch != null && !sketch.getGeometrias().isEmpty()) {

            final Geometry geometry = sketch.getGeometrias().get(0);
            final Coordinate[] toArray = getVertices(geometry);
            final ArrayList<Coordinate> vertices = new ArrayList<>(
                    Arrays.asList(toArray));

            // On success canRemoveVertex removes the vertex from this copied list. The sketch
            // changes only when the rebuilt geometry is set below.
            final boolean accepted = canRemoveVertex(index, vertices);

            if (accepted) {

                final Geometry newGeom = buildGeometry(geometry, vertices);
                sketch.getGeometrias().set(0, newGeom);
                // DELETED is turned back into IDLE by the next touch down.
                this.state = DELETED;
                onSketchChanged(sketch);
                return true;
            }

            // When refused, the geometry is untouched and the user is told the operation is not
            // allowed.
            this.state = CANCELED;
            Toast.makeText(this.fragment.getActivity(), R.string.operation_not_allowed,
                    Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /* Estados de la edición táctil */
    private static final int IDLE = 1;
    /**
     * Values only need to be distinct, because states are compared by equality.
     */
    private static final int EDITING = 2;
    private static final int ASKING_CANCEL = 3;
    private static final int DELETED = 4;
    private static final int EXTENDING = 5;
    private static final int FROZEN = 7;
    private static final int AUTO_IDLE = 8;
    private static final int CANCELED = 9;

}
