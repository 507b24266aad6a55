package es.vellanor.ita.crtdrd.client.dao.impl;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.FeatureDAO;
import es.vellanor.ita.crtcyl.core.model.Feature;

import java.util.List;

/**
 * DAO para una interfaz que devuelve solo información de solapes de geometrías
 * Se utiliza para determinar si una geometría se puede insertar / actualizar.
 */
public interface OverlapFeatureDAO extends FeatureDAO {



	/**
	 * Para los geometría que se le pasan devuelve una lista de las geometrías con las que la feature tiene solape
	 * @param f feature que se quiere comprobar si tiene solape
	 */
	List searchOverlaps(Feature f) throws DAOException ;

	/**
	 * Si se pasa una feature sin ID lo asigna automáticamente y la inserta. Siempre devuelve la feature con el ID que tenga 
	 * @param f feature a insertar.
	 */
	Feature insertAndReturn(Feature f) throws DAOException;
}
