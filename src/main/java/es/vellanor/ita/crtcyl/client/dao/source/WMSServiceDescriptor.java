/*
 * Stores WMS settings: request type, version, layer, styles, image format, quality, transparency
 * and coordinate system code. It differs from the descriptor of the same name that WMSTileProvider
 * uses. It has no service name, no axis-order setting and no 1.3.0 constant, and its defaults
 * differ.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

import java.util.ArrayList;

public class  WMSServiceDescriptor extends SourceDescriptor {

    public static final String WMS_1_0_0="1.0.0";
    public static final String WMS_1_1_0="1.1.0";
    public static final String WMS_1_1_1="1.1.1";

    /**
     * No default, so getRequest returns null until setRequest is called.
     */
    private String request;
    /**
     * Defaults to 1.0.0. Any string is accepted, since the setter does not check it against the
     * constants.
     */
    private String wmsVersion=WMS_1_0_0;
    private String format;
    private boolean transparent;
    private String layerName;
    private String styles;
    private String quality;
    private String EPSG="4326";


    /**
     * Leaves the endpoint list to the superclass; only the named constructor starts an empty list
     * here.
     */
    public WMSServiceDescriptor() {
        super();
    }

    public WMSServiceDescriptor(String idname) {
        super(idname);
        setEndPointList(new ArrayList<>());

    }

    public String getEPSG() {
        return EPSG;
    }

    public String getFormat() {
        return format;
    }

    public String getLayerName() {
        return layerName;
    }

    public String getQuality() {
        return quality;
    }

    public String getRequest() {
        return request;
    }

    public String getStyles() {
        return styles;
    }

    public String getWmsVersion() {
        return wmsVersion;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setEPSG(String EPSG) {
        this.EPSG = EPSG;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setStyles(String styles) {
        this.styles = styles;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }


    public void setWmsVersion(String wmsVersion) {
        this.wmsVersion = wmsVersion;
    }

}
