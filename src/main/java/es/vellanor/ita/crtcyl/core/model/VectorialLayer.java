package es.vellanor.ita.crtcyl.core.model;

import java.util.List;

/**
 * Layer that keeps its features in a list in memory; vectorialType holds one of the constants
 * below.
 */
public class VectorialLayer extends Layer{
	public final static int MULTIPOINT = 10;
	public final static int POLYLINE = 20;
	public final static int MULTIPOLYGON = 30;
	public final static int PHOTO = 40;
	private boolean labels = false;
	private boolean showArrowHeads = false;
	private String labelSymbologyExpression;
	private List<Feature> features;
	private int vectorialType; // MULTIPOINT, POLYLINE, MULTIPOLYGON o PHOTO

	/**
	 * features is null until setFeatures is called, so adding before that throws
	 * NullPointerException.
	 */
	@Override
	public void addFeature(Feature feature) {
		this.features.add(feature);
		
	}

	@Override
	public void removeFeature(Feature feature) {
		// Removes only the first element equal to the argument; duplicates stay.
		this.features.remove(feature);
	}
	
	@Override
	public void addFeature(List<Feature> newfeatures) {
		this.features.addAll(newfeatures);
		
	}

	/**
	 * Removes one matching occurrence per entry of oldfeatures, compared with equals.
	 */
	@Override
	public void removeFeature(List<Feature> oldfeatures) {
		int i;
		for (i=0;i<oldfeatures.size();i++)
			this.features.remove(oldfeatures.get(i));
	}

	/**
	 * Same effect as addFeature(Feature).
	 */
	public void createFeature(Feature feature) {
		this.features.add(feature);		
	}

	/**
	 * Returns the graphic representation of the geometry Geometry + Symbol
	 * 
	 * @return Returns the features.
	 */
	public List<Feature> getFeatures() {
		return features;
	}

	/**
	 * @return Returns the labelSymbologyExpression.
	 */
	public String getLabelSymbologyExpression() {
		return labelSymbologyExpression;
	}

	/**
	 * Fixed value returned for every vectorial layer, whatever vectorialType holds.
	 */
	@Override
	public int getLayerType() {
		return 1;
	}

	public int getVectorialType() {
		return vectorialType;
	}

	/**
	 * @return Returns the labels.
	 */
	public boolean isLabels() {
		return labels;
	}

	/**
	 * @return Returns the showArrowHeads.
	 */
	public boolean isShowArrowHeads() {
		return showArrowHeads;
	}

	/**
	 * @param features
	 *            The features to set.
	 */
	public void setFeatures(List<Feature> features) {
		this.features = features;
	}

	/**
	 * @param labelSymbologyExpression
	 *            The labelSymbologyExpression to set.
	 */
	public void setLabelSymbologyExpression(String labelSymbologyExpression) {
		this.labelSymbologyExpression = labelSymbologyExpression;
	}

	/**
	 * @param labels
	 *            The labels to set.
	 */
	public void setLabels(boolean labels) {
		this.labels = labels;
	}

	/**
	 * @param showArrowHeads
	 *            The showArrowHeads to set.
	 */
	public void setShowArrowHeads(boolean showArrowHeads) {
		this.showArrowHeads = showArrowHeads;
	}

	public void setVectorialType(int vectorialType) {
		this.vectorialType = vectorialType;
	}

	public void updateFeature(Feature feature) {

	}

}
