package logging;

import core.BaseComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LogHolder extends BaseComponent {
  /**
   * Logger named after LogHolder, created once when the class is loaded.
   */
  public static final Log LOG = LogFactory.getLog(LogHolder.class);

  protected LogHolder() {
    super(null,null);
  }
}
