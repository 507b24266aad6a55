/*
 * Describes a tile source by a base address, an image file extension and a row-inversion flag,
 * with no logic beyond get and set.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

/**
 * Clase para acceder un repositorio de capas TMS
 */
public class TMSServiceDescriptor extends SourceDescriptor {

    protected String baseURI;
    protected String imageExtension;
    /**
     * Starts true, so new descriptors, Google Maps ones included, report inverted rows until
     * setInvertY(false) is called.
     */
    protected boolean invertY=true;

    public String getBaseURI() {
        return baseURI;
    }


    public String getImageExtension() {
        return imageExtension;
    }

    public boolean isInvertY() {        return invertY;    }

    public void setBaseURI(String baseURI) {
        this.baseURI = baseURI;
    }

    public void setImageExtension(String imageExtension) {
        this.imageExtension = imageExtension;
    }

    public void setInvertY(boolean invertY) {
        this.invertY = invertY;
    }
}
