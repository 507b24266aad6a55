package app.result;

/**
 * Usuario resuelto por la seguridad: su identificador.
 */
public class ImportState {

    private String id;

    public ImportState() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
