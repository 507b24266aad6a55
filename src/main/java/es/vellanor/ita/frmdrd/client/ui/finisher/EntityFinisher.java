package es.vellanor.ita.frmdrd.client.ui.finisher;

import es.vellanor.ita.crtcyl.core.model.Entity;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class EntityFinisher extends DialogFinisher {
    protected static final Log LOGGER = LogFactory.getLog(EntityFinisher.class);

    /**
     * Entity this finisher works on; nothing here sets it, so it starts null.
     */
    protected Entity entity;

    protected EntityFinisher() {
        super(null, null, null, null);
    }
}
