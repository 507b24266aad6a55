/*
 * Describes one bundle of a lote, as sent to and received from LoteBundleRestService. The bundle
 * points back at its LoteResource, and a LoteResource can hold bundles as its current up and down
 * bundles, so the two objects can refer to each other.
 */
package es.vellanor.ita.crtsyn.v1.resources;

import es.vellanor.ita.crtcyl.core.model.AbstractModelo;
import es.vellanor.ita.crtcyl.core.model.Modelo;

import java.util.Date;

public class LoteBundleResource extends AbstractModelo<Integer> {

    private static final long serialVersionUID = -4383703090889582485L;

    public enum BUNDLE_TYPE { UPLOAD, DOWNLOAD };

    private LoteResource lote;

    /**
     * Stored as a free string that the setter does not restrict to the BUNDLE_TYPE names, so
     * compare it with BUNDLE_TYPE.UPLOAD.name() or parse it with valueOf, which throws on unknown
     * text.
     */
    private String bundleType;

    private String usuarioCreador;

    private Date fCreacion;

    public String getBundleType() {
        return bundleType;
    }

    public LoteResource getLote() {
        return lote;
    }

    public String getUsuarioCreador() {
        return usuarioCreador;
    }

    public Date getfCreacion() {
        return fCreacion;
    }

    @Override
    public boolean igual(Modelo modelo) {
        return false;
    }

    public void setBundleType(String bundleType) {
        this.bundleType = bundleType;
    }

    public void setLote(LoteResource lote) {
        this.lote = lote;
    }

    public void setUsuarioCreador(String usuarioCreador) {
        this.usuarioCreador = usuarioCreador;
    }

    public void setfCreacion(Date fCreacion) {
        this.fCreacion = fCreacion;
    }
}
