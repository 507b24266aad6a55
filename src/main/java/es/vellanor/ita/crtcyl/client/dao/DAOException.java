package es.vellanor.ita.crtcyl.client.dao;

/**
 * El unico objeto para todas las esecpciones de acceso a los datos
 * 
 * <p>
 */

public class DAOException extends Exception {

	private static final long serialVersionUID = 905680918282181405L;

	public DAOException(String msg) {
		super(msg);		
	}

	/**
	 * Keeps the original exception as the cause, so its stack trace stays attached to the data
	 * access failure.
	 */
	public DAOException(String msg, Exception e) {
		super(msg, e);
	}
	
	public DAOException(String msg, Throwable e, String string) {
		super(msg, e);
	}
	
	public DAOException(Throwable e) {
		super(e);
	}
}
