package sketch;

import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;

import java.io.File;

/**
 * Esquema asociado a un archivo.
 */
public final class FileSketch extends Sketch {

    /**
     * Public and mutable. This class neither reads nor assigns it.
     */
    public File file;

}
