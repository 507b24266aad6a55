/*
 * Edits a polygon sketch held as a closed vertex list whose first and last entries are the same
 * point. appendVertex seeds and grows the list, replaceVertex and canRemoveVertex keep both ends
 * in step, buildGeometry makes a JTS polygon of it, and getVertices reads it back from a geometry.
 * The first sketch geometry also gets one area label and an OK or KO style.
 */
package map.sketch.tools;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import app.geom.GeometryUtils;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

public class PolygonSketchMode extends SketchTool {

    public PolygonSketchMode(CrtdrdMapFragment fragment, Action mapAction) {
        super(fragment, mapAction);
        active = true;

    }


    @Override
    public final boolean canRemoveVertex(int index, ArrayList<Coordinate> sketchPoly) {
        boolean deleted = false;
        // More than four entries means at least four distinct corners, so removal still leaves a
        // closed triangle; [A,B,C,A] returns false, as does an index out of range.
        if ((sketchPoly.size() > 4) && (index < sketchPoly.size()) && (index >= 0)) {
            // Removing either end removes both copies and recloses on the old second point:
            // [A,B,C,D,A] at index 0 becomes [B,C,D,B'], where B' is a clone, so the two ends are
            // separate objects.
            if (index == 0 || index == sketchPoly.size() - 1) {
                Coordinate prev = sketchPoly.get(1);
                prev = (Coordinate) prev.clone();
                sketchPoly.remove(sketchPoly.size() - 1); // Delete last
                sketchPoly.remove(0); // Delete 1st
                sketchPoly.add(prev); // Re-add new position
            } else {
                sketchPoly.remove(index);
            }
            deleted = true;
        }
        return deleted;
    }


    @Override
    public void updateStyle(Sketch sketch) {
        if(sketch.getGeometrias().isEmpty()) return;

        Geometry geom = sketch.getGeometrias().get(0);

        if (geom.isValid()) {
            sketch.setSimbologia("symbSketchPolygonOK");
            sketch.setSimbologiaVertice("symbSketchVerticesOK");
        } else {
            sketch.setSimbologia("symbSketchPolygonKO");
            sketch.setSimbologiaVertice("symbSketchVerticesKO");
        }

    }

    @Override
    public void updateLabels(Sketch sketch) {

        ArrayList<Geometry> geometrias  = sketch.getGeometrias();
        ArrayList<Label> labels = new ArrayList<>();

        Geometry geom;
        Point labelPoint;
        if (geometrias == null || geometrias.size()<=0){
            sketch.setEtiquetas(labels);
            return;
        }


        geom = geometrias.get(0);

        if (geom == null) {
            labelPoint = null;
        } else {
            labelPoint= GeometryUtils.clipToViewport(
                    geom,
                    ((RendererImplAndroid)fragment.getRenderer()).getViewPort()); // me pone label visible en viewport

            if (labelPoint == null) labelPoint = geom.getCentroid();
        }

        // JTS gives an empty point as the centroid of an empty geometry, so that case also ends
        // with no labels.
        if(labelPoint == null || labelPoint.isEmpty()) {
            sketch.setEtiquetas(labels);
            return;
        }

        String texto = GeometryUtils.formatArea(geom,mapUnits);

        Label labelObj = new Label();
        labelObj.setSimbologia("LineaCorte_label");
        labelObj.setTexto(texto);


        labelObj.setPunto(new com.vividsolutions.jts.geom.Coordinate(labelPoint.getX(), labelPoint.getY()));

        labels.add(labelObj);


        sketch.setEtiquetas(labels);
    }

    @Override
    public final Coordinate[] getVertices(Geometry geom) {
        // Only the exterior ring is returned, so holes are ignored; of a MultiPolygon just the
        // first polygon is read, and other types give null.
        if (geom instanceof Polygon) {
            // Nothing to do
        } else if (geom instanceof MultiPolygon) {
            geom = geom.getGeometryN(0);
        } else {
            return null;
        }

        return ((Polygon) geom).getExteriorRing().getCoordinates();
    }

    @Override
    public final Geometry buildGeometry(Geometry originalGeometry, ArrayList<Coordinate> vertices) {
        Coordinate[] vertexArray = vertices.toArray(new Coordinate[vertices.size()]);
        // JTS needs a closed ring of at least four coordinates, which the list layout from
        // appendVertex keeps.
        return geometryFactory.createPolygon(geometryFactory.createLinearRing(vertexArray));
    }

    @Override
    public final int lastVertexIndex(ArrayList<Coordinate> v) {
        // Skips the closing copy of the first point: [A,B,C,A] gives 2, the index of C.
        return v.size() - 2;
    }

    @Override
    public final void appendVertex(Coordinate c, ArrayList<Coordinate> v) {
        // Storing the first point four times makes a valid closed ring at once. Adding B, C and D
        // then gives [A,B,A,A], [A,B,C,A] and [A,B,C,D,A]; placeholders are found with equals,
        // which compares x and y only.
        if (v.size() == 0) {
            v.add(c);
            v.add((Coordinate) c.clone());
            v.add((Coordinate) c.clone());
            v.add((Coordinate) c.clone());
        } else if (v.size() == 4) { // Fill in the placeholder copies of the first vertex
            if (v.get(0).equals(v.get(1))) {
                v.set(1, c);
            } else if (v.get(2).equals(v.get(3))) {
                v.set(2, c);
            } else {
                v.add(3, c);
            }
        } else {
            v.add(v.size() - 1, c);
        }
    }

    @Override
    public final void replaceVertex(ArrayList<Coordinate> v, int index, Coordinate newCoord) {
        // Moving either end writes x and y into the existing first Coordinate and puts newCoord at
        // the last index, so both ends take the new position.
        if (index == 0 || index == v.size() - 1) {
            // Handle the fact that index 0 and size()-1 are always the same point
            v.get(0).x = newCoord.x;
            v.get(0).y = newCoord.y;
            index = v.size() - 1;
        }

        v.set(index, newCoord);
    }

}
