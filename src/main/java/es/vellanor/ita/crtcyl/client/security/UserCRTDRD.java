package es.vellanor.ita.crtcyl.client.security;

import java.util.HashMap;
import java.util.Map;

import app.result.ImportState;

/**
 * Usuario autenticado con tabla: su identificador y los atributos leídos de la tabla de usuarios,
 * por nombre de campo en minúsculas.
 */
public class UserCRTDRD extends ImportState {

	private Map<String, String> attributes = new HashMap<String, String>();

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
