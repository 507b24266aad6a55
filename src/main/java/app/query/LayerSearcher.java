/*
 * Searches the records of a layer type L. count returns how many records match a Filter, search
 * returns records for a filter with an offset and a limit, and one overload also takes a table
 * name. Failures surface as DAOException.
 */
package app.query;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.List;

public interface LayerSearcher<L extends Layer> {

	public abstract int count(L layer, Filter filter) throws DAOException;

	/**
	 * Busca en el DAO de la capa los registros.
	 */
	public abstract List search(L layer, Filter filter, int offset,
                                int limit) throws DAOException;

	public abstract List search(String tableName, L layer, Filter filter,
                                int offset, int limit) throws DAOException;

}
