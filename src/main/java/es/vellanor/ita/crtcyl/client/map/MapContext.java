package es.vellanor.ita.crtcyl.client.map;

import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.Collection;

/**
 * Implementaciones del contexto principal de un mapa Se suele separar de la implementación
 * del mapController
 */
public interface MapContext  {

  /**
   * Libera recursos
   */
  void destroy();

  /**
   * @param layerId identificador de la capa
   * @return la capa con ese identificador o null
   */
  Layer getLayer(String layerId);

  /**
   * devuelve las capas de un mapController
   * 
   * @return lista de capas
   */
  Collection<Layer> getLayers();

  /**
   * @return the selectionManager
   */
  SelectionManager getSelectionManager();

  /**
   * @return the viewPort
   */
  ViewPort getViewPort();

}
