/*
 * Holds one shared Commons Logging logger under the LogHolder category.
 */
package app.geom;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LogHolder {
    public static final Log LOG = LogFactory.getLog(LogHolder.class);
}
