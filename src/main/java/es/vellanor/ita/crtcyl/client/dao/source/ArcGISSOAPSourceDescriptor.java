/*
 * Source descriptor that adds only a boxed layer id to the inherited settings; the id is null
 * until setLayerId is called.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

public class ArcGISSOAPSourceDescriptor extends SourceDescriptor{


    private Integer layerId;

    public ArcGISSOAPSourceDescriptor(){

    }


    public Integer getLayerId() {
        return layerId;
    }

    public void setLayerId(Integer layerId) {
        this.layerId = layerId;
    }

}
