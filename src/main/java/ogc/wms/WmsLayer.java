/*
 * Holds the settings of one WMS map layer as strings, with service fixed to "WMS" and request to
 * "GetMap". Instances can be serialized, and clone makes a field-by-field copy. Because every
 * field is a String, reassigning a field on the copy leaves the original unchanged.
 */
package ogc.wms;

import java.io.Serializable;

public final class WmsLayer implements Serializable, Cloneable {

    public String group;
    public String type;
    public String urlMapService;
    public String service = "WMS";
    public String request = "GetMap";
    public String layerWMS;
    public String name;
    public String description;
    public String versionWMS;
    public String srid;
    public String imageType;
    /**
     * Range bounds are kept as text; no numeric check is made on them here.
     */
    public String rangeMin;
    public String rangeMax;
    /**
     * Stays "N" only when the no-argument constructor is used.
     */
    public String invertAxisOrientation = "N";

    /**
     * Leaves every field null except service, request and invertAxisOrientation, which keep their
     * initializer values.
     */
    public WmsLayer() {
    }

    public WmsLayer(String group, String type,
                    String urlMapService, String layerWMS,
                    String name, String description, String versionWMS,
                    String srid, String imageType,
                    String rangeMin, String rangeMax,
                    String invertAxisOrientation) {
        this.group = group;
        this.type = type;
        this.urlMapService = urlMapService;
        // service and request are set to their fixed values, not taken from arguments.
        this.service = "WMS";
        this.request = "GetMap";
        this.layerWMS = layerWMS;
        this.name = name;
        this.description = description;
        this.versionWMS = versionWMS;
        this.srid = srid;
        this.imageType = imageType;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        // Unlike the field initializer, a null argument here leaves invertAxisOrientation null.
        this.invertAxisOrientation = invertAxisOrientation;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies the field references, giving a shallow copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            com.vividsolutions.jts.util.Assert.shouldNeverReachHere("this shouldn't happen because this class is Cloneable");
            throw null;
        }
    }

    @Override
    public String toString() {
        // rangeMin, rangeMax and invertAxisOrientation are printed without quotes, unlike the
        // other fields.
        return "WMSLayer{" +
                "group='" + group + '\'' +
                ", type='" + type + '\'' +
                ", urlMapService='" + urlMapService + '\'' +
                ", service='" + service + '\'' +
                ", request'" + request + '\'' +
                ", layerWMS='" + layerWMS + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", versionWMS='" + versionWMS + '\'' +
                ", srid='" + srid + '\'' +
                ", imageType='" + imageType + '\'' +
                ", rangeMin=" + rangeMin +
                ", rangeMax=" + rangeMax +
                ", invertAxisOrientation=" + invertAxisOrientation +
                '}';
    }
}
