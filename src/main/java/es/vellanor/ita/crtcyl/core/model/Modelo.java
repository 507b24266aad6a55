/*
 * Contract for identified, serializable models: id access, attached feature data and a
 * subclass-defined igual comparison.
 */
package es.vellanor.ita.crtcyl.core.model;

import java.io.Serializable;

public interface Modelo<I extends Serializable> extends Serializable {

	public I getId();

	public abstract boolean igual(Modelo<I> modelo);
	
	public void setData(FeatureData data);
	
	public void setId(I id);

}
