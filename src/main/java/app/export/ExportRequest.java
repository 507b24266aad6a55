package app.export;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Layer;

/**
 * Which features of a layer ExportInput reads for an export: the filter, whether the layer's
 * definition query applies too, and the SRID the geometries are given in.
 */
public final class ExportRequest {
    public Layer layer;
    public Filter filter;
    public int srid;
    public boolean useDefinitionQuery;
}
