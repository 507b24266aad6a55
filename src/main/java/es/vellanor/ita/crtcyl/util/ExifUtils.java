package es.vellanor.ita.crtcyl.util;

import app.dialog.FragmentHelpers;

import android.media.ExifInterface;

import android.nfc.FormatException;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ExifUtils {

    public static final Log LOGGER = LogFactory.getLog(ExifUtils.class);

    public static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    /**
     * Three rationals for degrees, minutes and seconds, such as 2/1,45/1,0/1000. Only non-negative
     * integers are accepted.
     */
    public static final Pattern DMS_PATTERN = Pattern.compile("^(\\d+)/(\\d+),(\\d+)/(\\d+),(\\d+)/(\\d+)$");

    /**
     * A single rational such as 247/2.
     */
    public static final Pattern RATIO_PATTERN = Pattern.compile("^(\\d+)/(\\d+)$");

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    /**
     * Copia la información exif relevante desde un fichero a otro.
     *
     * @param sourceFile
     *            Fichero jpg origen
     * @param targetFile
     *            Fichero jpg destino
     * @throws IOException
     */
    public static void copyMetadata(File sourceFile, File targetFile) throws IOException {

        // Both files are read before any write, and only the target is saved.
        ExifInterface source = new ExifInterface(sourceFile);
        ExifInterface target = new ExifInterface(targetFile);

        // Each write step skips a null value, so tags missing in the source leave the target's
        // tags as they were.
        writeDateTime(readDateTime(source), target);
        writeGpsLocation(readGpsLocation(source), target);
        writeImgDirection(readImgDirection(source), target);
        target.setAttribute("Orientation", source.getAttribute("Orientation"));
        target.saveAttributes();
    }

    /**
     * Devuelve una coordenada en formato DMS para un grado decimal dado.
     *
     * @param decimalDegrees
     *            Expresión en grados decimales.
     * @return Expresión en grados hexagesimales
     */
    public static String toDms(double decimalDegrees) {

        // The sign is dropped here; the hemisphere reference carries it, as writeGpsLocation
        // shows.
        double decimalDegreesAbs = (decimalDegrees > 0) ? decimalDegrees : -decimalDegrees;

        String result;

        // Example: 2.75 gives "2/1," then 0.75*60 = 45 gives "45/1," then 0*60000 gives "0/1000",
        // so the result is "2/1,45/1,0/1000".
        result = Integer.toString((int) decimalDegreesAbs) + "/1,";

        decimalDegreesAbs %= 1;
        decimalDegreesAbs *= 60;

        result = FragmentHelpers.newBuilder(result).append(Integer.toString((int) decimalDegreesAbs)).append("/1,").toString();

        decimalDegreesAbs %= 1;
        // Seconds are kept in thousandths and truncated, not rounded.
        decimalDegreesAbs *= 60000; // 3 decimales

        result = FragmentHelpers.newBuilder(result).append(Integer.toString((int) decimalDegreesAbs)).append("/1000").toString();

        return result;
    }

    /**
     * Convierte una localización de los atributos exif del GPS a un punto.
     *
     * @param latitudeRef
     *            Referencia de la latitud (Norte o sur)
     * @param latitude
     *            Latitud en formato DMS
     * @param longitudeRef
     *            Referencia de la longitud
     * @param longitude
     *            Longitud en formato DMS
     * @return Un punto o null si falta alguno de los atributos
     *
     * @throws FormatException
     */
    public static Point toPoint(String latitudeRef, String latitude, String longitudeRef, String longitude) throws FormatException {

        if (latitudeRef == null || latitude == null || longitudeRef == null || longitude == null) {
            return null;
        }

        double lat = parseDms(latitude);

        // N keeps the sign and S negates it; any other reference is rejected rather than guessed.
        if (latitudeRef.equals("N")) {

        } else if (latitudeRef.equals("S")) {
            lat *= -1;
        } else {
            throw new FormatException("Formato LatitudeRef no reconocido: " + latitudeRef);
        }

        double lng = parseDms(longitude);

        if (longitudeRef.equals("E")) {

        } else if (longitudeRef.equals("W")) {
            lng *= -1;
        } else {
            throw new FormatException("Formato LongitudeRef no reconocido: " + longitudeRef);
        }

        // Coordinate takes x first, so longitude goes before latitude.
        return GEOMETRY_FACTORY.createPoint(new Coordinate(lng, lat));
    }

    /**
     * Pasa de coordenadas hexagesimales a decimales.
     *
     * @param dms
     *            Coordenadas DMS.
     * @return El número expresado en grados decimales.
     * @throws FormatException
     */
    public static double parseDms(String dms) throws FormatException {

        Matcher matcher;

        matcher = DMS_PATTERN.matcher(dms);

        // The ^ and $ anchors make find match only the whole string.
        if (matcher.find()) {

            // A zero denominator gives infinity or NaN rather than an exception.
            double hex1 = Double.valueOf(matcher.group(1)) / Double.valueOf(matcher.group(2));
            double hex2 = Double.valueOf(matcher.group(3)) / Double.valueOf(matcher.group(4));
            double hex3 = Double.valueOf(matcher.group(5)) / Double.valueOf(matcher.group(6));

            // Degrees + minutes/60 + seconds/3600: 2/1,45/1,0/1000 gives 2 + 0.75 + 0 = 2.75, the
            // inverse of toDms.
            return (hex3 / 3600) + ((hex2 / 60) + hex1);
        }

        throw new FormatException("Formato DMS no reconocido: " + dms);
    }

    /**
     * Extrae la posición de un fichero jpg.
     *
     * @param exifReader
     *            Fichero jpg.
     * @return La localización del fichero o null si no existe la información en el exif o es incompleta.
     */
    public static Point readGpsLocation(ExifInterface exifReader) {

        if (exifReader == null) {
            return null;
        }

        String latitudeRef = exifReader.getAttribute("GPSLatitudeRef");
        String latitude = exifReader.getAttribute("GPSLatitude");
        String longitudeRef = exifReader.getAttribute("GPSLongitudeRef");
        String longitude = exifReader.getAttribute("GPSLongitude");

        // A bad reference or DMS string yields null, the same as missing tags.
        try {
            return toPoint(latitudeRef, latitude, longitudeRef, longitude);
        } catch (FormatException e) {
            return null;
        }
    }

    /**
     * @return La fecha en la qe se tomó la fotografía o null.
     */
    public static Date readDateTime(ExifInterface exifReader) {

        String dateString;

        if (exifReader == null) {
            return null;
        }

        // DateTimeOriginal is preferred, with DateTime as the fallback.
        dateString = exifReader.getAttribute("DateTimeOriginal");

        if (dateString == null) {
            dateString = exifReader.getAttribute("DateTime");
        }

        if (dateString == null) {
            return null;
        }

        // Any parse failure yields null instead of an exception.
        try {
            return new Date(DATE_FORMAT.parse(dateString).getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return La dirección que se puso al tomar la fotografía o null.
     */
    public static Double readImgDirection(ExifInterface exifReader) {

        Matcher matcher;

        if (exifReader == null) {
            return null;
        }

        String gpsImageDirection = exifReader.getAttribute("GPSImgDirection");

        if (gpsImageDirection == null) {
            return null;
        }

        matcher = RATIO_PATTERN.matcher(gpsImageDirection);

        // Only a plain n/d value is accepted; anything else gives null.
        if (matcher.find()) {
            return Double.valueOf(matcher.group(1)) / Double.valueOf(matcher.group(2));
        }

        return null;
    }

    /**
     * @return El máximo común divisor de a y b.
     */
    public static long gcd(long a, long b) {

        // Euclid's algorithm: gcd(1235, 10) = 5, and gcd(a, 0) returns a.
        if (b == 0) {
            return a;
        }

        return gcd(b, a % b);
    }

    /**
     * Añade entradas de localización a un fichero jpg.
     *
     * @param point
     *            El punto a poner en el exif.
     * @param exifReader
     *            El fichero jpg.
     */
    public static void writeGpsLocation(Point point, ExifInterface exifReader) {

        // A null point leaves any existing location tags untouched.
        if (point == null) {
            return;
        }

        double lat = point.getY();

        // Zero counts as N or E. toDms drops the sign, so the reference tag must carry it.
        exifReader.setAttribute("GPSLatitudeRef", (lat >= 0) ? "N" : "S");
        exifReader.setAttribute("GPSLatitude", toDms(lat));

        double lng = point.getX();

        exifReader.setAttribute("GPSLongitudeRef", (lng >= 0) ? "E" : "W");
        exifReader.setAttribute("GPSLongitude", toDms(lng));
    }

    /**
     * Añade entradas de la fecha de toma de la fotografía a un fichero jpg.
     *
     * @param date
     *            La fecha.
     * @param exifReader
     *            El fichero.
     */
    public static void writeDateTime(Date date, ExifInterface exifReader) {

        if (date == null) {
            return;
        }

        // Writes only DateTimeOriginal, the tag readDateTime tries first.
        exifReader.setAttribute("DateTimeOriginal", DATE_FORMAT.format(date));
    }

    /**
     * Añade entradas de la dirección de toma de la fotografía a un fichero jpg.
     *
     * @param gpsImgDirection
     *            La dirección.
     * @param exifReader
     *            El fichero.
     */
    public static void writeImgDirection(Double gpsImgDirection, ExifInterface exifReader) {

        if (gpsImgDirection == null) {
            return;
        }

        double imgDirection = gpsImgDirection;

        // Decimal places are counted from the string form of the double and capped at two. For
        // example, 123.5 has one decimal, so max is 10, the fraction is 1235/10, and reducing by 5
        // gives 247/2.
        String[] numbers = ("" + imgDirection).split("\\.");

        int nDecimals = numbers[1].length();

        if (nDecimals > 2) {
            nDecimals = 2;
        }

        double max = Math.pow(10, nDecimals);

        // The value is truncated, not rounded: 12.345 becomes 1234/100, which reduces to 617/50.
        long numerator = (long) (imgDirection * max);
        long den = (long) max;

        // Dividing by the gcd leaves the fraction in lowest terms.
        long g = gcd(numerator, den);

        numerator /= g;
        den /= g;

        exifReader.setAttribute("GPSImgDirection", numerator + "/" + den);
    }
}
