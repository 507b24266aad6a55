/*
 * Base for user attribute resolvers. It holds a condition string and an Android Context that
 * subclasses read. Subclasses turn credentials into an ImportState and decide whether the
 * condition holds.
 */
package es.vellanor.ita.crtcyl.client.security.attributes;

import android.content.Context;

import app.result.ImportState;
import app.result.UserAttResolver;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;

public abstract class AbstractUserAttResolver implements UserAttResolver {

	protected String condition;
	Context ctx;
	
	@Override
	public abstract ImportState resolve(Credentials user);
	
	public abstract boolean evaluateCondition();

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
