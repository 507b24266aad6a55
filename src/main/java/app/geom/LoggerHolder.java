/*
 * Holds a shared commons-logging logger and nothing else.
 */
package app.geom;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LoggerHolder {
	public static final Log log = LogFactory.getLog(LoggerHolder.class);
}
