/*
 * Lists the coordinate reference systems stored in the spatial_ref_sys table of utils.sqlite under
 * the data folder, opened through the shared SpatiaLite connection pool. listSrids returns
 * SridEntry objects that pair each SRID with its reference system name, ordered by SRID. If the
 * query fails, the list comes back empty or partial and the error is logged.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;

import app.srid.SridEntry;

import java.util.ArrayList;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Repositorio que abstrae las queries que devuelven la lista de SRIDs
 * desde la BBDD
 */
public final class SridListRepository {

  public static final Log LOG = LogFactory.getLog( SridListRepository.class);

  /**
   * @return lista de srid's
   */
  public static ArrayList listSrids() {
    final ArrayList resultado = new ArrayList();
    final String dbPath = FileUtils2.buildFilePath("utils.sqlite", "data");
    Database.internal_init();

    final long time = System.nanoTime();

    Stmt pstmt = null;
    try {
      ConnectionPoolManagerImpl pool = ConnectionPoolManagerImpl.getInstance();
      Database db = pool.getSpatialiteConnection(dbPath);
      // SRIDs 0 and -1 are excluded, and ORDER BY 1 sorts by the srid column.
      String query = "SELECT srid, ref_sys_name FROM spatial_ref_sys WHERE srid NOT IN (0, -1) ORDER BY 1";
      pstmt = db.prepare(query);

      while (pstmt.step()) {
        final int srid = pstmt.column_int(0);
        final String refSysName = pstmt.column_string(1);
        resultado.add(new SridEntry(srid, refSysName));
      }

    } catch (final Exception e) {
      LOG.error("Error al obtener la lista de SRIDs", e);
    } finally {
      SQLiteUtils.closeStmt(pstmt);
    }

    // The elapsed time is measured in nanoseconds and logged at error level on every call,
    // including after a failure.
    LOG.error("TIEMPO: " + (System.nanoTime() - time));
    return resultado;
  }

}
