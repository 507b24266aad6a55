/*
 * Holds the settings WMSTileProvider.getURL reads for each WMS tile request. Defaults give a
 * GetMap request for service WMS at version 1.3.0 in code 4326 with axes not swapped. Layer name
 * and format start null, and if left unset they appear as the text null in the URL.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

import java.util.ArrayList;

public class  WMSServiceDescriptor extends SourceDescriptor {

    public static final String WMS_1_3_0="1.3.0";
    public static final String WMS_1_0_0="1.0.0";
    public static final String WMS_1_1_0="1.1.0";
    public static final String WMS_1_1_1="1.1.1";

    private String request= "GetMap";
    /**
     * The provider writes crs= only for exactly 1.3.0 and srs= for anything else, and it sends
     * 1.1.x as 1.1.1.
     */
    private String wmsVersion= WMS_1_3_0;
    private String format;
    private boolean transparent;
    private String layerName;
    private String styles;
    /**
     * The provider replaces this with 50 when it was built faded.
     */
    private String quality;
    /**
     * Holds the code digits only; the provider adds the EPSG: prefix.
     */
    private String EPSG="4326";
    /**
     * Only Y, in any letter case and with version 1.3.0, makes the provider swap the bounding box
     * axes.
     */
    private String invertAxisOrientation = "N";
    private String service = "WMS";

    public WMSServiceDescriptor(){

    }

    /**
     * Starts an empty endpoint list; the no-argument constructor does not set the list here.
     */
    public WMSServiceDescriptor(String name){
        super(name);
        setEndPointList(new ArrayList<>());
    }

    public String getEPSG() {
        return EPSG;
    }

    public String getFormat() {
        return format;
    }

    public String getInvertAxisOrientation() {
        return invertAxisOrientation;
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

    public String getService() {
        return service;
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

    public void setInvertAxisOrientation(String invertAxisOrientation) {
        this.invertAxisOrientation = invertAxisOrientation;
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

    public void setService(String service) {
        this.service = service;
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
