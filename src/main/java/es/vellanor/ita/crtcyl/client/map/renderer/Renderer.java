package es.vellanor.ita.crtcyl.client.map.renderer;

import es.vellanor.ita.crtcyl.client.map.style.SymbologyRuleVisitor;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Shape2D;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

import java.util.List;

/**
 * T is the image type returned by getFinalImage. Layers, labels and sketch each have their own
 * reset and render calls.
 */
public interface Renderer<T> {
	
	/**
	 * Establece el controlador de la simbologia, encargado de decidir
	 * la simbologia para cada elemento
	 * @param symbologyRuler
	 */
	void setSymbologyRuler(SymbologyRuleVisitor symbologyRuler);


	/**
	 * obtiene la imagen resultado con tama&ntilde;o
	 * @param ancho
	 * @param alto
	 * @return imagen resultado
	 */
	T getFinalImage(int ancho, int alto);

	public void moveImage(int x, int y);

	void updateLayers();

	void resetLayers();
	void resetLabels();
	void resetSketch();

	void renderLayers(List<Layer> layers);
	void renderSketch();
	void drawShapeXOR(Shape2D[] child);

	void renderLabelsLayers(List<VectorialLayer> labels);

	void render(List lista, int opcion);


	
	
	
}
