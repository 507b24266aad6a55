/*
 * Sketch that keeps a list of the midpoints of the segments of its first geometry and recomputes
 * them whenever the geometries are set. Turning vertex display off clears that list, and
 * setMuestraVertices keeps showVertices in step with the superclass flag.
 */
package app.map.edit;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;

import java.util.ArrayList;

public final class MidpointSketch extends Sketch {

	public boolean showVertices;
	public boolean dirty;
	public final ArrayList<Coordinate> midpoints = new ArrayList<Coordinate>();

	public MidpointSketch() {
		super();
	}

	public final void setShowVertices(boolean showVertices) {
		if (!showVertices)
			midpoints.clear();
		this.showVertices = showVertices;
	}

	public final void computeMidpoints()
	{
		if (getGeometrias().size() > 0)
		{
			Geometry lineString= getGeometrias().get(0);

			Coordinate[] nodes = lineString.getCoordinates();
			// Example: nodes (0,0), (2,0), (2,4) give two midpoints, (1,0) and (2,2). Existing
			// Coordinate objects are reused and overwritten, and only missing ones are added.
			int numberOfMidpoints= nodes.length-1;

			Coordinate midPoint;
			for (int i=0; i<numberOfMidpoints; i++)
			{
				if (midpoints.size() <= i)
					midpoints.add(new Coordinate());
				
				midPoint = midpoints.get(i);
				Coordinate point1 = nodes[i];
				Coordinate point2 = nodes[i+1];
				midPoint.x = (point1.x + point2.x) / 2;
				midPoint.y = (point1.y + point2.y) / 2;
			}
			
			// Removes entries left over from a longer previous geometry; with no nodes,
			// numberOfMidpoints is -1 and the whole list is emptied.
			for (int i=midpoints.size()-1; i>=numberOfMidpoints && i>=0; i--)
			{
				midpoints.remove(i);   
			}
		}
	}

	@Override
	public final void setGeometrias(ArrayList<Geometry> geometrias)
	{
		super.setGeometrias(geometrias);
		computeMidpoints();
	}

	@Override
	public final void setMuestraVertices(boolean muestraVertices)
	{
		super.setMuestraVertices(muestraVertices);
		
		setShowVertices(muestraVertices);
	}
	
	@Override
	public final void setSimbologiaVertice(String simbologiaVertice)
	{
		super.setSimbologiaVertice(simbologiaVertice);
		
	}

}
