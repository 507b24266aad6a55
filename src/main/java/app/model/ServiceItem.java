package app.model;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

/**
 * A stock layer of the asset stocklayers.json, as offered by StockLayerDialog.
 */
public final class ServiceItem {
    public String id;
    public String type;
    public String name;
    public String description;
    public String rangeMin;
    public String rangeMax;
    public String labelRangeMin;
    public String labelRangeMax;
    public String url;
    public String geometryType;
    public String symbology;
    public SourceDescriptor source;

    /**
     * The spinner of the dialog lists the layers by name.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
