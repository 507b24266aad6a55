/*
 * Holds the data of a task in a mutable bean that TaskRestService.getTask returns, so its fields
 * are filled from the response body and not by code here. Every field starts null and each setter
 * stores its argument unchecked, so a reply that lacks a field leaves it null. The Integer type
 * argument of AbstractModelo matches the Integer id that getTask puts in the URL.
 */
package es.vellanor.ita.crtsyn.core.resources;

import es.vellanor.ita.crtcyl.core.model.AbstractModelo;
import es.vellanor.ita.crtcyl.core.model.Modelo;

import java.util.Date;

public class TaskResource extends AbstractModelo<Integer> {

    private static final long serialVersionUID = 1552467548664363534L;

    private String aplicacion;

    private Long proceso;

    private String ticket;

    private String usuario;

    /**
     * Kept as a free string; nothing here ties cEstado to dEstado or checks either value.
     */
    private String cEstado;

    private String dClass;

    private String dEstado;

    /**
     * Both dates are stored and returned as the same mutable Date object, and nothing here checks
     * that fFin is not before fInicio.
     */
    private Date fFin;

    private Date fInicio;

    public String getAplicacion() {
        return aplicacion;
    }

    public Long getProceso() {
        return proceso;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getcEstado() {
        return cEstado;
    }

    public String getdClass() {
        return dClass;
    }

    public String getdEstado() {
        return dEstado;
    }

    public Date getfFin() {
        return fFin;
    }

    public Date getfInicio() {
        return fInicio;
    }

    @Override
    public boolean igual(Modelo modelo) {
        return false;
    }

    public void setAplicacion(String aplicacion) {
        this.aplicacion = aplicacion;
    }

    public void setProceso(Long proceso) {
        this.proceso = proceso;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setcEstado(String cEstado) {
        this.cEstado = cEstado;
    }

    public void setdClass(String dClass) {
        this.dClass = dClass;
    }

    public void setdEstado(String dEstado) {
        this.dEstado = dEstado;
    }

    public void setfFin(Date fFin) {
        this.fFin = fFin;
    }

    public void setfInicio(Date fInicio) {
        this.fInicio = fInicio;
    }
}
