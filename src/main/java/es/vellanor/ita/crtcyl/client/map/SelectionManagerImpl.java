/*
 * Keeps per-layer selection state: a Quadtree of feature envelopes, a selected list and one active
 * feature, all keyed by layer id and created in the constructor from the MapContext's layers.
 * Lookups query the quadtree by envelope, then keep features whose geometry really intersects.
 * updateQuadtree rebuilds a layer's index, and updateSeleccion swaps selected objects for the new
 * instances with the same id before updateActiva picks the active one.
 */
package es.vellanor.ita.crtcyl.client.map;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.GeometryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.vividsolutions.jts.index.quadtree.Quadtree;

public class SelectionManagerImpl implements SelectionManager {
	/**
	 * Logging
	 */
	protected final static Log LOGGER = LogFactory
			.getLog(SelectionManagerImpl.class);

	/**
	 * quadtrees por capa
	 */
	private Map<String, Quadtree> quadtrees = null;

	/**
	 * Lists exist only for layers whose getLayerType() is 1 at construction; selection methods on
	 * any other id get null here and throw.
	 */
	private Map<String, List<Feature>> selectedFeatures=null;
	private Map<String, Feature> activeFeatures=null;
	
	
	/**
	 * Both ids stay empty strings until set.
	 */
	private String idCapaSeleccion="";
	private String idCapaActiva="";
	
	// contexto del mapa
	private MapContext mapContext;
	// capas gráficas
	private MapGraphicContext mapgContext;
	
	

	/**
	 * Obtener todos los elementos candidatos de seleccion para una capa
	 */
	@Override
	public Collection<Feature> getPosiblesItems(String idCapa) {
		 // The id needs a quadtree from init or cleanQuadtree, else qt is null. A new ArrayList is
		 // returned each call, so callers may change it without touching the index.
		 Quadtree qt = quadtrees.get(idCapa);
		 List<Feature> items = new ArrayList<Feature>();
		 // recoge todos los elementos almacenados en el quadtree
		 items.addAll(qt.queryAll());
		return items;
	}

	@Override
	public Quadtree getQuadtree(String layerId) {
		return quadtrees.get(layerId);
	}
	
	
	public SelectionManagerImpl(MapGraphicContext mapgContext, MapContext mapContext) {

		this.mapContext = mapContext;
		this.mapgContext = mapgContext;
		init();

	}

	private void init() {
		// ------------- quadtrees y elementos seleccionados (por capa) ---
		quadtrees = new HashMap<String, Quadtree> ();
		selectedFeatures = new HashMap<String, List<Feature>>();
		activeFeatures = new HashMap<String, Feature>();
		
		// getLayers() is read only here and must be non-null; layers added later get no entries,
		// and cleanQuadtree can add only a quadtree.
		for (Layer lyr : mapContext.getLayers()) {
			if (1 == lyr.getLayerType()) {
				selectedFeatures.put(lyr.getId(),new ArrayList<Feature>());
			}
			activeFeatures.put(lyr.getId(),null);
			quadtrees.put(lyr.getId(), new Quadtree());
		}
	}


	@Override
	public void addFeature2Selection(Feature feature,String idCapa) {
		// Removing first keeps one copy per equals() and moves the feature to the end, where
		// updateActiva seeks its fallback.
		selectedFeatures.get(idCapa).remove(feature);
		selectedFeatures.get(idCapa).add(feature);
	}



	@Override
	public void addFeatures2Selection(List<Feature> featureList,
			String idCapa) {
		List<Feature> selectedFeatureLayer=selectedFeatures.get(idCapa);
		for (int i = 0; i < featureList.size(); i++) {
			Feature feature = featureList.get(i);
			selectedFeatureLayer.remove(feature);
			selectedFeatureLayer.add(feature);
		}
	}

	@Override
	public void addFeatures2quadtree(List<Feature> featureList,
			String idCapa) {
		for (int i = 0; i < featureList.size(); i++) {
			// Features with null geometry are skipped and never come back from a query; the index
			// key is the envelope.
			if (featureList.get(i).getGeometry() != null) {

				quadtrees.get(idCapa).insert(
						featureList.get(i).getGeometry()
								.getEnvelopeInternal(), featureList.get(i));

			} 
		}
	}

	// caso en el que una geometría se encuentre en un nodo y en alguna de sus
	// hojas se replicaría el envolvente y se asociaria a dos Features
	// diferentes
	@Override
	public void addfeature(List<Feature> featureList, Feature feature) {
		boolean existe = false;
		for (int i = 0; i < featureList.size(); i++) {
			// Matching is by id, not identity, over the whole list.
			if (feature.getId().equals(featureList.get(i).getId())) {
				existe = true;
			}
		}
		if (!existe) {
			featureList.add(feature);
		}
	}
	
	
	@Override
	public void cancelSelection(String idCapa) {
		Feature selectFeature;
		//deselecionamos en el contexto del mapa
		for (int i = 0; i < getPosiblesItems(idCapa).size(); i++) {
			// getPosiblesItems builds a new list on every call, in the loop test and here, so each
			// step re-reads the quadtree; the cast holds because it is an ArrayList.
			selectFeature = ((List<Feature>) getPosiblesItems(idCapa)).get(i);
			selectFeature.setSymbologyId(null);
		}
		selectedFeatures.get(idCapa).clear();
		this.setActiveFeature(null,idCapa);

	}
	
	@Override
	public void cleanQuadtree(String layerId) {
		// A new Quadtree replaces the old one, which also creates an entry for an id not seen in
		// init.
		quadtrees.put(layerId, new Quadtree());

	}

	@Override
	public void destroy() {
		// Only references are dropped; renderiza and updateQuadtree throw afterwards.
		if (mapContext != null) {
			mapContext = null;
		}
		if (mapgContext != null) {
			mapgContext = null;
		}
	}

	/**
	 * Obtiene todos los elementos candidatos de seleccion para una capa
	 * contenidos en el envolvente de un punto (coordenadas del mapa)
	 * @param p
	 * @param idCapa
	 * @return
	 */
	@Override
	public Collection<Feature> get(Point p, String idCapa) {
		// A point's envelope has zero area, so candidates are features whose envelopes contain p.
		Envelope busqueda = p.getEnvelopeInternal();
		return obtenerfeatures(busqueda, idCapa);
	}

	@Override
	public Feature getActiveFeature(String idCapa) {
		return activeFeatures.get(idCapa);
	}


	@Override
	public String getActiveLayer() {
		return idCapaActiva;
	}
	
	@Override
	public List<Feature> getFeatureInSelection(Geometry geometriaPoly,
			String idCapa) {
		
		//recogemos los elementos de la seleccion
		List<Feature> fFiltrados = new ArrayList<Feature>();
		// Results are only candidates; the intersects test keeps real hits, and repeated entries
		// are not removed.
		List elementos = quadtrees.get(idCapa).query(
				geometriaPoly.getEnvelopeInternal());
		for (int i = 0; i < elementos.size(); i++) {
			Feature featSel = (Feature) elementos.get(i);
			if (featSel.getGeometry().intersects(geometriaPoly)) {
				fFiltrados.add(featSel);
			}
		}
		return fFiltrados;
	}

	/**
	 * obtenemos el identificador de la capa seleccionable
	 * @return
	 */
	@Override
	public String getSelectableLayer() {
		return idCapaSeleccion;
	}
	
	

	@Override
	public List<Feature> getSelectedFeaturesLayer(String idCapa) {
		return selectedFeatures.get(idCapa);
	}


	@Override
	public List<Feature> obtenerfeatures(final Envelope env, final String idCapa) {
		final List<Feature> result = new ArrayList<Feature>();
		final List<Feature> entidadesCandidatas = quadtrees.get(idCapa).query(env);
		// The envelope becomes a polygon so the exact geometry test can run against it.
		final Polygon boundingBoxPolygon = GeometryUtils.envelopeToPolygon(env);

		for (int i = 0; i < entidadesCandidatas.size(); i++) {
			final Feature entidad = entidadesCandidatas.get(i);
			if (entidad.getGeometry().intersects(boundingBoxPolygon)) {
				addfeature(result, entidad);
			}
		}
		return result;
	}
	

	
	@Override
	public void removeFeature2Selection(Feature feature,String idCapa) {
		selectedFeatures.get(idCapa).remove(feature);

	}

	
	@Override
	public void removeFeatures2Selection(List<Feature> featureList,
			String idCapa) {
		List<Feature> selectedFeatureLayer=selectedFeatures.get(idCapa);
		Feature feature =null;
		for (int i = 0; i < featureList.size(); i++) {
			feature=featureList.get(i);
			Feature activeFeature = getActiveFeature(idCapa);
			// The active feature is cleared on an id match ignoring case, while the list removal
			// uses equals().
			if(activeFeature != null && feature.getId().equalsIgnoreCase(activeFeature.getId())){
				setActiveFeature(null,idCapa);
			}
			selectedFeatureLayer.remove(feature);
		}
		
	}

	@Override
	public void renderiza(ArrayList<Layer> laux) {
		this.mapgContext.getRenderer().renderLayers(laux);
		
	}
	
	
	@Override
	public void selectFeature(Feature sel, String idCapa) {
		// The selection becomes just sel; the active feature is left unchanged.
		selectedFeatures.get(idCapa).clear();
		selectedFeatures.get(idCapa).add(sel);
	}

	@Override
	public void setActiveFeature(Feature ftrAux, String idCapa) {
		activeFeatures.put(idCapa, ftrAux);
	}

	
	
	/**
	 * Identificador de la capa activa
	 */
	@Override
	public void setActiveLayer(String idCapaSeleccion) {
		this.idCapaActiva =idCapaSeleccion;
	}

	/**
	 * Identificador de la capa que es seleccionable
	 */
	@Override
	public void setSelectableLayer(String idCapaSeleccion) {
		this.idCapaSeleccion =idCapaSeleccion;
	}
	
	

	@Override
	public void unselectItems(Feature selectedFeature,String idCapa) {
		selectedFeatures.get(idCapa).remove(selectedFeature);
	}
	

	
	/*
	* actualizamos la entidad activa
	*/
	@Override
	public void updateActiva(String idCapa) {
		// With selection [A, B, C]: no active, or an active with null geometry, gives C; an active
		// with geometry is swapped for the element with its id, staying as is when none matches;
		// an empty selection gives null.
		Feature ftrAux=null;
		//si hay alguno seleccionado y no hay activa con geometría seleccionamos el último de la lista
		if(getSelectedFeaturesLayer(idCapa).size()!=0){
			ftrAux=getActiveFeature(idCapa);
			if(ftrAux!=null){
				if(ftrAux.getGeometry()!=null){
				//se sustituye la activa por su equivalente en la selección
					for(Iterator<?> iterA = ((ArrayList<?>) getSelectedFeaturesLayer(idCapa))
							.iterator(); iterA.hasNext();) {
						Feature	ftrAux2= (Feature) iterA.next();
						if(ftrAux.getId().equals(ftrAux2.getId())){
							this.setActiveFeature(ftrAux2,idCapa);
							
							break;
						}
					}
				}
				else{
					ftrAux=((List<Feature>) getSelectedFeaturesLayer(idCapa)).get(getSelectedFeaturesLayer(idCapa).size()-1);
					
					this.setActiveFeature(ftrAux,idCapa);
				}
			}
			else{
				ftrAux=((List<Feature>) getSelectedFeaturesLayer(idCapa)).get(getSelectedFeaturesLayer(idCapa).size()-1);
				
				this.setActiveFeature(ftrAux,idCapa);
			}
		}
		else{
			this.setActiveFeature(ftrAux,idCapa);
		}

	}
	

	
	/**
	 * Actualiza un quadtree con las geometrías de una capa
	 * 
	 * @param layerId
	 */
	@Override
	public void updateQuadtree(String layerId) {
		
		if(mapContext.getLayers()!=null){
			if(layerId!=null){
				cleanQuadtree(layerId);	
				// layerId must name a VectorialLayer, or the cast fails; emptying the index first
				// drops features no longer in the layer.
				List<Feature> entidades=((VectorialLayer) mapContext.getLayer(layerId)).getFeatures();
				//añadimos los features al quadtree
				addFeatures2quadtree(entidades,layerId);
				
				//mirar que todos los elementos de la selección figuren de nuevo en el quadtree
				updateSeleccion(layerId);
			}
		}
	}
	

	@Override
	public void updateSeleccion(String idCapa) {
		// A clone is iterated because the loop changes the live list.
		ArrayList<Feature> seleccionadosAux = (ArrayList<Feature>) ((ArrayList<Feature>) getSelectedFeaturesLayer(idCapa)).clone();
		if(seleccionadosAux!=null){
			if(seleccionadosAux.size()==0){
				return;
			}
			//tenemos que sustituir elementos 
			List<Feature> selectable_featuresLayer=(List<Feature>) getPosiblesItems(idCapa);
			Feature seleccionadoaux ;
			Feature selectableaux;
			// On the active layer, if fewer features are indexed than selected, the selection is
			// emptied so only those re-found by id return: 3 selected and 2 indexed leave at most
			// 2. Elsewhere unmatched old objects stay.
			if(idCapa.equals(mapContext.getSelectionManager().getActiveLayer())){
				if(selectable_featuresLayer.size()<seleccionadosAux.size()){
					selectedFeatures.get(idCapa).clear();
				}
			}
			for(int i=0;i<seleccionadosAux.size();i++ ){
				seleccionadoaux=seleccionadosAux.get(i);
				for(int j=0;j<selectable_featuresLayer.size();j++){
					selectableaux=selectable_featuresLayer.get(j);
					// Each match swaps in the newly indexed object, moving it to the end, and
					// removes it from the candidates so it matches once.
					if(selectableaux.getId().equals(seleccionadoaux.getId())){
						unselectItems(seleccionadoaux,idCapa);
						addFeature2Selection(selectableaux,idCapa);
						selectable_featuresLayer.remove(selectableaux);
						break;
					}
				}
			}
			updateActiva(idCapa);
		}
		
	}

	
	
	
}
