/*
 * Reads a text file of key=value lines into a LinkedList of Property objects in file order. The
 * key is the text before the first '=', the value is the rest of the line including further '='
 * signs, and no whitespace is trimmed. Read errors are logged and rethrown as
 * LayerValidationException, and the reader, stream reader and stream are handed to FileUtils2 for
 * closing in any case.
 */
package app.properties;

import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.errors.LayerValidationException;

public final class PropertiesReader {
	public static final Log LOG = LogFactory.getLog(PropertiesReader.class);
	
	public PropertiesReader() {
		super();
	}
	
	public LinkedList readProperties(File propertiesFile) throws LayerValidationException {
		LinkedList properties = new LinkedList();
		FileInputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			// InputStreamReader uses the platform default charset.
			inputStream = new FileInputStream(propertiesFile.toString());
			inputStreamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				String[] keyValue = line.split("=", -1);
				// split without a limit drops trailing empty strings, so "a=" and "a==" give one
				// part and are skipped, while "a=b=" is kept with value "b=".
				if (line.split("=").length >= 2) {
					StringBuilder value = new StringBuilder();
					for (int i = 1; i < keyValue.length; i++) {
						value.append(keyValue[i]).append("=");
					}
					String stringValue = value.toString();
					stringValue = stringValue.substring(0, stringValue.length()-1);
					Property property = new Property(keyValue[0], stringValue);
					properties.add(property);
				}
			}
		} catch (IOException e) {
			LOG.error("Error al leer fichero de propiedades", e);
			throw new LayerValidationException(e);
		} finally {
			FileUtils2.closeBufferedReader(bufferedReader);
			FileUtils2.closeInputStreamReader(inputStreamReader);
			FileUtils2.closeInputStream(inputStream);
		}
		return properties;

	}

}
