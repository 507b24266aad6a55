package es.vellanor.ita.crtcyl.client.map;

import es.vellanor.ita.crtcyl.client.map.renderer.Renderer;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;

/**
 * Implementación de un contexto gráfico independiente del componente de render
 * Habrá una implementación por cada tipo de componente gráfico
 * si el componente ofrece más de una capa gráfica, el envolvente gráfico se utilizará
 * para ubicar y definir la geometria de referencia a la que corresponden los píxeles de la imagen
 * generada (bien en un renderizado pixel a pixel o en un repaint)
 */
public interface MapGraphicContext<T,U> {
  
  /**
   * U is the container type returned by the four getContenedorGrafico methods. T is the type
   * handled by the Renderer returned from getRenderer.
   */
  public U getContenedorGraficoPanel() ;
  
  public U getContenedorGraficoLayers();
  
  public U getContenedorGraficoSketch();
  
  public U getContenedorGraficoLabel();

  public void destroy() ;

  public boolean isLabelsOn() ;

  public void refresh() ;

  /**
   * Cambia la visibilidad de las etiquetas
   * @param on
   */
  public void setLabelVisible(boolean on) ;
  
  /**
   * Devuelve la altura en pixeles del mapa de la vista asociada
   * al contexto gráfico
   * @return
   */
  public int getMapHeight(); 
  
  /**
   * Devuelve la anchura en pixeles del mapa de la vista asociada
   * al contexto gráfico
   * @return
   */
  public int getMapWidth();
  
  /**
   * Obtener renderizador.
   * @return
   */
  public Renderer<T> getRenderer();
  
  /**
   * Obtener SketchManager.
   * @return
   */
  public SketchManager getSketchManager();
  
}
