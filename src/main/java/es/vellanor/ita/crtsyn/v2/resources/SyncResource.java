/*
 * Records one synchronization run: its start and end dates, its user, its state text, its messages
 * and its resource names. Unlike the other resources it extends no model base class, and its state
 * is a plain string and not a SyncStateEnum.
 */
package es.vellanor.ita.crtsyn.v2.resources;

import es.vellanor.ita.crtcyl.core.model.Modelo;

import java.util.Date;
import java.util.List;

public class SyncResource {

    private Date fechaInicio;

    private Date fechaFin;

    private String usuario;

    private String state;

    /**
     * The lists are stored and returned by reference, so a caller that adds to the list from
     * getMessages or getResources changes this object.
     */
    private List<SyncMessage> messages;

    private List<String> resources;

    public Date getFechaFin() {
        return fechaFin;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public List<SyncMessage> getMessages() {
        return messages;
    }

    public List<String> getResources() {
        return resources;
    }

    public String getState() {
        return state;
    }

    public String getUsuario() {
        return usuario;
    }

    public boolean igual(Modelo<Integer> modelo) {
        return true;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setMessages(List<SyncMessage> messages) {
        this.messages = messages;
    }

    public void setResources(List<String> resources) {
        this.resources = resources;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
