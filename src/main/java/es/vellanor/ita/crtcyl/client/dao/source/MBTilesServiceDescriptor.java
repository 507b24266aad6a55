/*
 * Holds only a database location string; RepoMBTilesServiceDescriptor overrides getDbURL to build
 * that location from parts when none was set.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

/**
 * Clase para acceder un repositorio de capas MBTiles
 */
public class MBTilesServiceDescriptor extends SourceDescriptor {


    protected String dbURL;

    public MBTilesServiceDescriptor(){

    }

    public String getDbURL() {
        return dbURL;
    }

    public void setDbURL(String dbURL) {
        this.dbURL = dbURL;
    }

}
