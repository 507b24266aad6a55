package app.photo.metadata;

/**
 * Campos de una ficha de foto; code es el código del tipo del campo
 */

public enum PhotoField {
    /**
     * file and image_file share code 1, so code alone does not tell them apart.
     */
    file(1), pk_uid(2), image_file(1), c_uuid(3), geometry(4), direction(5), description(6), datetime(7);

    public  final int code;

    PhotoField(int code) {
        this.code = code;
    }
}
