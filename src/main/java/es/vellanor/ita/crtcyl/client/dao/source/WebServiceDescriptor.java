/*
 * Holds a WSDL location, one effective endpoint string and a separate list of URL strings,
 * alongside the inherited endpoint list.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

import java.util.ArrayList;
import java.util.List;

public class WebServiceDescriptor  extends SourceDescriptor {

    private String wsdlLocation;
    private String effectiveEndPoint;
    /**
     * Null until set, and independent of the inherited endpoint list.
     */
    private List<String> urlEndpointList;


    public WebServiceDescriptor(){
        // Null here but an empty string in the named constructor, so a null test tells the two
        // apart.
        wsdlLocation=null;
    }

    public WebServiceDescriptor(String name){
        super(name);
        wsdlLocation="";
        setEndPointList(new ArrayList<>());
    }

    public String getEffectiveEndPoint() {
        return effectiveEndPoint;
    }

    public List<String> getUrlEndpointList() {
        return urlEndpointList;
    }


    public String getWsdlLocation() {
        return wsdlLocation;
    }

    public void setEffectiveEndPoint(String effectiveEndPoint) {
        this.effectiveEndPoint = effectiveEndPoint;
    }

    /**
     * Keeps the caller's list, not a copy.
     */
    public void setUrlEndpointList(List<String> urlEndpointList) {
        this.urlEndpointList = urlEndpointList;
    }

    public void setWsdlLocation(String wsdlLocation) {
        this.wsdlLocation = wsdlLocation;
    }
}
