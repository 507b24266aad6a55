package logging;

import core.BaseComponent;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;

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

  /**
   * Proxy of the REST services of the sync server at endpoint, authenticated with credentials.
   */
  public LogHolder(String endpoint, Credentials credentials) {
    super(endpoint, credentials);
  }
}
