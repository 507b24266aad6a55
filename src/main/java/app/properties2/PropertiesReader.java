package app.properties2;

import app.errors.LayerValidationException;

import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.service.values.KeyValuePair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que lee el fichero de propiedades y devuelve la lista de propiedades como pares clave=valor
 */
public final class PropertiesReader 
{
	public static final Log log = LogFactory.getLog(PropertiesReader.class);

	/**
	 * Crea la lista de propiedades del fichero de propiedades.
	 * @param propertiesFile El fichero de propiedades
	 * @return La lista de propiedades del fichero de propiedades
	 * @throws LayerValidationException si se produce algún error al leer el fichero
	 */
	public final LinkedList<KeyValuePair> readProperties(File propertiesFile) throws LayerValidationException
	{	
		LinkedList<KeyValuePair> properties = new LinkedList<KeyValuePair>();
		String line;
		BufferedReader in = null;
		InputStreamReader fis = null;
		InputStream is = null;

		try 
		{
			is = new FileInputStream(propertiesFile.toString());
			fis = new InputStreamReader(is);
			in = new BufferedReader(fis);

			while ( (line = in.readLine()) != null) 
			{
				// split drops trailing empty strings, so "key=" gives one part and is skipped,
				// "a=b=c" gives three and is skipped, and blank lines are skipped. The value is
				// taken from the line, so "k=v==" keeps "v==". Keys and values are not trimmed.
				String propEntry[] = line.split("=");
				
				if(propEntry.length == 2) // si hay 2 - sólo ponemos key y value
				{
					// Duplicate keys are all kept, in file order.
					properties.add(new KeyValuePair(propEntry[0], line.substring(line.indexOf('=') + 1)));
				}
			}
		} 
		catch (IOException e) 
		{
			log.error("Error al leer fichero de propiedades", e);
			// On a read error the partly filled list is discarded and the error is wrapped.
			throw new LayerValidationException(e);
		}
		finally 
		{
			// Readers are closed from outermost to innermost, in reverse order of opening.
			FileUtils2.closeBufferedReader(in);
			FileUtils2.closeInputStreamReader(fis);
			FileUtils2.closeInputStream(is);
		}

		return properties;
	}
}
