/*
 * Source descriptor naming a database location and one data table; SpatiaLiteServiceDescriptor
 * adds an index table on top.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

import java.util.ArrayList;

/**
 * Clase para acceder un repositorio de datos guardados en SQLite
 */
public class SQLiteServiceDescriptor extends SourceDescriptor {

    /**
     * Private, so subclasses reach it only through getDbURL and setDbURL.
     */
    private String dbURL;
    private String dataTable;


    /**
     * Starts an empty endpoint list; the no-argument constructor does not.
     */
    public SQLiteServiceDescriptor(String name) {
        super(name);
        setEndPointList(new ArrayList<>());

    }

    public SQLiteServiceDescriptor() {

    }

    public String getDataTable() {
        return dataTable;
    }

    public String getDbURL() {
        return dbURL;
    }

    public void setDataTable(String dataTable) {
        this.dataTable = dataTable;
    }

    public void setDbURL(String dbURL) {
        this.dbURL = dbURL;
    }



}
