/*
 * Runs LineImportTask on in-memory lines, header first, against a caminos line layer in a
 * SpatiaLite file under a temporary app root. importLines builds the ImportInput from the layer
 * and the lines and returns the task's ImportResult, whose successes and errors the tests count.
 * The table is then read back through the pooled connection. tearDown drops pooled connections and
 * the DAO factory, so each test's file is opened fresh.
 */
package app.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import jsqlite.Database;
import jsqlite.Stmt;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dao.CrtDaoFactory;
import app.listeners.AppConstants;
import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectFiles;

/**
 * The CSV import job of a SpatiaLite layer: the lines of a ';' file with a header, read as
 * CsvImportDialogListener does, are imported by LineImportTask into the layer's table; lines that
 * the layer can't hold are reported with their error.
 */
@RunWith(RobolectricTestRunner.class)
public class LineImportTaskTest {

    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private Context context;
    private String dbPath;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConstants.setRootPath(storage.getRoot().getAbsolutePath());
        File file = new File(FileUtils2.buildFilePath("caminos.sqlite", "data"));
        dbPath = file.getPath();
        // The table takes MULTILINESTRING geometries and two text columns, nombre and firme.
        MapScreen.spatialite(file, ProjectFiles.table("caminos", "MULTILINESTRING", "nombre TEXT, firme TEXT"));
    }

    @After
    public void tearDown() {
        ConnectionPoolManagerImpl.getInstance().resetConnections();
        CrtDaoFactory.getInstance(context).destroy();
    }

    @Test
    public void linesOfTheFileBecomeRowsOfTheLayer() throws Exception {
        // The header fixes the column order. The first geometry is quoted as a whole and the
        // second is a plain LINESTRING; both are imported, while the POINT line is reported as an
        // error.
        ImportResult result = importLines(
                "nombre;firme;geometry",
                "Cañada;tierra;\"MULTILINESTRING ((400000 4500000, 400100 4500100))\"",
                "Vereda;grava;LINESTRING (400200 4500000, 400300 4500000)",
                "Pozo;agua;POINT (400000 4500000)");

        assertEquals(2, result.successes.size());
        assertEquals(1, result.errors.size());
        // The error entry begins with the offending line as it was read.
        assertTrue((String) result.errors.get(0), ((String) result.errors.get(0)).startsWith("Pozo;agua;POINT"));

        Database db = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbPath);
        // Rows come back in key order. Cañada runs from (400000, 4500000) to (400100, 4500100), so
        // its length is √(100² + 100²) ≈ 141.42, and round gives 141.
        Stmt st = db.prepare("SELECT nombre, firme, round(ST_Length(Geometry)) FROM caminos ORDER BY PK_UID");
        assertTrue(st.step());
        assertEquals("Cañada", st.column_string(0));
        assertEquals("tierra", st.column_string(1));
        assertEquals(141.0, st.column_double(2), 0.0);
        assertTrue(st.step());
        assertEquals("Vereda", st.column_string(0));
        // Vereda runs 100 m due east.
        assertEquals(100.0, st.column_double(2), 0.0);
        assertTrue(!st.step());
        st.close();
    }

    @Test
    public void aLineWhoseLastValueIsEmptyIsImported() throws Exception {
        // Here geometry comes first and the trailing firme value is empty, yet the line still
        // becomes one row.
        ImportResult result = importLines(
                "geometry;nombre;firme",
                "LINESTRING (400200 4500000, 400300 4500000);Senda;");

        assertEquals(1, result.successes.size());
        assertEquals(0, result.errors.size());
        Database db = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbPath);
        Stmt st = db.prepare("SELECT nombre FROM caminos");
        assertTrue(st.step());
        assertEquals("Senda", st.column_string(0));
        st.close();
    }

    /** The import task run on these lines of a file, header first, into the layer "caminos". */
    private ImportResult importLines(String... lines) throws Exception {
        ImportInput input = new ImportInput();
        // The layer definition points at caminos.sqlite, the file setUp created.
        input.table = ProjectFiles.spatiaLiteLayer("caminos", 20, "caminos.sqlite");
        input.items = Arrays.asList(lines);
        LineImportTask task = new LineImportTask(context);
        task.input = input;
        return (ImportResult) task.run();
    }
}
