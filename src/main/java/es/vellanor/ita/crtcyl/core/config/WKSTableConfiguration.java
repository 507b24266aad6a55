package es.vellanor.ita.crtcyl.core.config;

import es.vellanor.ita.crtcyl.core.model.Table;

import java.util.Map;
import java.util.Set;

/**
 * Especializacion de la configuración que se usa para las tablas
 */
public class WKSTableConfiguration extends WKSConfiguration {

	/** La url de la aplicación. */
	protected String urlApp = null;

	/** La url del servlet rest. */
	protected String urlRest = null;

	/** The tables. */
	protected Map<String, Table> tables = null;

	/**
	 * Gets the tables.
	 * 
	 * @return the tables
	 */
	public Map<String, Table> getTables() {
		return tables;
	}

	public String getUrlApp() {
		return this.urlApp;
	}

	public String getUrlRest() {
		return urlRest;
	}

	/**
	 * Retrieve tables into workspace
	 * 
	 * @param key
	 *            the id to find
	 * @return the found table or null
	 */
	public Table retrieveTable(String key) {
		// Matching is by table id ignoring case, not by map key. A null key or null map returns
		// null.
		Table ret = null;
		if (tables != null) {
			Set<String> lstKeys = null;
			if (key != null && (lstKeys = tables.keySet()) != null) {
				for (String key1 : lstKeys) {
					// Map values must not be null, or getId throws.
					Table table = this.tables.get(key1);
					// Among duplicate ids, the first in the map's iteration order is returned.
					if (key.equalsIgnoreCase(table.getId())) {
						ret = table;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Sets the tables.
	 * 
	 * @param tables
	 *            the new tables
	 */
	public void setTables(Map<String, Table> tables) {
		this.tables = tables;
	}

	public void setUrlApp(String urlApp) {
		this.urlApp = urlApp;
	}

	public void setUrlRest(String urlRest) {
		this.urlRest = urlRest;
	}

	@Override
	public String toString() {
		return "@enviroment: " + this.environment + "\n@layers: " + tables;
	}

}
