/*
 * Plain holder of a source's connection mode, transparency, image format, identify method and
 * layer id, with no logic beyond get and set.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

public class ArcGISRESTSourceDescriptor extends SourceDescriptor {

    private boolean directConnect;
    private boolean transparent;
    private String format;
    private int identifyMethod;

    /**
     * Boxed, so it stays null until set, unlike the int identifyMethod, which starts at 0.
     */
    private Integer layerId;

    /**
     * Free-form string; nothing here checks its value.
     */
    private String src_tipo;
    /**
     * Does not call setEndPointList, unlike the named constructors of other descriptors in this
     * package.
     */
    public ArcGISRESTSourceDescriptor(){

    }



    public String getFormat() {
        return format;
    }

    public int getIdentifyMethod() {
        return identifyMethod;
    }

    public Integer getLayerId() {
        return layerId;
    }

    public String getSrc_tipo() {
        return src_tipo;
    }

    public boolean isDirectConnect() {
        return directConnect;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setDirectConnect(boolean directConnect) {
        this.directConnect = directConnect;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setIdentifyMethod(int identifyMethod) {
        this.identifyMethod = identifyMethod;
    }

    public void setLayerId(Integer layerId) {
        this.layerId = layerId;
    }

    public void setSrc_tipo(String src_tipo) {
        this.src_tipo = src_tipo;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

}
