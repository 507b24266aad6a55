/*
 * Keeps symbologies and styles in two HashMaps keyed by id, and application names in a list.
 * loadSymbologies merges a configuration's maps into them, so a repeated id replaces the earlier
 * entry; putStyle and putSymbology do the same for single entries. destroy clears and nulls all
 * three collections, so it has to be the last call.
 */
package es.vellanor.ita.crtcyl.client.map.style;

import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SymbologyFactoryImpl implements SymbologyFactory {

	private static final Log LOGGER = LogFactory.getLog(SymbologyFactoryImpl.class);

	/**
	 * Holds an empty string until setPathImages is called.
	 */
	private String pathImages = "";
	private Map<String, Symbology> _symbologies = null;

	private Map<String, Style2D> _styles = null;

	private List<String> _symbAplicacion = null;

	public SymbologyFactoryImpl() {
		_symbAplicacion = new ArrayList<String>();
		_symbologies = new HashMap<String, Symbology>();
		_styles = new HashMap<String, Style2D>();
	}

	public boolean containsSymbology(String name) {
		return _symbologies.containsKey(name);
	}

	public void destroy() {
		if (_symbologies != null) {
			_symbologies.clear();
			_symbologies = null;
		}
		if (_styles != null) {
			_styles.clear();
			_styles = null;
		}

		if (_symbAplicacion != null) {
			_symbAplicacion.clear();
			_symbAplicacion = null;
		}
	}

	/**
	 * Returns a fresh list of the symbology ids, so callers can change it without touching the
	 * map. It is the only map reader that checks for null, giving an empty list after destroy.
	 */
	public List<String> getManagedSymbologies() {
		List<String> managedSymbologies = new ArrayList<String>();
		if (_symbologies != null) {
			managedSymbologies.addAll(_symbologies.keySet());
		}
		return managedSymbologies;
	}

	public String getPathImages() {
		return pathImages;
	}

	public Style2D getStyle(String name) {
		return _styles.get(name);
	}

	public Symbology getSymbology(String name) {
		return _symbologies.get(name);
	}

	public boolean isAppSymbLoaded(String app) {
		return _symbAplicacion.contains(app);
	}

	public void loadSymbologies(SymbologyConfiguration conf) {
		// A null configuration, or a null map inside it, is skipped and leaves existing entries as
		// they are.
		if (conf != null) {
			Map<String, Symbology> symbolgies = conf.getSymbologies();
			if (symbolgies != null) {
				_symbologies.putAll(symbolgies);
			}
			Map<String, Style2D> styles = conf.getStyles();
			if (styles != null) {
				_styles.putAll(styles);
			}
		}
	}

	public void putStyle(Style2D st) {
		_styles.put(st.getId(), st);
	}

	public void putSymbology(Symbology simb) {
		_symbologies.put(simb.getId(), simb);
	}

	/**
	 * Adds to a list, so registering the same name twice stores it twice; isAppSymbLoaded only
	 * tests membership.
	 */
	public void setAppSymbLoaded(String app) {
		_symbAplicacion.add(app);
	}

	public void setPathImages(String pathImages) {
		this.pathImages = pathImages;
	}

}
