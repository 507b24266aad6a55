/*
 * A DAOException subtype whose four constructors each pass their arguments to the matching
 * DAOException constructor, so catching DAOException also catches it.
 */
package es.vellanor.ita.crtcyl.client.dao;

public class NoDataException extends DAOException {

	private static final long serialVersionUID = 905680918282181405L;

	public NoDataException(String msg) {
		super(msg);		
	}
	
	public NoDataException(String msg, Exception e) {
		super(msg, e);
	}
	
	public NoDataException(String msg, Throwable e, String string) {
		super(msg, e, string);
	}
	
	public NoDataException(Throwable e) {
		super(e);
	}
}
