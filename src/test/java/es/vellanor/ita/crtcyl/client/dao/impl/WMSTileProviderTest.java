/*
 * Runs a local HTTP server that answers every /wms request with the same small PNG and records
 * each raw query string. It writes a project whose raster layer points its WMS source at that
 * server, then opens the map screen over a known point. The bounding box of the tile at the camera
 * target is worked out with the slippy-map tile formulas, and the recorded queries are searched
 * for one that carries that box, whose parameters the tests then check. The server must be started
 * before writeProject, which reads its port, and it is stopped along with the map screen reset
 * after each test.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;

/**
 * A WMS layer of the project on the map screen: its tile provider asks the server for the GetMap
 * image of each visible tile, bounded by the tile's corners in EPSG:4326.
 */
@RunWith(RobolectricTestRunner.class)
public class WMSTileProviderTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==",
            Base64.DEFAULT);

    /**
     * The server's handler threads add to this list while the await lambda iterates over it; a
     * copy-on-write list lets that iteration run without ConcurrentModificationException.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private File appFolder;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port; writeProject reads the real one back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wms", exchange -> {
            // The raw query is stored undecoded, so encoded values such as the format keep their
            // %2F.
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, PNG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PNG);
            }
        });
        server.start();
        appFolder = MapScreen.prepareStorage();
    }

    @After
    public void stopServer() {
        server.stop(0);
        MapScreen.reset();
    }

    private void writeProject(String version, String invertAxes) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/wms";
        // invertAxes goes into invertAxisOrientation as given (N or Y in the tests), and version
        // sets the WMS version the provider asks with.
        MapScreen.write(new File(appFolder, "config/crtdrdLayers.xml"), "<cartocyl><id>campo</id><capas>"
                + "<entry><string>ortho</string><RasterLayer><id>ortho</id><nombre>Ortho</nombre><tipo>2</tipo>"
                + "<visible>true</visible><enabled>true</enabled><showOnTOC>true</showOnTOC><orden>0</orden>"
                + "<origenes><wms><id>ortho</id><version>" + version + "</version><nombreCapa>OI.Ortho</nombreCapa>"
                + "<formato>image/png</formato><peticion>GetMap</peticion><calidadImg>80</calidadImg>"
                + "<transparente>true</transparente><service>WMS</service><EPSG>4326</EPSG><invertAxisOrientation>" + invertAxes
                + "</invertAxisOrientation><endPointList>"
                + "<es.vellanor.ita.crtcyl.core.model.source.EndPoint><URL>" + url + "</URL><weight>100</weight>"
                + "</es.vellanor.ita.crtcyl.core.model.source.EndPoint></endPointList></wms></origenes>"
                + "</RasterLayer></entry></capas></cartocyl>");
    }

    /**
     * The GetMap parameters asked for the tile at the camera target, once the map has asked for it;
     * its bbox west, south, east, north, or with latitudes first when swapped.
     */
    private Map<String, String> getMapOfTheTileAtTheTarget(double lat, double lng, int zoom, boolean swapped)
            throws Exception {
        DefaultMapActivity map = MapScreen.start();
        GoogleMap googleMap = map.mapFragment.googleMap;
        // The camera sits half a level above zoom, while the expected box below is worked out on
        // the tile grid of zoom itself.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(lat, lng), zoom + 0.5f, 0f, 0f)));
        int n = 1 << zoom;
        // Tile column from longitude: at zoom 15, n is 32768, and longitude -3.7054 gives 176.2946
        // / 360 * 32768 ≈ 16046.7, so x is 16046, with west and east edges near -3.71338 and
        // -3.70239.
        int x = (int) Math.floor((lng + 180) / 360 * n);
        double latRad = Math.toRadians(lat);
        // Tile row from latitude by the Web Mercator formula; rows count from the north, so row y
        // has its north edge at y and its south edge at y + 1.
        int y = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * n);
        double west = x * 360.0 / n - 180;
        double east = (x + 1) * 360.0 / n - 180;
        double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
        double south = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * (y + 1) / n))));
        // When swapped, the latitudes come first, so south and west trade places, as do north and
        // east.
        final double[] expected = swapped ? new double[] {south, west, north, east}
                : new double[] {west, south, east, north};
        // A one-element array lets the lambda hand the matching parameters back out.
        final Map<String, String>[] found = new Map[1];
        assertTrue("the tile at the target is asked for", MapScreen.await(() -> {
            try {
                // Lets the map ask for its tiles before the queries are scanned; an interruption
                // counts as no match for this round.
                googleMap.awaitTiles(100);
            } catch (InterruptedException e) {
                return false;
            }
            for (String query : queries) {
                Map<String, String> params = params(query);
                // A query without bbox splits into a single element and is passed over by the
                // length check.
                String[] bbox = params.getOrDefault("bbox", "").split(",");
                // Each of the four numbers must match its expected edge within 1e-9 degrees.
                if (bbox.length == 4 && Math.abs(Double.parseDouble(bbox[0]) - expected[0]) < 1e-9
                        && Math.abs(Double.parseDouble(bbox[1]) - expected[1]) < 1e-9
                        && Math.abs(Double.parseDouble(bbox[2]) - expected[2]) < 1e-9
                        && Math.abs(Double.parseDouble(bbox[3]) - expected[3]) < 1e-9) {
                    found[0] = params;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        // Splits on & and then on the first =; a pair with no =, or with nothing before it, is
        // dropped, names keep their case and values are not URL-decoded, which is why FORMAT is
        // compared as image%2Fpng.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    @Test
    public void theVisibleTileIsAskedWithItsGetMapUrl() throws Exception {
        writeProject("1.1.1", "N");

        Map<String, String> getMap = getMapOfTheTileAtTheTarget(40.4158, -3.7054, 15, false);

        // Keys are looked up with the exact case the provider sends: upper case for most, lower
        // case for layers, srs and bbox.
        assertEquals("WMS", getMap.get("SERVICE"));
        assertEquals("GetMap", getMap.get("REQUEST"));
        assertEquals("1.1.1", getMap.get("VERSION"));
        assertEquals("OI.Ortho", getMap.get("layers"));
        assertEquals("EPSG:4326", getMap.get("srs"));
        assertEquals("256", getMap.get("WIDTH"));
        assertEquals("256", getMap.get("HEIGHT"));
        assertEquals("image%2Fpng", getMap.get("FORMAT"));
        assertEquals("true", getMap.get("TRANSPARENT"));
    }

    /** WMS 1.3.0 names the system crs, and servers with inverted axes get the latitudes first. */
    @Test
    public void version130WithInvertedAxesAsksLatitudesFirst() throws Exception {
        writeProject("1.3.0", "Y");

        Map<String, String> getMap = getMapOfTheTileAtTheTarget(40.4158, -3.7054, 15, true);

        assertEquals("1.3.0", getMap.get("VERSION"));
        assertEquals("EPSG:4326", getMap.get("crs"));
    }
}
