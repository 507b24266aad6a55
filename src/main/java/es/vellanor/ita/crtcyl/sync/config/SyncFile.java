/*
 * Describes one file to synchronize: its name, a read/write setting kept as free text, and a
 * compress flag. The fields start as null or false until they are set.
 */
package es.vellanor.ita.crtcyl.sync.config;

/**
 * Fichero a sincronizar.
 *
 */
public class SyncFile {

    private String name;

    private String readwrite;

    private boolean compress;

    public String getName() {
        return name;
    }

    public String getReadwrite() {
        return readwrite;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReadwrite(String readwrite) {
        this.readwrite = readwrite;
    }

}
