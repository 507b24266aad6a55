/*
 * Sketch tool that draws a circle from a centre point and an edge point, and saves it through the
 * inherited gestureFinished. The constructor passes this object to each of its sub-tools.
 * setStartPoint and setEndPoint store the points that updateSketch reads. updateSketch builds two
 * geometries: the circle outline as a LineString at index 0 and the radius line at index 1.
 * createLabels labels those two indexes, and clearSketch empties the list, which updateSketch
 * needs before it will rebuild.
 */
package app.sketch.tools;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.geom.GeometryUtils;
import app.layer.LayerTocController;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import app.map.edit.CircleDivisionTool;
import app.map.edit.CircleDivisionTool2;
import app.map.edit.CircleRadiusGpsTool;
import app.map.edit.GpsCircleCenterTool;
import app.map.edit.SetCircleCenterTool;
import app.map.edit.SetCircleRadiusTool;
import app.map.edit.TwoFingerCircleTool;
import app.selection.FeatureSelectionManager;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CircleSketchTool extends BaseSketchTool implements SketchHandler {

    public static final Log LOG =
            LogFactory.getLog(CircleSketchTool.class);

    /**
     * Centre of the circle; updateSketch dereferences it, so it has to be set before the first
     * update.
     */
    public LatLng startPoint = null;
    /**
     * Edge point; when it is null, updateSketch uses the centre instead, which gives a radius of
     * 0.
     */
    public LatLng endPoint = null;

    @SuppressWarnings("deprecation")
    public CircleSketchTool(MapActivity context,
                            MapActivity _feedBack, MapActivity taskRunning,
                            CrtdrdMapFragment map, LayerTocController layerTocController, FeatureSelectionManager selectionManager,

                            SketchManager sketchManager, MapActivity editPresenter) {
        super(context, _feedBack, taskRunning, map, layerTocController,
                selectionManager, sketchManager, editPresenter);

        this.itemId = 834731718;
        this.icon = R.drawable.ic_action_circle;
        this.title = context.getResources().getString(
                R.string.tool_buttons_createlinecircle);
        context.getResources().getString(
                R.string.tool_buttons_createlinecircle_desc);
        this.clickEnabled = true;
        this.editEnabled = true;
        this.mapEnabled = true;
        this.gestureEnabled = true;
        actionCodes.add(Integer.valueOf(20));

        // CircleDivisionTool2 becomes the main tool and also receives this object as its
        // circleHelper.
        CircleDivisionTool cdt =
                new CircleDivisionTool2(context, _feedBack, taskRunning, map, layerTocController, selectionManager, this);

        cdt.circleHelper = this;



        mainTool = cdt;
        tools.add(cdt);
        tools.add(new SetCircleCenterTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this, this));

        tools.add(new SetCircleRadiusTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this, this));
        tools.add(new TwoFingerCircleTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this, this));
        tools.add(new GpsCircleCenterTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this, this));

        tools.add(new CircleRadiusGpsTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this, this));

        // The extent actions are added after all the circle tools.
        tools.add(new PreviousExtentAction(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this));
        tools.add(new NextExtentAction(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this));
    }

    @Override
    public final void setStartPoint(LatLng p) {
        startPoint = p;

    }

    @Override
    public final void setEndPoint(LatLng p) {
        endPoint = p;
    }

    @Override
    public final void updateSketch(SketchManager ms) {

        // Coordinates take longitude as x and latitude as y.
        final Coordinate c1 = new Coordinate(startPoint.longitude, startPoint.latitude);
        final Coordinate c2 = (endPoint != null) ? new Coordinate(endPoint.longitude, endPoint.latitude) : c1;

        final VectorialLayer layer = (VectorialLayer) helper.activeLayer;
        final GeometryFactory factory = new GeometryFactory();


        Sketch sketch = ms.getSketch(this);
        // A missing sketch is created and registered under this tool. A null geometry list or
        // symbology gets a default, and vertices are always hidden.
        if (sketch == null) {
            sketch = new Sketch();
            sketch.setGeometrias(new ArrayList<Geometry>());
            ms.setSketch(this, sketch);
        }

        final int defaultTolerance = 25;

        if (sketch.getGeometrias() == null) {
            sketch.setGeometrias(new ArrayList<Geometry>());
        }
        if (sketch.getSimbologia() == null) {
            sketch.setSimbologia("symbSketchPolygonOK");
        }

        sketch.setMuestraVertices(false);

        sketch = ms.getSketch(this);
        final ArrayList<Geometry> geometries = sketch.getGeometrias();

        // Geometries are built only into an empty list, so a changed start or end point is drawn
        // only after clearSketch. Until then the existing circle stays.
        if (geometries.size() == 0) {
            // Centre and edge are reprojected from 4326 to AppConstants.SHPSRS, so the radius is
            // the planar distance in that system.
            Point p1 = (Point)
                    GeometryUtils.transformGeometry(
                            factory.createPoint(c1),
                            4326,
                            AppConstants.SHPSRS);


            Point p2 = factory.createPoint(c2);

            Point p3 = (Point)
                    GeometryUtils.transformGeometry(
                            p2,
                            4326,
                            AppConstants.SHPSRS);
            double radius  = p1.distance(p3);
            // The cast binds before the comparison, so res is the truncated radius, raised to at
            // least 25. A radius of 12.7 gives res 25; a radius of 80.4 gives res 80.
            int res = (int) radius< defaultTolerance? defaultTolerance: (int) radius;

            // c1 is overwritten with the projected centre, because the circle is built around it
            // in SHPSRS.
            c1.x = p1.getX();
            c1.y = p1.getY();
            c2.x = p2.getX();
            c2.y = p2.getY();


            // The circle is built in SHPSRS from the exact radius, with res as the second
            // argument. It is projected back to 4326 and stored at index 0 as a LineString of its
            // coordinates.
            Geometry circle = es.vellanor.ita.crtcyl.util.GeometryUtils.createCircle(radius, res, c1);
            Geometry circleShp =
                    GeometryUtils.transformGeometry(
                            circle,
                            AppConstants.SHPSRS,
                            4326);
            geometries.add(factory.createLineString(circleShp.getCoordinates()));


            if (p3 != null) {
                // The radius line from centre to edge is also built in SHPSRS, returned to 4326
                // and stored at index 1.
                Geometry draw_line = es.vellanor.ita.crtcyl.util.GeometryUtils.createLineString2(p1.getCoordinate(), p3.getCoordinate());
                geometries.add(GeometryUtils.transformGeometry(draw_line,
                        AppConstants.SHPSRS,
                        4326));
            }

        }

        sketch.setGeometrias(geometries);
    }

    @Override
    public final void clearSketch(SketchManager ms) {
        // Only the geometry list is emptied. The sketch stays registered, so its symbology and
        // vertex setting carry over to the next update.
        if (ms.getSketch(this) != null) {
            ms.getSketch(this).getGeometrias().clear();
        }
    }

    /**
     * Crea las etiquetas de longitud del circulo y de la linea del radio
     */
    @Override
    public final void createLabels(Sketch sketch) {
        ArrayList<Geometry> geometries = sketch.getGeometrias();
        ArrayList<Label> labels = new ArrayList<Label>();
        Geometry g;
        com.vividsolutions.jts.geom.Point p;
        Label l;
        Label l2;
        Geometry g2;


        if (geometries != null && geometries.size() > 0) {
            g = geometries.get(0);

            // The outline's label is placed at the point clipToViewport returns for the current
            // viewport, and it is skipped when that point is null or empty.
            p = GeometryUtils.clipToViewport(g,
                    ((RendererImplAndroid) mapFragment.getRenderer()).getViewPort());

            if (p != null && !p.isEmpty()){

                String label = GeometryUtils.formatLength(g);
                l = new Label();
                l.setSimbologia("LineaCorte_label");
                l.setTexto(label);
                l.setPunto(new Coordinate(p.getX(), p.getY()));
                labels.add(l);

            }
            // The radius line, when present, is labelled at its centroid, which is its midpoint.
            if(geometries.size() > 1) {
                g2 = geometries.get(1);
                if (g2 != null) {
                    l2 = new Label();
                    String label2 = GeometryUtils.formatLength(g2);
                    com.vividsolutions.jts.geom.Point p2 = g2.getCentroid();

                    l2.setTexto(label2);
                    l2.setPunto(p2.getCoordinate());
                    l2.setSimbologia("LineaCorte_label");
                    labels.add(l2);
                }
            }
        }

        // The labels replace earlier ones as a whole; with no geometries the list is empty.
        sketch.setEtiquetas(labels);

        sketch.setEtiquetas(labels);

    }


}
