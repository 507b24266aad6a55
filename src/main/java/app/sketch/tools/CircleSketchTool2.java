/*
 * Builds a circle polygon sketch from a center point and an end point that sets the radius. The
 * sub-tools registered in the constructor set both points as LatLng values and receive this object
 * as their helper. updateSketch turns the two points into a circle and a center-to-end radius
 * line. Both are computed in the working SRID and stored back in EPSG:4326 as the first and second
 * geometries of the sketch this tool owns in the SketchManager. createLabels overrides the base
 * version to add a radius label next to the area label, while saving, validity symbology and map
 * refresh come from PolygonSketchToolBase, which reads only the first geometry.
 */
package app.sketch.tools;

import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.map.renderer.impl.RendererImplAndroid;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.map.edit.CircleDivisionActivityTool;
import app.map.edit.CircleDivisionTool;
import app.map.edit.SetCircleCenterTool;
import app.map.edit.SetCircleRadiusTool;
import app.map.edit.TwoFingerCircleTool;
import app.map.edit.GpsCircleCenterTool;
import app.map.edit.CircleRadiusGpsTool;
import app.geom.GeometryUtils;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import app.layer.LayerTocController;
import app.map.tools2.MapTool;
import app.selection.FeatureSelectionManager;

/**
 * Dibuja un circulo a partir de un punto de inicio (centro) y un punto de fin
 * (radio).
 */
public final class CircleSketchTool2 extends PolygonSketchToolBase
		implements SketchHandler {

	public static final Log LOG = LogFactory.getLog(CircleSketchTool2.class);

	/**
	 * Set through setStartPoint and setEndPoint; nothing is drawn while startPoint is null, and a
	 * null endPoint makes the radius be measured from the center to itself.
	 */
	public LatLng startPoint, endPoint;

	public CircleSketchTool2(MapActivity context, MapActivity activity,
			MapActivity feedbackView, CrtdrdMapFragment mapFragment,
			LayerTocController theActiveLayer,
			FeatureSelectionManager featureSelectionManager,
			SketchManager sketchManager, MapActivity selectionListener) {
		super(context, activity, feedbackView, mapFragment, theActiveLayer,
				featureSelectionManager, sketchManager, selectionListener);
		CircleDivisionTool cdt;
		app.map.edit.SketchToolBase mt;
		this.itemId = 834739718;
		Resources res = context.getResources();
		this.icon = R.drawable.ic_action_circle;
		this.title = res
				.getString(R.string.tool_buttons_createpolygoncircle);
		res.getString(R.string.tool_buttons_createpolygoncircle_desc);

		this.clickEnabled = true;
		this.editEnabled = true;
		this.mapEnabled = true;
		this.gestureEnabled = true;

		this.actionCodes.add(30);

		// Main Tool
		cdt = new CircleDivisionActivityTool(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager, this);
		// The division tool gets this instance both as its owning tool and as circleHelper, so it
		// works on the same start and end points as the point-setting tools below.
		cdt.circleHelper = this;
		// The division tool is kept as mainTool and stored first in tools; the other sub-tools
		// follow in the order added, with the two extent actions last.
		mainTool = cdt;
		tools.add(cdt);

		// Select start point
		mt = new SetCircleCenterTool(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager, this, this);
		tools.add(mt);

		// Select end point
		mt = new SetCircleRadiusTool(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager, this, this);
		tools.add(mt);

		// Select start end point
		mt = new TwoFingerCircleTool(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager, this, this);
		tools.add(mt);

		// Gps Center
		mt = new GpsCircleCenterTool(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager, this, this);
		tools.add(mt);
		// Gps Rad
		mt = new CircleRadiusGpsTool(context, activity, feedbackView,
				mapFragment, theActiveLayer, featureSelectionManager, this, this);
		tools.add(mt);

		mt = new PreviousExtentAction(context, activity, feedbackView, mapFragment,
				theActiveLayer, featureSelectionManager, this);
		tools.add(mt);

		mt = new NextExtentAction(context, activity, feedbackView, mapFragment,
				theActiveLayer, featureSelectionManager, this);
		tools.add(mt);
	}



	/**
	 * Actualiza el sketch a partir del startPoint y EndPoint.
	 */
	@Override
	public final void updateSketch(SketchManager sketchManager) {
		// With no center point the method does nothing and leaves any existing sketch untouched.
		if (startPoint != null) {
			Coordinate cCenter = new Coordinate(startPoint.longitude,
					startPoint.latitude);
			Coordinate cEnd;
			if (endPoint != null) {
				cEnd = new Coordinate(endPoint.longitude, endPoint.latitude);
			} else {
				// Without an end point the end is the center itself, so the measured distance is
				// 0.
				cEnd = cCenter;
			}

			GeometryFactory factory = new GeometryFactory();
			Sketch sketch = sketchManager.getSketch(this);
			// The sketch is created on demand and registered under this tool, so later
			// getSketch(this) calls return the same object.
			if (sketch == null) {
				sketch = new Sketch();
				sketch.setGeometrias(new ArrayList<Geometry>());
				sketchManager.setSketch(this, sketch);
			}
			if (sketch.getGeometrias() == null) {
				sketch.setGeometrias(new ArrayList<Geometry>());
			}
			if (sketch.getSimbologia() == null) {
				sketch.setSimbologia("symbSketchPolygonOK");
			}
			// Vertices are always hidden for the circle, whatever the showVertices preference
			// says.
			sketch.setMuestraVertices(false);

			// Se vuelve a obtener el sketch del gestor
			sketch = sketchManager.getSketch(this);
			ArrayList<Geometry> geoms = sketch.getGeometrias();
			// Geometries are built only while the list is empty; once a circle exists, new start
			// or end points change nothing until clearSketch empties the list.
			if (geoms.size() == 0) {

				// Coordenadas a la srs de trabajo
				Point p1 = (Point) GeometryUtils.transformGeometry(
						factory.createPoint(cCenter),
						4326, AppConstants.srid);
				Point pEnd = factory.createPoint(cEnd);
				Point p2 = (Point) GeometryUtils.transformGeometry(pEnd,
						4326, AppConstants.srid);
				cCenter.x = p1.getX();
				cCenter.y = p1.getY();
				cEnd.x = pEnd.getX();
				cEnd.y = pEnd.getY();

				// JTS distance is planar, so the radius is in units of AppConstants.srid, not
				// degrees.
				double radio = p1.distance(p2);
				// rad truncates the distance to an int and the check below raises it to at least
				// 25: a distance of 80.3 gives 80, 12.7 gives 12 and then 25, and a missing end
				// point gives 0 and then 25.
				int rad = (int) radio;
				// Como mínimo 25
				if (rad < 25)
					rad = 25;

				// Procesado final a la srid 4326
				Geometry g = es.vellanor.ita.crtcyl.util.GeometryUtils.createCircle(radio, rad, cCenter);
				// The circle is built around the converted center with the untruncated radius,
				// then converted back to EPSG:4326 to match the LatLng coordinates the map uses.
				g = GeometryUtils.transformGeometry(g, AppConstants.srid, 4326);
				geoms.add(g);
				// The radius line from center to end is stored as the second geometry, which is
				// where createLabels looks for it.
				if (p2 != null) {
					Geometry cc = es.vellanor.ita.crtcyl.util.GeometryUtils.createLineString2(p1.getCoordinate(),
							p2.getCoordinate());
					cc = GeometryUtils.transformGeometry(cc, AppConstants.srid, 4326);
					geoms.add(cc);
				}
			}
			sketch.setGeometrias(geoms);

		}
	}



	@Override
	public final void setStartPoint(LatLng startPoint) {
		this.startPoint = startPoint;
	}



	@Override
	public final void setEndPoint(LatLng endPoint) {
		this.endPoint = endPoint;
	}



	@Override
	public final void clearSketch(SketchManager sketchManager) {
		// Only the geometry list is emptied and the sketch stays registered, so the next
		// updateSketch rebuilds both geometries in the same sketch.
		Sketch sketch = sketchManager.getSketch(this);
		if (sketch != null) {
			sketch.getGeometrias().clear();
		}
	}

	@Override
	public final void createLabels(Sketch sketch) {

		// Labels are rebuilt from scratch on each call; a null or empty geometry list still
		// replaces the sketch's labels with an empty list.
		ArrayList<Geometry> geoms = sketch.getGeometrias();
		ArrayList<Label> labels = new ArrayList<Label>();
		if (geoms != null && geoms.size() > 0) {
			// Punto dentro de la vista (o el centroide) para colocar la etiqueta de area
			Point p = null;
			Geometry g = null;
			g = geoms.get(0);
			if (g != null) {
				// The area label is placed at a point of the circle inside the current viewport,
				// falling back to the centroid when clipToViewport returns null, so it stays
				// visible while the circle is partly off screen.
				p = GeometryUtils.clipToViewport(g, ((RendererImplAndroid) mapFragment.getRenderer()).getViewPort());
				if (p == null) {
					p = g.getCentroid();
				}
			}

			// Calculamos la etiqueta para el area
			if (p != null && p.isEmpty() == false) {
				// The area text is formatted with the units preference read in SketchToolBase.
				String area = GeometryUtils.formatArea(g, this.units);
				Label l = new Label();
				l.setSimbologia("LineaCorte_label");
				l.setTexto(area);
				Coordinate c = new Coordinate(p.getX(), p.getY());
				l.setPunto(c);
				labels.add(l);
			}

			// Calculamos una etiqueta para el radio
			if (geoms.size() > 1) {
				// The centroid of a two-point line is its midpoint, so the radius label sits
				// halfway along the radius.
				Geometry g2 = geoms.get(1);
				if (g2 != null) {
					Label l = new Label();
					String radio = GeometryUtils.formatLength(g2);
					Point p2 = g2.getCentroid();
					l.setTexto(radio);
					l.setPunto(p2.getCoordinate());
					l.setSimbologia("LineaCorte_label");
					labels.add(l);
				}
			}
		}

		sketch.setEtiquetas(labels);

	}
}
