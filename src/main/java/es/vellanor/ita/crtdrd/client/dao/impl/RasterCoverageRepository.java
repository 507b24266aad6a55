package es.vellanor.ita.crtdrd.client.dao.impl;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;

import db.spatial.meta.NamedCode;

import java.util.ArrayList;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Repositorio que encapsula el acceso a las tablas de raster_coverages
 * para obtener la lista de elementos de la consulta
 */
public final class RasterCoverageRepository {

  public static final Log LOG = LogFactory.getLog(RasterCoverageRepository.class);

  /**
   * Lista de campos ráster de la tabla raster_coverages del datasource indicado
   * 
   * @param dbPath base de datos
   * @return ArrayList con la lista de coberturas ráster
   */
  public static ArrayList loadRasterCoverages(final String dbPath) {
    final ArrayList result = new ArrayList();
    // A null path gives an empty list without opening any connection.
    if (dbPath == null) {
      return result;
    }

    Database.internal_init();
    Stmt pStmt = null;
    try {

      // No ORDER BY, so entries come in whatever order SQLite returns them.
      final String sobj = " select coverage_name, srid  from raster_coverages ";

      ConnectionPoolManagerImpl pool = ConnectionPoolManagerImpl.getInstance();
      Database db = pool.getSpatialiteConnection(dbPath);
      pStmt = db.prepare(sobj);

      while (pStmt.step()) {
        final NamedCode nc = new NamedCode();

        nc.text = pStmt.column_string(0);
        nc.code = pStmt.column_int(1);
        result.add(nc);
      }
    } catch (jsqlite.Exception ex) {
      LOG.warn("No se han podido leer los datos de " + dbPath, ex);
    } finally {
      SQLiteUtils.closeStmt(pStmt);
    }

    return result;
  }
  
  

  
  
  
}
