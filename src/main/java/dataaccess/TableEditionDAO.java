package dataaccess;

/**
 * DAO de edición de una tabla alfanumérica (TableDAOFactory, app.dao.DaoFactory).
 */
public interface TableEditionDAO {
}
