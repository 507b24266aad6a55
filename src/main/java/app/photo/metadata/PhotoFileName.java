package app.photo.metadata;

import android.nfc.FormatException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class parses the name of a photo file into its parts: the UUID, the date,
 * the sequence number, the kind of file, the suffix and the extension.
 */

public final class PhotoFileName {
    public static final Log LOG = LogFactory.getLog(PhotoFileName.class);
    /**
     * Built once from the FileKind markers, so adding a kind widens the accepted names without
     * shifting the group numbers used below.
     */
    public static final Pattern FILE_NAME_PATTERN = PhotoFileName.generateRegex();
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    public final UUID uuid;
    public final Date date;
    public final String sequence;
    public final FileKind kind;
    public final String suffix;
    public final String extension;
    public final String extra;
    public final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");


    /**
     * Null throws NullPointerException, a missing file or a directory throws
     * IllegalArgumentException, and a name that does not fit the pattern throws FormatException.
     */
    public PhotoFileName(File imageFile) throws FormatException {
        if (imageFile == null) {
            throw new NullPointerException("File es nulo");
        }
        if (!imageFile.exists()||imageFile.isDirectory()) {
            throw new IllegalArgumentException("El fichero " + imageFile.getAbsolutePath()
                    + " no existe o es un directorio.");
        }

        Matcher matcher = FILE_NAME_PATTERN.matcher(imageFile.getName());

        // find() lets the match start after leading text, so "abc_photo_x.jpg" matches from
        // "_photo_" and the leading "abc" ends up in extra.
        if (!matcher.find()) {
            throw new FormatException("Formato del nombre de fichero no admitido: " + imageFile.getName());
        }

        uuid = matcher.group(1) != null ? UUID.fromString(matcher.group(1)) : null;

        Date date2;
        try{
            // A date that fails to parse is only logged and left null, so the rest of the name is
            // still read.
            // The format is shared by the photo managers' threads: one parse or format at a time.
            synchronized (PhotoFileName.TIMESTAMP_FORMAT) {
                date2 = matcher.group(2) != null ? PhotoFileName.TIMESTAMP_FORMAT.parse(matcher.group(2)):null;
            }
        } catch (ParseException e) {
            date2 = null;
            String message = "No se ha podido obtener la fecha a partir del nombre del fichero '" +
                    imageFile.getName() + "'";
            LOG.error(message);
        }
        date = date2;
        // Group 3 is the sequence of 9 to 19 digits with an optional leading minus, kept as text.
        sequence=matcher.group(3);
        // Al modificar el patrón, debe comprobarse el índice

        String cadena = matcher.group(4);
        FileKind key1 = null;

        // Group 4 is null when the name has no marker, and no FileKind equals null, so kind then
        // stays null.
        for (FileKind key : FileKind.values()) {
            if (key.marker.equals(cadena)) {
                key1 = key;
                break;
            }
        }
        kind = key1;

        suffix = matcher.group(5);
        extension = matcher.group(6);
        // extra is the part of the name outside the match, or null when the match covers the whole
        // name.
        String extra1 = imageFile.getName().replace(matcher.group(0),"");
        extra = extra1.isEmpty()?null:extra1;
    }

    /**
     * Genera el patrón de búsqueda
     * {UUID}_{date}{sequence}[_FileKind]{suffix}[.]extension
     */
    private static Pattern generateRegex() {
        /* {UUID}_{date}{sequence}[_FileKind]{suffix}[.]extension */
        final String UUID_PATTERN = "([a-f0-9]{8}-(?:[a-f0-9]{4}-){3}[a-f0-9]{12})?";
        // The date is 14 digits in yyyyMMddHHmmss order, with ranges checked for month, day, hour,
        // minute and second, and it must follow an underscore.
        final String INNER_PATTERN = "(?:_((?:19|20)\\d{2}(?:0[1-9]|1[0-2])(?:0[1-9]|[12][0-9]|3[01])(?:[01][0-9]|2[0-3])(?:[0-5][0-9])(?:[0-5][0-9]))?(-?\\d{9,19})?)?";
        /* Los marcadores de FileKind separados por "|" */
        StringBuilder mapBuilder = new StringBuilder();
        FileKind[] fileKinds = FileKind.values();
        for (int i = 0; i < fileKinds.length; i++) {
            mapBuilder.append(fileKinds[i].marker);
            if (i < fileKinds.length - 1) {
                mapBuilder.append("|");
            }
        }
        // Meter el mapa en el patrón
        final String KIND_PATTERN = "(?:(" + mapBuilder.toString() + ")(\\w+))?";
        // A marker counts only when at least one word character follows it. Only a lowercase .jpg
        // at the very end is accepted, so group 6 is always jpg.
        final String EXTENSION_PATTERN = "(?:\\.)(jpg)$";
        return Pattern.compile(UUID_PATTERN + INNER_PATTERN + KIND_PATTERN + EXTENSION_PATTERN);
    }
}
