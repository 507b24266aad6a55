package app.cereal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Owner of the point-data creation run by ModeTask mode 23 (CreatePointDataExecutor).
 */
public final class CreatePointDataController {

    public static final Log log = LogFactory.getLog(CreatePointDataController.class);
}
