/*
 * Holds the symbology and style maps of a configuration, keyed by string. Both stay null until
 * their setters are called.
 */
package es.vellanor.ita.crtcyl.core.config;

import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;

import java.util.Map;

public class SymbologyConfiguration {
	
	/**
	 * These values are public and static but not final, so any code can reassign them at runtime.
	 */
	public static String REFERENCE_CONFIG = "reference";
	public static String CONFIG_CONFIG = "config";
	public static String DATA_CONFIG = "data";
	
	
	/**
	 * The getters return and the setters store the caller's map itself, so changes made on either
	 * side are shared.
	 */
	Map<String,Symbology> symbologies = null;
	Map<String,Style2D> styles = null;
	
	
	public Map<String, Style2D> getStyles() {
		return styles;
	}

	public Map<String, Symbology> getSymbologies() {
		return symbologies;
	}

	public void setStyles(Map<String,Style2D> styles) {
		this.styles = styles;
	}

	public void setSymbologies(Map<String,Symbology> symbologies) {
		this.symbologies = symbologies;
	}
}
