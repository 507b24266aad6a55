package app.photo.metadata;

import java.io.File;
import java.io.FileFilter;

/**
 * Compara las propiedades del archivo y lo filtra por ellas
 */
final public class PhotoFileFilter implements FileFilter {
    public final FileKind kind;
    /**
     * requireKind (true cuando el tipo es null) indica que se excluyen los ficheros linked.
     */
    public final boolean requireKind;
    public final boolean filterByKind;
    public final String variant;

    public PhotoFileFilter(FileKind kind, String variant) {
        this.variant = variant;
        this.kind = kind;
        // A null kind drops LINKED files. LINKED keeps only LINKED files whose suffix equals
        // variant. PHOTO applies neither rule and checks only the date.
        this.requireKind = kind == null;
        filterByKind = FileKind.LINKED.equals(kind);
    }

    @Override
    public boolean accept(File file) {
        PhotoFileName n;
        try {
            n = new PhotoFileName(file);
        } catch (Exception ex) {
            return false;
        }
        FileKind kind = n.kind;
        // Files whose name does not parse, or that have no date, are always rejected.
        boolean result = (n.date != null);
        // Filtro de contenido
        result &= (!filterByKind) || (this.kind == null ? kind == null : this.kind.equals(kind));
        // Filtro de sufijo
        result &= (!filterByKind) || (variant == null ? n.suffix == null : variant.equals(n.suffix));
        // Sin tipo indicado se excluyen los ficheros linked
        result &= (!requireKind) || (!FileKind.LINKED.equals(kind));
        return result;

    }
}
