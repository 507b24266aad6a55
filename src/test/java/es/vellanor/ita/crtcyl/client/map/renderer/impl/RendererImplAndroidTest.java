/*
 * Writes a project with three vector layers over one SpatiaLite file, each tied to a polygon, line
 * or mark style, opens the map screen over the data and checks the shapes the renderer adds to the
 * map. Features stored in EPSG:25830 metres must arrive at fixed latitudes and longitudes within
 * DEGREES, with colours and widths taken from their styles. A second test draws vertex grips for a
 * line sketch and checks, through the map projection, that each grip is a square of the requested
 * pixel size centred on its vertex.
 */
package es.vellanor.ita.crtcyl.client.map.renderer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;

/**
 * A SpatiaLite file (EPSG:25830) of parcels, a road and a well, shown by the program's map screen:
 * RendererImplAndroid puts them on the map in latitude/longitude with their layers' symbology.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererImplAndroidTest {

    /** Metres of UTM 30N are about 1e-5 degrees; the transform is exact to well below that. */
    private static final double DEGREES = 1e-6;

    private File appFolder;

    @Before
    public void writeProject() throws Exception {
        // Storage is prepared first so the project and database files land in the app folder that
        // the map screen reads.
        appFolder = MapScreen.prepareStorage();
        // Each rgb lists red, green, blue and alpha, so the parcel fill 0,128,0,64 is expected
        // back as argb(64, 0, 128, 0); each symbology points at the style with the same id.
        ProjectFiles.writeProject(appFolder, "<symbologyConf><estilos>"
                + "<entry><string>parcelsSymb</string><estiloPoligono><id>parcelsSymb</id>"
                + "<colorRelleno><rgb>0,128,0,64</rgb></colorRelleno><colorLinea><rgb>0,128,0,255</rgb></colorLinea>"
                + "<trazo><anchura>2</anchura></trazo></estiloPoligono></entry>"
                + "<entry><string>roadsSymb</string><estiloLinea><id>roadsSymb</id>"
                + "<colorLinea><rgb>255,0,0,255</rgb></colorLinea><trazo><anchura>3</anchura></trazo></estiloLinea></entry>"
                + "<entry><string>wellsSymb</string><estiloMarca><id>wellsSymb</id><color><rgb>0,0,255,255</rgb></color>"
                + "<rotacion>0</rotacion><transparencia>1</transparencia></estiloMarca></entry>"
                + "</estilos><simbologias>"
                + "<entry><string>parcelsSymb</string><poligono><id>parcelsSymb</id><idEstiloPoligono>parcelsSymb"
                + "</idEstiloPoligono></poligono></entry>"
                + "<entry><string>roadsSymb</string><linea><id>roadsSymb</id><idEstiloLinea>roadsSymb</idEstiloLinea>"
                + "</linea></entry>"
                + "<entry><string>wellsSymb</string><punto><id>wellsSymb</id><idEstiloPunto>wellsSymb</idEstiloPunto>"
                + "</punto></entry>"
                + "</simbologias></symbologyConf>",
                layer("parcels", 30), layer("roads", 20), layer("wells", 10));
        // Each layer table holds one feature in EPSG:25830; the parcel is a 100 m square whose
        // corners become the four points checked in the first test.
        MapScreen.spatialite(new File(appFolder, "data/campo.sqlite"),
                ProjectFiles.table("parcels", "MULTIPOLYGON", "name TEXT"),
                "INSERT INTO parcels (name, Geometry) VALUES ('P1', GeomFromText('MULTIPOLYGON(((440000 4474000,"
                        + " 440100 4474000, 440100 4474100, 440000 4474100, 440000 4474000)))', 25830))",
                ProjectFiles.table("roads", "LINESTRING", "name TEXT"),
                "INSERT INTO roads (name, Geometry) VALUES ('R1',"
                        + " GeomFromText('LINESTRING(440000 4474200, 440300 4474300)', 25830))",
                ProjectFiles.table("wells", "POINT", "name TEXT"),
                "INSERT INTO wells (name, Geometry) VALUES ('W1', GeomFromText('POINT(440050 4474050)', 25830))");
    }

    @After
    public void closeDatabases() {
        MapScreen.reset();
    }

    private static String layer(String id, int vectorialType) {
        // The symbology id is the layer id plus Symb, matching the entries written in
        // writeProject, and every layer reads campo.sqlite.
        return ProjectFiles.vectorLayer(id, vectorialType, id + "Symb", "campo.sqlite", "");
    }

    /** The map screen looking at the data, once its layers have been drawn. */
    private DefaultMapActivity mapShowingTheData() throws Exception {
        final DefaultMapActivity map = MapScreen.start();
        final GoogleMap googleMap = map.mapFragment.googleMap;
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(40.4158, -3.7054), 15f, 0f, 0f)));
        // The map is only handed back once polygons, polylines and markers all exist, so every
        // layer has drawn at least once.
        assertTrue("the layers are drawn", MapScreen.await(() -> !googleMap.getPolygons().isEmpty()
                && !googleMap.getPolylines().isEmpty() && !googleMap.getMarkers().isEmpty()));
        return map;
    }

    private static void assertAt(double latitude, double longitude, LatLng point) {
        // Both axes are checked to within DEGREES, about a tenth of a metre in latitude.
        assertEquals(latitude, point.latitude, DEGREES);
        assertEquals(longitude, point.longitude, DEGREES);
    }

    @Test
    public void featuresAreDrawnInLatLngWithTheirLayerSymbology() throws Exception {
        DefaultMapActivity map = mapShowingTheData();
        GoogleMap googleMap = map.mapFragment.googleMap;
        // Style widths are multiplied by the display density, so a width of 2 is expected as 2 *
        // density pixels.
        float density = map.getResources().getDisplayMetrics().density;

        assertEquals(1, googleMap.getPolygons().size());
        Polygon parcel = googleMap.getPolygons().get(0);
        List<LatLng> ring = parcel.getPoints();
        // The ring comes back closed, its fifth point repeating the first, so only the four
        // corners are checked.
        assertEquals(5, ring.size());
        assertAt(40.4144605, -3.7071991, ring.get(0));
        assertAt(40.4144677, -3.7060205, ring.get(1));
        assertAt(40.4153685, -3.7060300, ring.get(2));
        assertAt(40.4153613, -3.7072086, ring.get(3));
        assertEquals(Color.argb(64, 0, 128, 0), parcel.getFillColor());
        assertEquals(Color.argb(255, 0, 128, 0), parcel.getStrokeColor());
        assertEquals(2 * density, parcel.getStrokeWidth(), 1e-6);

        Polyline road = null;
        // The road is picked out from the map's polylines by its red roadsSymb colour.
        for (Polyline line : googleMap.getPolylines()) {
            if (line.getColor() == Color.argb(255, 255, 0, 0)) {
                road = line;
            }
        }
        assertAt(40.4162622, -3.7072180, road.getPoints().get(0));
        assertAt(40.4171846, -3.7036915, road.getPoints().get(1));
        assertEquals(3 * density, road.getWidth(), 1e-6);

        assertEquals(1, googleMap.getMarkers().size());
        Marker well = googleMap.getMarkers().get(0);
        assertAt(40.4149145, -3.7066145, well.getPosition());
        // The default marker takes the hue of the style colour: blue is 240.
        assertEquals(240f, well.getIcon().getHue(), 0.01f);
    }

    /**
     * The grips of a sketch's vertices are squares built in screen pixels around each vertex and
     * put on the map in lat/lng: projected back to the screen they are the grip size (an odd size
     * loses a pixel), centred on the vertex. The last vertex gets none.
     */
    @Test
    public void sketchVertexGripsAreSquaresOfTheGripSizeOnScreen() throws Exception {
        DefaultMapActivity map = mapShowingTheData();
        GoogleMap googleMap = map.mapFragment.googleMap;
        RendererImplAndroid renderer = map.mapFragment.renderer;
        GeometryFactory factory = new GeometryFactory();
        // Coordinates carry longitude as x and latitude as y, so each one is turned into LatLng(y,
        // x) when projected.
        Coordinate[] vertices = {new Coordinate(-3.7060, 40.4150), new Coordinate(-3.7050, 40.4160),
                new Coordinate(-3.7040, 40.4150)};

        // Grips are asked for at 25 pixels; the expected offset is 12 pixels each way, so corners
        // are looked for at vertex - 12 and vertex + 12.
        renderer.renderSketchVertices("grip", factory.createLineString(vertices),
                map.mapFragment.symbologyFactory.getSymbology("parcelsSymb"), 25);

        List<Polygon> grips = new ArrayList<>();
        for (Polygon polygon : googleMap.getPolygons()) {
            // The grips are told apart from the parcel polygon by this z-index.
            if (polygon.getZIndex() == 500001f) {
                grips.add(polygon);
            }
        }
        assertEquals(2, grips.size());
        Projection projection = googleMap.getProjection();
        for (int i = 0; i < 2; i++) {
            Point vertex = projection.toScreenLocation(new LatLng(vertices[i].y, vertices[i].x));
            Polygon grip = null;
            for (Polygon candidate : grips) {
                // Point 0 of a grip is its top-left corner; a one-pixel slack absorbs rounding
                // between lat/lng and screen pixels.
                Point topLeft = projection.toScreenLocation(candidate.getPoints().get(0));
                if (Math.abs(topLeft.x - (vertex.x - 12)) <= 1 && Math.abs(topLeft.y - (vertex.y - 12)) <= 1) {
                    grip = candidate;
                }
            }
            // Point 2 is the opposite, bottom-right corner, so the square's extent is checked on
            // both axes.
            Point bottomRight = projection.toScreenLocation(grip.getPoints().get(2));
            assertEquals(vertex.x + 12, bottomRight.x, 1);
            assertEquals(vertex.y + 12, bottomRight.y, 1);
        }
    }
}
