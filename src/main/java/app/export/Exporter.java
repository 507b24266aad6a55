/*
 * Contract for writers that put the given rows and columns into the file at filePath and return
 * that file, throwing IOException on I/O failure.
 */
package app.export;

import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface Exporter {
	File exportToFile(List columns, List features, SymbologyFactory symbologyFactory, String filePath) throws IOException;
}
