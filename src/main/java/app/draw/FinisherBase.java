package app.draw;

import es.vellanor.ita.frmdrd.client.ui.finisher.DialogFinisher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FinisherBase extends DialogFinisher
{

  public static final Log LOG = LogFactory.getLog(FinisherBase.class);

  protected FinisherBase()
  {
    // All four superclass constructor arguments are null.
    super(null, null, null, null);
  }

}
