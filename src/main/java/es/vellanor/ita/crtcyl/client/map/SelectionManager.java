/*
 * Declares per-layer selection for a map: a JTS Quadtree per layer for spatial lookup, a list of
 * selected features, one active feature, and the ids of the selectable and active layers. Every
 * per-layer method takes the layer id as its key. SelectionManagerImpl is the implementation
 * MapController.init builds.
 */
package es.vellanor.ita.crtcyl.client.map;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.vividsolutions.jts.index.quadtree.Quadtree;

public interface SelectionManager {
	
	
	/**
	 * In SelectionManagerImpl, adding an already selected feature moves it to the end of the list,
	 * where updateActiva looks for a fallback.
	 */
	public void addFeature2Selection(Feature feature,String idCapa);
	public void addFeatures2Selection(List<Feature> featureList,String idCapa);

	public void addFeatures2quadtree(List<Feature> featureList,String idCapa);

	public void addfeature (List<Feature> seleccionados,Feature featureAux);
	
	public void cancelSelection(String idCapa);

	/**
	 * Limpia el quadtree
	 * 
	 * @param layerId
	 */
	public void cleanQuadtree(String layerId);
	/**
	 * Libera recursos del gestor de selección
	 */
	public void destroy();
	
	/**
	 * Obtiene los elementos de una capa que intersecan con un punto
	 * @param p
	 * @param idCapa
	 * @return
	 */
	public Collection<Feature> get(final Point p, final String idCapa);
	public Feature getActiveFeature(final String idCapa);
	
	/**
	 * obtiene la capa activa
	 * @return
	 */
	public String getActiveLayer();
	
	/**
	 * Both lookups query by envelope and then test exact intersection; only obtenerfeatures drops
	 * repeated ids.
	 */
	public List<Feature> getFeatureInSelection(Geometry geometriaPoly, String idCapa);
	
	public Collection<Feature> getPosiblesItems(final String idCapa);
	
	public Quadtree getQuadtree(String layerId);
	
	public String getSelectableLayer();
	
	public List<Feature> getSelectedFeaturesLayer(String idCapa);
	public List<Feature> obtenerfeatures(final Envelope env, final String idCapa);
	

	
	public void removeFeature2Selection(Feature feature, String idCapa);
	public void removeFeatures2Selection(List<Feature> selectFeatureslyr, String idCapa);
	
	public void renderiza(ArrayList<Layer> laux);
	
	public void selectFeature(Feature sel, String idCapa);
	
	public void setActiveFeature(Feature ftrAux,String idCapa);
	public void setActiveLayer(String idCapaSeleccion);
	public void setSelectableLayer(final String layerId);
	public void unselectItems(Feature seleccionadoaux,String idCapa);
	public void updateActiva(String idCapa);
	/**
	 * Actualiza un quadtree con las geometrías de una capa
	 * 
	 * @param layerId
	 */
	public void updateQuadtree(String layerId);
	/**
	 * updateQuadtree calls this, and it ends in updateActiva, so reindexing a layer also refreshes
	 * its selection and active feature.
	 */
	public void updateSeleccion(String idCapa);
	

}
