package es.vellanor.ita.frmdrd.client.ui.form;

/**
 * Consulta que da las opciones de un combo (&lt;choicesByQuery&gt;): la base de datos, bajo data/, y
 * una SELECT cuya primera columna es la clave y la segunda el texto.
 */
public class ChoicesQuery {

    private String dbFile;
    private String query;

    public String getDbFile() {
        return dbFile;
    }

    public String getQuery() {
        return query;
    }
}
