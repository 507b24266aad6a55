package app.files;

/**
 * Fichero cargado junto con la ficha de datos que se obtiene de él.
 */
public abstract class FileEntry {

    public Object item;
}
