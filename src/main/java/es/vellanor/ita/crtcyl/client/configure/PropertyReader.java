/*
 * Declares one operation that supplies settings as a Properties object.
 */
package es.vellanor.ita.crtcyl.client.configure;

import java.util.Properties;

public interface PropertyReader {

    Properties readProperties();
}
