/*
 * A serializable username and password pair with public fields and no accessors.
 */
package es.vellanor.ita.crtcyl.security.credentials;

import java.io.Serializable;

public final class Credentials implements Serializable {

    public String password;

    public String username;

}
