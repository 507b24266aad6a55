/*
 * Labels and styles a measuring sketch. The first geometry of the sketch gets one area label per
 * member geometry, placed inside the visible viewport when possible, and its validity picks the OK
 * or KO symbology.
 */
package map.sketch.tools;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import app.geom.GeometryUtils;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

public final class MeasureSketchMode extends PolygonSketchMode {

    public MeasureSketchMode(CrtdrdMapFragment fragment, Action mapAction) {
        super(fragment, mapAction);
    }

    @Override
    public void updateLabels(Sketch sketch) {

        ArrayList<Geometry> geometrias  = sketch.getGeometrias(); 
        ArrayList<Label> labels = new ArrayList<Label>();
        
        Geometry geom;
        Point labelPoint;
        // An absent or empty geometry list still sets an empty label list rather than returning
        // with none set.
        if (geometrias == null || geometrias.size()<=0){
            sketch.setEtiquetas(labels);
            return;
        }
              
        geom = geometrias.get(0);
        // An invalid geometry gets no labels at all, whereas PolygonSketchMode still labels it.
        if (geom == null || !geom.isValid()){ 
            sketch.setEtiquetas(labels); 
            return;
        }
        
        // One label is made per member geometry. Each pass clips, measures and places the label
        // using that member geometry.
        for(int geomn = 0; geomn<geom.getNumGeometries(); geomn++){
            
            // For a single Polygon getNumGeometries is 1, so there is one label; a MultiPolygon of
            // three parts gives three, each placed and measured on its own part.
            labelPoint= GeometryUtils.clipToViewport(
                    geom.getGeometryN(geomn), 
                    ((RendererImplAndroid)fragment.getRenderer()).getViewPort()); // me pone label visible en viewport
                                    
            // When clipToViewport gives null, the centroid of the same part is used instead, even
            // if it lies off screen.
            if (labelPoint == null) labelPoint = geom.getGeometryN(geomn).getCentroid();
                            
            // Area text uses the inherited mapUnits.
            String texto = GeometryUtils.formatArea(geom.getGeometryN(geomn),mapUnits);
                    
            Label labelObj = new Label();
            labelObj.setSimbologia("LineaCorte_label");                
            labelObj.setTexto(texto);   
                        
            labelObj.setPunto(new com.vividsolutions.jts.geom.Coordinate(labelPoint.getX(), labelPoint.getY()));
                
            labels.add(labelObj);
        }
                
        sketch.setEtiquetas(labels);
    }
    
    @Override
    public void updateStyle(Sketch sketch) {
        // Only the first geometry decides the style; an empty list leaves the current symbology
        // unchanged.
        if(sketch.getGeometrias().isEmpty()) return;
        
        Geometry geom = sketch.getGeometrias().get(0);
        
        if (geom.isValid()) {
            sketch.setSimbologia("symbSketchMeasureOK");
            sketch.setSimbologiaVertice("symbSketchVerticesOK");
        } else {
            sketch.setSimbologia("symbSketchMeasureKO");
            sketch.setSimbologiaVertice("symbSketchVerticesKO");
        }
        
    }

}
