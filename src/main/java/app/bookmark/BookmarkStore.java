package app.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import app.camera.CameraParams;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.DbUtils;
import app.model.FeatureRecord;
import app.db.BookmarkDbHelper;

/**
 * Gestor de la persistencia de las entidades Bookmark.
 */
public final class BookmarkStore {

    /** Columnas de la tabla de datos. */
    public final String[] columns = new String[]{
            "ID",
            "NAME",
            "LATITUDE",
            "LONGITUDE",
            "ZOOM",
            "TILT",
            "BEARING",
            "DATE"
    };

    /**
     * Objeto para el manejo de la base de datos.
     */
    public final BookmarkDbHelper dbHelper;

    public static final Log log = LogFactory.getLog(BookmarkStore.class);

    /**
     * Constructor.
     *
     * @param context el contexto de la aplicación.
     */
    public BookmarkStore(final Context context) {
        // Each operation below opens and closes its own database handle from this helper.
        dbHelper = new BookmarkDbHelper(context);
    }

    /**
     * Elimina una bookmark de la base de datos.
     *
     * @param oBookmark el objeto a eliminar.
     */
    public void remove(FeatureRecord oBookmark) {
        // A null bookmark is ignored, so nothing is deleted.
        if (oBookmark == null) {
            return;
        }

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            // Rows match on ID only. String.valueOf turns a null code into the text "null".
            db.delete("bookmark", "ID = ?", new String[]{String.valueOf(oBookmark.code)});
        } catch (Exception e) {
            log.error("Error al insertar marcador", e);
        } finally {
            // Runs whether or not the delete throws. Errors are only logged, so a caller cannot
            // tell a failed delete from a missing row.
            DbUtils.closeDatabase(db);
        }
    }

    /**
     * Obtiene todas las bookmarks existentes en la aplicación.
     *
     * @return la lista de todas las bookmarks.
     */
    public ArrayList getAll() {
        // Never null: on a query error the rows read so far are returned, possibly none.
        ArrayList oResultados = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();

            // The getX indexes below follow the order of the columns array, so reordering that
            // array shifts every read.
            cursor = db.query("bookmark", columns, null, null, null, null,
                    "NAME");

            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    FeatureRecord oSavedStatus = new FeatureRecord();
                    CameraParams oCameraParams = new CameraParams();

                    //1 ID
                    oSavedStatus.code = cursor.getString(0);
                    //2 NAME
                    oSavedStatus.name = cursor.getString(1);
                    //3 LATITUDE
                    //4 LONGITUDE
                    double latitud = cursor.getDouble(2);
                    double longitud = cursor.getDouble(3);
                    oCameraParams.target = new LatLng(latitud, longitud);
                    //5 ZOOM
                    oCameraParams.zoom = cursor.getFloat(4);
                    //6 TILT
                    oCameraParams.tilt = cursor.getFloat(5);
                    //7 BEARING
                    oCameraParams.bearing = cursor.getFloat(6);
                    //8 DATE
                    Long fecha = cursor.getLong(7);
                    // DATE holds seconds. For example, 1700000000 becomes 1700000000000 ms here.
                    oSavedStatus.date = new Date(fecha * 1000l);

                    oSavedStatus.owner = oCameraParams;

                    oResultados.add(oSavedStatus);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            log.error("Error al consultar marcadores", e);
        } finally {
            DbUtils.closeCursor(cursor);
            DbUtils.closeDatabase(db);
        }

        return oResultados;
    }

    /**
     * Busca un objeto en la buse de datos a partir de su nombre.
     *
     * @param name el nombre de la bookamark a obtener.
     * @return el objeto asociado o null si no existe.
     */
    public FeatureRecord findByName(String name) {
        // Stays null when no row has this name or the query fails.
        FeatureRecord oSavedStatus = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();

            cursor = db.query("bookmark", columns, "NAME=?",
                    new String[]{name}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                // If several rows share the name, each overwrites the previous one, so the last
                // row read is returned.
                while (!cursor.isAfterLast()) {
                    FeatureRecord oBookmark = new FeatureRecord();
                    CameraParams oCameraParams = new CameraParams();

                    //1 ID
                    oBookmark.code = cursor.getString(0);
                    //2 NAME
                    oBookmark.name = cursor.getString(1);
                    //3 LATITUDE
                    //4 LONGITUDE
                    double latitud = cursor.getDouble(2);
                    double longitud = cursor.getDouble(3);
                    oCameraParams.target = new LatLng(latitud, longitud);
                    //5 ZOOM
                    oCameraParams.zoom = cursor.getFloat(4);
                    //6 TILT
                    oCameraParams.tilt = cursor.getFloat(5);
                    //7 BEARING
                    oCameraParams.bearing = cursor.getFloat(6);
                    //8 DATE
                    Long fecha = cursor.getLong(7);
                    oBookmark.date = new Date(fecha * 1000l);

                    oBookmark.owner = oCameraParams;

                    // Solo se devuelve un objeto leído por completo
                    oSavedStatus = oBookmark;

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            log.error("Error al consultar marcador", e);
        } finally {
            DbUtils.closeCursor(cursor);
            DbUtils.closeDatabase(db);
        }

        return oSavedStatus;
    }

    /**
     * Guarda un objeto.
     *
     * @param oBookmark el objeto a guardar.
     */
    public void save(FeatureRecord oBookmark) {

        if (oBookmark == null) {
            return;
        }
        // A bookmark without a position ends up removed and not written back.
        if (oBookmark.owner == null || oBookmark.owner.target == null) {
            remove(oBookmark);
            return;
        }

        // date must be set. It is read outside the try block, before the old row is deleted.
        // Dividing by 1000 drops the milliseconds, e.g. 1700000000123 is stored as 1700000000.
        ContentValues oValues = new ContentValues();
        oValues.put("ID", oBookmark.code);
        oValues.put("NAME", oBookmark.name);
        oValues.put("LATITUDE", oBookmark.owner.target.latitude);
        oValues.put("LONGITUDE", oBookmark.owner.target.longitude);
        oValues.put("ZOOM", oBookmark.owner.zoom);
        oValues.put("TILT", oBookmark.owner.tilt);
        oValues.put("BEARING", oBookmark.owner.bearing);
        // La fecha se guarda en segundos, como se lee en getAll y findByName
        oValues.put("DATE", oBookmark.date.getTime() / 1000L);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Se intenta eliminar el objeto por si existiera
                db.delete("bookmark", "ID = ?", new String[]{String.valueOf(oBookmark.code)});
                // A rejected insert rolls back the delete, so the previous row is kept.
                if (db.insert("bookmark", null, oValues) != -1) {
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            log.error("Error al insertar marcador", e);
        } finally {
            DbUtils.closeDatabase(db);
        }
    }
}
