/*
 * Inherits every TMS setting unchanged, including invertY starting true.
 */
package es.vellanor.ita.crtcyl.client.dao.source;

public class GoogleMapsTilesServiceDescriptor extends TMSServiceDescriptor {

}
