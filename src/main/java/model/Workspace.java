package model;

/**
 * Espacio de trabajo de una configuración (WKSConfiguration).
 */
public class Workspace {
}
