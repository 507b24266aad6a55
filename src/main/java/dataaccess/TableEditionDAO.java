package dataaccess;

import app.schema.ColumnDef;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.EditionDAO;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Table;

import java.util.List;

/**
 * DAO de edición de una tabla alfanumérica (TableDAOFactory, app.dao.DaoFactory): las entidades de
 * la tabla, página a página para las vistas de lista y tabla.
 */
public interface TableEditionDAO extends EditionDAO<Entity> {

    /**
     * Una página de entidades: las de clave mayor que start (la clave de la última entidad de la
     * página anterior), como mucho limit.
     */
    List<Entity> search(Table table, Filter filter, int start, int limit) throws DAOException;

    /**
     * Los campos de la tabla (nombre y tipo).
     */
    List<ColumnDef> getSqliteFields(Table table);

    /**
     * Borra todas las entidades de la tabla.
     */
    void deleteAll(Table table) throws DAOException;
}
