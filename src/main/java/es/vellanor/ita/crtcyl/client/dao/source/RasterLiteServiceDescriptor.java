/*
 * Describes a raster store by a database location, the names of its raster, index and metadata
 * tables, and an array of pyramid sizes. RepoRasterLiteServiceDescriptor builds the location from
 * parts when it is null.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

import java.util.ArrayList;

/**
 * Clase para acceder un repositorio de capas guardadas en RasterLite
 */
public class RasterLiteServiceDescriptor extends SourceDescriptor {

    protected String dbURL;
    protected String rastersTable;
    protected String indexTable;
    protected String metadataTable;

    /**
     * Kept by reference: setPyramidSizes and getPyramidSizes pass the same array without copying
     * it.
     */
    protected double[] pyramidSizes;


    /**
     * Starts an empty endpoint list, which the no-argument constructor below does not do.
     */
    public RasterLiteServiceDescriptor(String name) {
        super(name);
        setEndPointList(new ArrayList<>());

    }
    public RasterLiteServiceDescriptor() {

    }

    public String getDbURL() {
        return dbURL;
    }

    public String getIndexTable() {
        return indexTable;
    }

    public String getMetadataTable() {
        return metadataTable;
    }

    public double[] getPyramidSizes() {
        return pyramidSizes;
    }

    public String getRastersTable() {
        return rastersTable;
    }

    public void setDbURL(String dbURL) {
        this.dbURL = dbURL;
    }

    public void setIndexTable(String indexTable) {
        this.indexTable = indexTable;
    }

    public void setMetadataTable(String metadataTable) {
        this.metadataTable = metadataTable;
    }

    public void setPyramidSizes(double[] pyramidSizes) {
        this.pyramidSizes = pyramidSizes;
    }

    public void setRastersTable(String rastersTable) {
        this.rastersTable = rastersTable;
    }


}
