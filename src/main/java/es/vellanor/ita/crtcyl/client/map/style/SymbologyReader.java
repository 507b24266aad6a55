/*
 * Contract for reading a SymbologyConfiguration either from a file path or from an XML string.
 */
package es.vellanor.ita.crtcyl.client.map.style;

import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;

public interface SymbologyReader {

    
    
    SymbologyConfiguration readSymbologies(String filePath);
    
    SymbologyConfiguration readSymbologiesXML(String XML);
}
