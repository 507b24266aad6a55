/*
 * Entity placed on a map: adds a JTS geometry, the vector layer it belongs to and the id of its
 * data record, all plain settable references.
 */
package es.vellanor.ita.crtcyl.core.model;

import com.vividsolutions.jts.geom.Geometry;

public class Feature extends Entity {

	private static final long serialVersionUID = 195668293408273446L;
	protected VectorialLayer layer;
	protected String featureDataId;
	protected Geometry geometry;

	public Feature() {

	}

	public Feature(String id) {
		super.id =id;
	}

	public String getFeatureDataId() {
		return featureDataId;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public VectorialLayer getLayer() {
		return layer;
	}

	public void setFeatureDataId(String featureDataId) {
		this.featureDataId = featureDataId;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setLayer(VectorialLayer layer) {
		this.layer = layer;
	}
	
	@Override
	public String toString() {
		// Picks the label's text first, then the id, and otherwise keeps Entity's result, which
		// for a null id is Object's default text.
		String resultado =super.toString();
		
		if (this.label != null && this.label.getTexto()!= null){
			resultado =this.label.getTexto();
		}else if(this.id != null){
			resultado =this.id;
		}
	    return resultado;
	}

}
