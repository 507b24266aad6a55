/*
 * Resolves credentials into an ImportState that carries only the username as its id, with no
 * attributes, and treats any condition as met.
 */
package es.vellanor.ita.crtcyl.client.security.attributes;

import app.result.ImportState;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;

public class BasicUserAttResolver extends AbstractUserAttResolver {

	@Override
	public ImportState resolve(Credentials c) {
		ImportState state = new ImportState();
		state.setId(c.username);
		// no tiene datos añadidos
		return state;
	}

	@Override
	public boolean evaluateCondition() {
		return true;
	}

	
}
