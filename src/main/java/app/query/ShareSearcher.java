package app.query;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.List;

/**
 * Looks up the records of a layer to share under the given share id.
 */
public interface ShareSearcher {

	/**
	 * Busca los registros de la capa para compartir.
	 */
	public abstract List search2Share(int shareId, Layer layer, Filter filter)
			throws DAOException;

}
