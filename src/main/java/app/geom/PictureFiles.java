package app.geom;

import java.util.regex.Pattern;

/**
 * Nombres de las fotos de un registro: etiqueta, uuid y el resto (_fecha.jpg), como los crea
 * PictureListActivity.createImageFile.
 */
public final class PictureFiles {

    /**
     * Grupo 1 la etiqueta (puede ser vacía), grupo 2 el uuid y grupo 3 lo que le sigue.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile(
            "^(.*?)([a-fA-F0-9]{8}-(?:[a-fA-F0-9]{4}-){3}[a-fA-F0-9]{12})(_.*)$");
}
