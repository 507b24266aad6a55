package es.vellanor.ita.crtdrd.service.values;

/**
 * Par clave / valor de una lista de valores (elemento "item" de los formularios, líneas
 * clave=valor de los ficheros de propiedades). Se muestra por su valor.
 */
public class KeyValuePair {

    private String key;
    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return value;
    }
}
