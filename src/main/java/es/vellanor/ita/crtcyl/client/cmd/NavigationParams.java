package es.vellanor.ita.crtcyl.client.cmd;

/**
 * Parametros de navegación
 *
 *
 */
public class NavigationParams {

  /**
   * Constructor por defecto.
   */
  public NavigationParams() {
  }
}
