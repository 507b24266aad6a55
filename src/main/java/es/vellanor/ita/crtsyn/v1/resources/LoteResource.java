/*
 * Describes one lote as exchanged with LoteRestService: its check-in, check-out, start, end and
 * modification dates, several user names, its state text and the bundles it currently holds. Each
 * setter stores its argument as given and each getter returns the same reference, so Date objects
 * stay shared with whoever set or read them. The task field is an Integer, the same type that
 * TaskRestService.getTask takes as its id.
 */
package es.vellanor.ita.crtsyn.v1.resources;

import es.vellanor.ita.crtcyl.core.model.AbstractModelo;
import es.vellanor.ita.crtcyl.core.model.Modelo;

import java.util.Date;

public class LoteResource extends AbstractModelo<Integer> {

    private static final long serialVersionUID = -745953918579860973L;

    private Date fechaCheckin;

    private Date fechaCheckout;

    private Date fechaModificacion;

    private String usuarioModificacion;

    private String workspace;

    private String usuarioCampo;

    /**
     * Kept as an Integer and not as a TaskResource, so no task data is nested inside a lote.
     */
    private Integer task;

    /**
     * Each current bundle is held twice, as a Long id and as a LoteBundleResource; each setter
     * changes only its own field, so a caller that replaces a bundle must also set the matching id
     * or the two fall out of step.
     */
    private Long currentUpBundleId;

    private Long currentDownBundleId;

    /**
     * The nested bundle's own lote field can point back at this object, which forms a cycle when
     * both links are set.
     */
    private LoteBundleResource currentUpBundle;

    private LoteBundleResource currentDownBundle;

    private String currentUser;

    /**
     * estado and estadoInfo are free strings that nothing here checks against a fixed set of
     * values.
     */
    private String estado;

    private String estadoInfo;

    private String observaciones;

    /**
     * fechaInicio and fechaFin are separate from the check-in and check-out dates; no code here
     * orders them or derives one from another.
     */
    private Date fechaInicio;

    private Date fechaFin;


    public LoteBundleResource getCurrentDownBundle() {
        return currentDownBundle;
    }

    public Long getCurrentDownBundleId() {
        return currentDownBundleId;
    }

    public LoteBundleResource getCurrentUpBundle() {
        return currentUpBundle;
    }

    public Long getCurrentUpBundleId() {
        return currentUpBundleId;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public String getEstado() {
        return estado;
    }

    public String getEstadoInfo() {
        return estadoInfo;
    }

    public Date getFechaCheckin() {
        return fechaCheckin;
    }

    public Date getFechaCheckout() {
        return fechaCheckout;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public Date getFechaModificacion() {
        return fechaModificacion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public Integer getTask() {
        return task;
    }

    public String getUsuarioCampo() {
        return usuarioCampo;
    }

    public String getUsuarioModificacion() {
        return usuarioModificacion;
    }

    public String getWorkspace() {
        return workspace;
    }

    @Override
    public boolean igual(Modelo modelo) {
        return false;
    }

    public void setCurrentDownBundle(LoteBundleResource currentDownBundle) {
        this.currentDownBundle = currentDownBundle;
    }

    public void setCurrentDownBundleId(Long currentDownBundleId) {
        this.currentDownBundleId = currentDownBundleId;
    }

    public void setCurrentUpBundle(LoteBundleResource currentUpBundle) {
        this.currentUpBundle = currentUpBundle;
    }

    public void setCurrentUpBundleId(Long currentUpBundleId) {
        this.currentUpBundleId = currentUpBundleId;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setEstadoInfo(String estadoInfo) {
        this.estadoInfo = estadoInfo;
    }

    public void setFechaCheckin(Date fechaCheckin) {
        this.fechaCheckin = fechaCheckin;
    }

    public void setFechaCheckout(Date fechaCheckout) {
        this.fechaCheckout = fechaCheckout;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setFechaModificacion(Date fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setTask(Integer task) {
        this.task = task;
    }

    public void setUsuarioCampo(String usuarioCampo) {
        this.usuarioCampo = usuarioCampo;
    }

    public void setUsuarioModificacion(String usuarioModificacion) {
        this.usuarioModificacion = usuarioModificacion;
    }

    public void setWorkspace(String workspace) {
        this.workspace = workspace;
    }
}
