package dao;

import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

/**
 * DAO de una capa vectorial que puede comprobar el acceso a sus datos (CheckConnectionTask).
 */
public interface PhotoQueryDAO {

    boolean isConnected(VectorialLayer layer);
}
