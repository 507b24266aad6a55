/*
 * MBTiles descriptor whose database location, when never set, is derived from up to five parts.
 * getDbURL joins the non-null parts in the fixed order resourceid, srid, version, sistema, hoja,
 * then stores the result. Later calls therefore return that stored value unchanged, even if a part
 * is set afterwards.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import app.dialog.FragmentHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase para acceder un repositorio de capas MBTiles
 */
public class RepoMBTilesServiceDescriptor extends MBTilesServiceDescriptor {


    public static final String SEPARATOR = "_";
    public static final String EXTENSION = ".mbtiles";
    protected String hoja;
    protected String resourceid;
    protected String sistema;
    protected String srid;
    protected String version;


    @Override
    public String getDbURL() {

        String value = super.getDbURL();

        // Runs only while no location is stored; a value set through setDbURL is returned as is.
        if(value==null){
            List<String> listado = new ArrayList<String>();
            if(resourceid!=null) listado.add(resourceid);
            if(srid!=null) listado.add(srid);
            if(version!=null) listado.add(version);
            if(sistema!=null) listado.add(sistema);
            if(hoja!=null) listado.add(hoja);
            String resource="";
            for(String fragment:listado){
                resource = FragmentHelpers.concatStrings(resource, fragment, RepoMBTilesServiceDescriptor.SEPARATOR);
            }
            // Drops the last character of the joined text and adds .mbtiles. If every part is
            // null, the text is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
            value= resource.substring(0,resource.length()-1)+ RepoMBTilesServiceDescriptor.EXTENSION;
            // Caches the result in the superclass field.
            this.setDbURL(value);

        }


        return value;
    }
    public String getHoja() {
        return hoja;
    }

    public String getResourceid() {
        return resourceid;
    }

    public String getSistema() {
        return sistema;
    }

    public String getSrid() {
        return srid;
    }

    public String getVersion() {
        return version;
    }

    public void setHoja(String hoja) {
        this.hoja = hoja;
    }

    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }

    public void setSistema(String sistema) {
        this.sistema = sistema;
    }

    public void setSrid(String srid) {
        this.srid = srid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
