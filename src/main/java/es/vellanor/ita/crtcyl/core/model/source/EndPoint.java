package es.vellanor.ita.crtcyl.core.model.source;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A endpoint
 **/
public class EndPoint {

	// el host
	private String host;

	// Si está activo o no
	private boolean activo = true;

	// el layerID en caso de ser un WMS
	private String layerID;

	// la URL
	private String URL;

	/**
	 * Returns the string exactly as passed to setURL, not a normalised form.
	 */
	public String getURL() {
		return URL;
	}

	// EL contenido del path
	private String path;

	// el puerto
	private int port;

	// el peso
	private int weight;

	/**
	 * host, path and URL stay null and port 0 until setURL is called.
	 */
	public EndPoint() {

	}

	public EndPoint(String url) {
		setURL(url);

	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the layerID
	 */
	public String getLayerID() {
		return layerID;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * @return the activo
	 */
	public boolean isActivo() {
		return activo;
	}

	/**
	 * @param activo
	 *            the activo to set
	 */
	public void setActivo(boolean activo) {
		this.activo = activo;
	}

	/**
	 * @param layerID
	 *            the layerID to set
	 */
	public void setLayerID(String layerID) {
		this.layerID = layerID;
	}

	/**
	 * The raw string is stored before parsing. If parsing fails, URL keeps the rejected string
	 * while host, path and port keep their earlier values.
	 */
	public void setURL(String url) {
		this.URL = url;
		URL urlVal;
		try {
			urlVal = new URL(url);
			this.host = urlVal.getHost();
			this.path = urlVal.getPath();
			this.port = urlVal.getPort();
			
			if (port==-1)
				port = urlVal.getDefaultPort() != -1 ? urlVal.getDefaultPort() : 80;

		} catch (MalformedURLException e) {
			// Rethrown unchecked, so callers of setURL and of the String constructor need no
			// checked exception.
			throw new IllegalArgumentException("No se pudo crear la URL a partir de la cadena ".intern() + url);

		}
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	@Override
	public String toString(){
		// Null for an endpoint built without a URL.
		return URL;
	}
}
