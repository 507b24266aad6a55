package es.vellanor.ita.crtcyl.client.map.action;

import es.vellanor.ita.crtcyl.client.dao.DAOException;

/**
 * A map gesture. gestureFinished may throw DAOException, and gestureFinally comes with and without
 * a cancel flag.
 */
public interface Action {
	
	
	/**
	 * Ha terminado el gesto
	 * @throws DAOException 
	 */
	boolean gestureFinished() throws DAOException;
	
	/**
	 * Se esta pulsando
	 */
	boolean isClickEvent();	
	
	/**
	 * Es un evento que no requiere capa en el mapa
	 */
	boolean isMapEvent();
	
	/**
	 * Finaliza el gesto
	 * @param cancel
	 */
	void gestureFinally(boolean cancel);
	
	/**
	 * Finaliza el gesto
	 */
	void gestureFinally();
	void stopAction();
	

	

}
