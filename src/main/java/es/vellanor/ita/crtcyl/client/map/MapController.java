package es.vellanor.ita.crtcyl.client.map;

import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Se implementan los metodos definidos sus interfaces. Encabezamiento del mapa
 */
public class MapController implements MapContext {

  private static final long serialVersionUID = -4266418931819034479L;

  /**
   * Logging
   */
  private final static Log LOGGER = LogFactory.getLog(MapController.class);

  /**
   * Sorts layers by ascending zOrder. It compares the values instead of subtracting them, so
   * extreme values cannot overflow. Layers with equal zOrder keep their input order because
   * Collections.sort is stable.
   */
  public static final Comparator ordenaZOrder = new Comparator() {
    @Override
    public int compare(Object obj1, Object obj2) {
      int numCapa1 = ((Layer) obj1).getZOrder();
      int numCapa2 = ((Layer) obj2).getZOrder();
      if (numCapa1 < numCapa2) {
        return -1;
      } else if (numCapa1 > numCapa2) {
        return 1;
      }
      return 0;
    }
  };

  private SelectionManager selectionManager;
  /**
   * Acceso a capas
   */
  private List<Layer> capas = null;

  /**
   * Gestiona las resoluciones posibles
   */
  private ViewPort viewPort = null;


  /**
   * @return las capas del mapa
   */
  public List<Layer> getLayers() {
    return capas;
  }
  
  /**
   * Appends without re-sorting, and capas must already be set.
   */
  public void addLayer(Layer lyr) {
    capas.add(lyr);
  }

  @Override
  public void destroy() {
    // Each reference is cleared after destroy, so a second call does nothing.
    if (viewPort != null) {
      viewPort.destroy();
      viewPort = null;
    }

    if (selectionManager != null) {
      selectionManager.destroy();
      selectionManager = null;
    }
  }


  @Override
  public Layer getLayer(String layerId) {
    // The match ignores case and returns the first hit. A null layerId matches nothing.
    for (Layer c : capas) {
      if (c.getId().equalsIgnoreCase(layerId)) {
        return c;
      }
    }

    return null;
  }

  public MapContext getMapContext() {
    return this;
  }

  /**
   * @return the selectionManager
   */
  public SelectionManager getSelectionManager() {
    return selectionManager;
  }

  public ViewPort getViewPort() {
    return viewPort;
  }

  /**
   * @param capas capas iniciales del mapa
   */
  public void inicializaCapas(List<Layer> capas) {
    setLayers(capas);
  }

  /**
   * @param mapGContext contexto gráfico del mapa
   */
  public void init(MapGraphicContext mapGContext) {

    // Layers must be set before this, because SelectionManagerImpl reads getLayers() while it is
    // being built.
    LOGGER.info("Inicialización de MapController");
    // Asociación con la capa gráfica
    viewPort = new ViewPortImpl(mapGContext);
    // Gestión de selección en mapa
    selectionManager = new SelectionManagerImpl(mapGContext, this);
  }

  /**
   * @param capas the capas to set
   */
  public void setLayers(List<Layer> capas) {
    // las capas se ordenan en base al zorder
    Collections.sort(capas, ordenaZOrder);
    // Sorts and keeps the caller's own list, so the caller sees the new order and any later
    // changes.
    this.capas = capas;
  }

}
