/*
 * Checks under Robolectric that BookmarkStore writes bookmark records and reads them back with
 * their code, name, date and camera (target, zoom, tilt and bearing). It also checks that a record
 * whose camera has no target is not stored at all.
 */
package app.bookmark;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.CameraParams;
import app.model.FeatureRecord;

/**
 * Bookmarks kept by BookmarkStore in its own database, as the map's "add bookmark" and
 * "bookmarks" actions use them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {

    /**
     * Tilt 30 and bearing 90 are fixed, and the timestamp carries 123 milliseconds, so that the
     * read-back check can see those milliseconds dropped.
     */
    private static FeatureRecord bookmark(String code, String name, double lat, double lon, float zoom) {
        FeatureRecord record = new FeatureRecord();
        record.code = code;
        record.name = name;
        record.date = new Date(1700000000123L);
        CameraParams params = new CameraParams();
        params.target = new LatLng(lat, lon);
        params.zoom = zoom;
        params.tilt = 30f;
        params.bearing = 90f;
        record.owner = params;
        return record;
    }

    @Test
    public void savedBookmarksAreListedByNameWithTheirCamera() {
        BookmarkStore store = new BookmarkStore(RuntimeEnvironment.getApplication());
        store.save(bookmark("b", "Vega", 41.65, -4.72, 15f));
        store.save(bookmark("a", "Alto", 42.0, -5.0, 12f));

        // Vega is saved first yet comes back second, so getAll does not return insertion order;
        // both its code and its name sort after Alto's.
        List all = store.getAll();
        assertEquals(2, all.size());
        FeatureRecord first = (FeatureRecord) all.get(0);
        assertEquals("Alto", first.name);
        FeatureRecord vega = (FeatureRecord) all.get(1);
        assertEquals("b", vega.code);
        assertEquals(41.65, vega.owner.target.latitude, 1e-9);
        assertEquals(-4.72, vega.owner.target.longitude, 1e-9);
        assertEquals(15f, vega.owner.zoom, 0f);
        assertEquals(30f, vega.owner.tilt, 0f);
        assertEquals(90f, vega.owner.bearing, 0f);
        // The date is kept in whole seconds.
        assertEquals(1700000000000L, vega.date.getTime());
    }

    @Test
    public void aBookmarkWithoutPositionIsNotStored() {
        BookmarkStore store = new BookmarkStore(RuntimeEnvironment.getApplication());
        FeatureRecord record = bookmark("c", "Sin posición", 0, 0, 10f);
        // Only the target is removed, while name, date and zoom stay set, so the empty list comes
        // from the missing position alone.
        record.owner.target = null;
        store.save(record);
        assertEquals(0, store.getAll().size());
    }
}
