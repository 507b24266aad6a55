package dataaccess;

import es.vellanor.ita.crtcyl.core.model.Table;

/**
 * DAO de una capa raster que puede comprobar el acceso a sus bases de datos.
 */
public interface PhotoQueryDAO {

    boolean isConnected(Table table);
}
