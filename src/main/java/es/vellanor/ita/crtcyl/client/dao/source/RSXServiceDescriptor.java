/*
 * Source descriptor carrying a dpi value, an image format, an array of layer names and a
 * transparency flag. Its only constructor takes a name and starts an empty endpoint list.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

import java.util.ArrayList;

public class RSXServiceDescriptor extends SourceDescriptor {



    private int dpi;
    private String format;
    private String[] layers;
    private boolean transparent;

    public RSXServiceDescriptor(String name){
        super(name);
        setEndPointList(new ArrayList<>());
    }

    public int getDpi() {
        return dpi;
    }

    public String getFormat() {
        return format;
    }

    public String[] getLayers() {
        return layers;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getLayers.
     */
    public void setLayers(String[] layers) {
        this.layers = layers;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

}
