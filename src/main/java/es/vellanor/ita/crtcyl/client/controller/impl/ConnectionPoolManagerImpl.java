package es.vellanor.ita.crtcyl.client.controller.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jsqlite.Database;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Conexion (POOL) a SPATIALITE accesible desde el entorno Android
 * 
 *         singleton: getInstance()
 * 
 *         TODO: hacer condicional la traza
 * 
 *         TODO: Soportar una unica conexión a BD?
 */
public class ConnectionPoolManagerImpl {

	private static final Log LOGGER = LogFactory.getLog(ConnectionPoolManagerImpl.class);
	private static ConnectionPoolManagerImpl _instance = null;

	private final Map<String, Database>connectionPool = new HashMap<String, Database>(); 

	private ConnectionPoolManagerImpl() {
	}

	public static ConnectionPoolManagerImpl getInstance()
	{
		if (_instance == null)
			_instance = new ConnectionPoolManagerImpl();

		return _instance;
	}

	public synchronized void closeConnection(String file) {
		if (connectionPool.containsKey(file))
		{
			connectionPool.get(file).close(); 
			connectionPool.remove(file);
		}
	}

	public synchronized Database getSpatialiteConnection(String file) {

		String key; 
		Database sqlite = null;
		// Keyed by the path, so files of the same name in two folders get their own connection.
		key = file;

		if (connectionPool.containsKey(key)) {
			sqlite = connectionPool.get(key);
		} 
		else {
			sqlite = new Database();

			// modo 2: lectura/escritura
			sqlite.open(file , 2);
			connectionPool.put(key , sqlite);
			LOGGER.info("ConnectionPoolManager añadida " + key + " / Total: "	+ connectionPool.size() + " conexiones (max 64)");
		}
		return sqlite;
	}

	/**
	 * Closes every open database before clearing the map.
	 */
	public synchronized void resetConnections() {
		for (Database sqliteElement : connectionPool.values()) {
			sqliteElement.close();

		}
		connectionPool.clear();
	}

	public int size() {
		return connectionPool.size();
	}

	public String toString() {
		String msg = "";
		msg += "ConnectionPoolManager gestionando " + connectionPool.size()
				+ " conexiones:\n\n";
		Iterator it = connectionPool.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			msg += " --> " + (String) key + "\n";
		}
		return msg;
	}

}
