package es.vellanor.ita.crtcyl.client.dao.exception;

/**
 * ImageTooLargeException: handles Image non-optimal resolution exception
 * 
 * <p>
 */
public class ImageTooLargeException extends Exception {

	/** declare default serial version UID */
	private static final long serialVersionUID = -4739684279490816448L;

}
