/*
 * Contract for a registry of symbologies and styles looked up by name, filled in bulk from a
 * SymbologyConfiguration or one at a time. It also records which application names are loaded and
 * holds an image path.
 */
package es.vellanor.ita.crtcyl.client.map.style;

import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;

public interface SymbologyFactory {
	boolean containsSymbology(String name);

	void destroy();

	String getPathImages();

	Style2D getStyle(String name);

	Symbology getSymbology(String name);

	boolean isAppSymbLoaded(String app);

	void loadSymbologies(SymbologyConfiguration conf);

	void putStyle(Style2D st);

	void putSymbology(Symbology simb);

	void setAppSymbLoaded(String name);

	void setPathImages(String path);
}
