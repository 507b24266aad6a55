/*
 * Table specialised as a map layer, holding display settings (visibility, enablement, scale
 * ranges, transparency), editing permissions, spatial reference codes and a list of change
 * listeners. Every value is a plain field read and written through its getter and setter; nothing
 * here checks one value against another. The layer type is an int matched against the LAYER_
 * constants, and subclasses may fix it by overriding getLayerType.
 */
package es.vellanor.ita.crtcyl.core.model;

import es.vellanor.ita.crtcyl.core.model.resource.ResourceLock;

import java.util.ArrayList;
import java.util.List;

public class Layer extends Table {
	
	/**
	 * A new layer starts enabled and visible.
	 */
	private boolean enabled=true;
	private boolean visible=true;
	private Range labelRange;
	private Range range;
	private int layerType;
	/**
	 * Values meant for layerType; RasterLayer ignores that field and always reports LAYER_RASTER.
	 */
	public static final int LAYER_VECTORIAL = 1; // Para poder consultar de una
													// manera rapida el tipo de
													// la capa

	public static final int LAYER_RASTER = 2;
	public static final int LAYER_SKETCH = 3;

	private ResourceLock resourceLock;
	/**
	 * Editing permissions default to refused for overlaps, die cuts, symbology changes and vertex
	 * editing, and to allowed for zooming to visibles and exploding.
	 */
	private boolean allowOverlaps = false;
	private String unionFinisher;
	private String cutFinisher;
	private boolean canDieCut = false;
	private boolean canChangeSymbology = false;
	/**
	 * Unlike the boolean flags, this restriction and both ranges stay null until set.
	 */
	private RangeExtended geometrySizeRestriction;
	private boolean canEditVertices = false;
	private boolean canZoomVisibles = true;

	private boolean canExplode = true;
	private int srs; // EPSG:23030...
	private int crs; // EPSG:23030...
	private int units; // Metros, grados decimales
	private Double escala; // Escala de la capa
	/**
	 * Raw-typed list that accepts the same listener more than once; removeListener drops only the
	 * first entry equal to its argument per call.
	 */
	List<LayerModelListener> listeners = new ArrayList();
	/**
	 * Transient, so it is left out of Java serialization and comes back as 0.
	 */
	private transient float transparency = 0;
	
	public void addFeature(Feature feature) {

	}

	public void addFeature(List<Feature> feature) {

	}

	public void addListener(LayerModelListener listener) {
		listeners.add(listener);
	}

	public int getCrs() {
		return crs;
	}

	public String getCutFinisher() {
		return cutFinisher;
	}

	public Double getEscala() {
		return escala;
	}

	public RangeExtended getGeometrySizeRestriction() {
		return geometrySizeRestriction;
	}

	public Range getLabelRange() {
		return labelRange;
	}

	/**
	 * RasterLayer overrides this to return LAYER_RASTER whatever was passed to setLayerType.
	 */
	public int getLayerType() {
		return layerType;
	}

	public Range getRange() {
		return range;
	}

	public ResourceLock getResourceLock() {
		return resourceLock;
	}

	public int getSrs() {
		return srs;
	}

	public float getTransparency() {
		return transparency;
	}

	public String getUnionFinisher() {
		return unionFinisher;
	}

	public int getUnits() {
		return units;
	}

	public boolean isAllowOverlaps() {
		return allowOverlaps;
	}

	public boolean isCanChangeSymbology() {
		return canChangeSymbology;
	}

	public boolean isCanDieCut() {
		return canDieCut;
	}

	public boolean isCanEditVertices() {
		return canEditVertices;
	}

	public boolean isCanExplode() {
		return canExplode;
	}

	public boolean isCanZoomVisibles() {
		return canZoomVisibles;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void removeFeature(Feature feature) {

	}

	public void removeFeature(List<Feature> features) {

	}

	public void removeListener(LayerModelListener listener) {
		listeners.remove(listener);
	}

	public void setAllowOverlaps(boolean allowOverlaps) {
		this.allowOverlaps = allowOverlaps;
	}

	public void setCanChangeSymbology(boolean canChangeSymbology) {
		this.canChangeSymbology = canChangeSymbology;
	}

	public void setCanDieCut(boolean canDieCut) {
		this.canDieCut = canDieCut;
	}

	public void setCanEditVertices(boolean canEditVertices) {
		this.canEditVertices = canEditVertices;
	}

	public void setCanExplode(boolean canExplode) {
		this.canExplode = canExplode;
	}

	public void setCanZoomVisibles(boolean canZoomVisibles) {
		this.canZoomVisibles = canZoomVisibles;
	}

	public void setCrs(int crs) {
		this.crs = crs;
	}

	public void setCutFinisher(String cutFinisher) {
		this.cutFinisher = cutFinisher;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setEscala(Double escala) {
		this.escala = escala;
	}

	public void setGeometrySizeRestriction(
			RangeExtended geometrySizeRestriction) {
		this.geometrySizeRestriction = geometrySizeRestriction;
	}

	public void setLabelRange(Range labelRange) {
		this.labelRange = labelRange;
	}

	/**
	 * Takes any int; nothing checks it against the LAYER_ constants.
	 */
	public void setLayerType(int layerType) {
		this.layerType = layerType;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public void setResourceLock(ResourceLock resourceLock) {
		this.resourceLock = resourceLock;
	}

	public void setSrs(int srs) {
		this.srs = srs;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	public void setUnionFinisher(String unionFinisher) {
		this.unionFinisher = unionFinisher;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}


}
