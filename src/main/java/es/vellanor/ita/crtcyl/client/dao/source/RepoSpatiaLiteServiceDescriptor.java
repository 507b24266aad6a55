/*
 * SpatiaLite descriptor whose database location is built on first read when none was set. The
 * parts resourceid, srid, version, sistema and hoja are taken in that order, with null ones left
 * out. They are combined through FragmentHelpers.concatStrings with the _ separator and given the
 * .sqlite extension.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import app.dialog.FragmentHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase para acceder un repositorio de capas guardadas en SpatiaLite
 */
public class RepoSpatiaLiteServiceDescriptor extends  SpatiaLiteServiceDescriptor {

    public static final String SEPARATOR="_";
    public static final String EXTENSION=".sqlite";

    protected String resourceid;
    protected String srid;
    protected String version;
    protected String sistema;
    protected String hoja;

    @Override
    public String getDbURL() {

        // dbURL is private in SQLiteServiceDescriptor, so the stored value is read and written
        // only through the inherited getter and setter.
        String value = super.getDbURL();

        if(value==null){
            List<String> listado = new ArrayList<String>();
            if(resourceid!=null) listado.add(resourceid);
            if(srid!=null) listado.add(srid);
            if(version!=null) listado.add(version);
            if(sistema!=null) listado.add(sistema);
            if(hoja!=null) listado.add(hoja);
            String resource="";
            for(String fragment:listado){
                resource = FragmentHelpers.concatStrings(resource, fragment, SEPARATOR);
            }
            // Trims the last character, then adds .sqlite. If no part is set the text is empty,
            // and substring(0, -1) throws StringIndexOutOfBoundsException.
            value= resource.substring(0,resource.length()-1)+EXTENSION;
            // Stored so that later calls skip the derivation and ignore later part changes.
            this.setDbURL(value);

        }


        return value;
    }

    public String getResourceid() {
        return resourceid;
    }

    public String getSrid() {
        return srid;
    }

    public String getVersion() {
        return version;
    }

    public String getSistema() {
        return sistema;
    }

    public String getHoja() {
        return hoja;
    }

    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }

    public void setSrid(String srid) {
        this.srid = srid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSistema(String sistema) {
        this.sistema = sistema;
    }

    public void setHoja(String hoja) {
        this.hoja = hoja;
    }
}
