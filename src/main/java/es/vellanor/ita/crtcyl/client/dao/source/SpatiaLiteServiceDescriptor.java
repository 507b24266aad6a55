package es.vellanor.ita.crtcyl.client.dao.source;

/**
 * Clase para acceder un repositorio de capas guardadas en SpatiaLite
 */
public class SpatiaLiteServiceDescriptor extends SQLiteServiceDescriptor {


    /**
     * The only field added to the SQLite settings. The constructors just delegate to
     * SQLiteServiceDescriptor.
     */
    protected String indexTable;

    public SpatiaLiteServiceDescriptor(String name) {
        super(name);

    }
    public SpatiaLiteServiceDescriptor() {
        super();
    }


    public String getIndexTable() { return indexTable;    }

    public void setIndexTable(String indexTable) {
        this.indexTable = indexTable;
    }

}
