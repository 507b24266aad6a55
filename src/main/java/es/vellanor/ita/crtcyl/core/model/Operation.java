/*
 * Empty class with no fields or behaviour; instances carry only their identity.
 */
package es.vellanor.ita.crtcyl.core.model;

public class Operation {

}
