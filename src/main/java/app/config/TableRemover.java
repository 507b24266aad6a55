/*
 * Removes one table's entry from the configuration stored at the root "config" path. It reads that
 * configuration, removes the entry keyed by the table's id, then writes the configuration back to
 * the same path. A null table returns at once. Any failure while reading or writing is logged and
 * rethrown as LayerValidationException.
 */
package app.config;

import android.net.Uri;

import app.errors.LayerValidationException;
import app.util.PointUtils;

import es.vellanor.ita.crtcyl.client.configure.ConfigurationReaderTableImpl;
import es.vellanor.ita.crtcyl.client.configure.ConfigurationWriterImpl;
import es.vellanor.ita.crtcyl.core.config.WKSTableConfiguration;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TableRemover {
	public static final Log log = LogFactory.getLog(TableRemover.class);
	
	public void removeTable(Table table) throws LayerValidationException {
		if (table == null)
			return;
		try {			
			// obtener configuración
			String path = FileUtils2.buildFilePath(
					PointUtils.root,
					"config");
			ConfigurationReaderTableImpl reader = new ConfigurationReaderTableImpl();
			// The cast expects the reader to return a WKSTableConfiguration; any other type throws
			// ClassCastException, which the catch below wraps.
			WKSTableConfiguration config = 
					(WKSTableConfiguration) reader.readConfiguration(path);
			if (config != null) {
				config.getTables().remove(table.getId());
			}
			
			// guardar configuración
			Uri uri = Uri.parse(
					FileUtils2.buildFilePath(
							PointUtils.root,
							"config"));
			ConfigurationWriterImpl widgetWriter = new ConfigurationWriterImpl();
			widgetWriter.writeConfiguration(config, uri);
		} catch (Exception e) {
			log.error("Error a eliminar la tabla" , e);
			throw new LayerValidationException(e);
		}
	}

	
}
