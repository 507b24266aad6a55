/*
 * Entity data record that also keeps a feature id; the String constructor sets only the record id.
 */
package es.vellanor.ita.crtcyl.core.model;

public class FeatureData extends EntityData {

	protected String featureId;

	public FeatureData(String id) {
		super(id);
	}

	public FeatureData() {
		
	}

	public String getFeatureId() {
		return featureId;
	}


	public void setFeatureId(String featureId) {
		this.featureId = featureId;
	}
	
	
}
