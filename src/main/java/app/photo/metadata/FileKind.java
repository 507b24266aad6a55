package app.photo.metadata;

/**
 * Contiene los tipos disponibles que se agregaron a un generico fichero jpg
 */

public enum FileKind {
    /**
     * The markers go into the file name pattern in declaration order, and each includes both of
     * its underscores.
     */
    PHOTO("_photo_"), LINKED("_linked_");

    public  final String marker;

    FileKind(String marker) {
        this.marker = marker;
    }
}
