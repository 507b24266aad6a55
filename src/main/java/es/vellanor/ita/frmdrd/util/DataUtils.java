package es.vellanor.ita.frmdrd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.photo.metadata.PhotoField;
import app.photo.metadata.PhotoMetadata;

import es.vellanor.ita.crtcyl.core.model.DataField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversiones de los valores de los campos: texto de los nulos, booleanos guardados como enteros,
 * binarios (imágenes) guardados como texto hexadecimal y fechas.
 */
public final class DataUtils {

    /** Texto de un campo sin valor. */
    public static final String EMPTY_VALUE = "<vac\u00edo>";

    /** Formato de las fechas mostradas y tecleadas en los formularios. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private DataUtils() {
    }

    /** El texto, o "<vacío>" si es nulo. */
    public static String nullFormat(String value) {
        return value == null ? EMPTY_VALUE : value;
    }

    /** El texto, o "" si es nulo. */
    public static String nullFormatEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Hay valor: ni nulo, ni vacío, ni "<vacío>". */
    public static boolean hasData(String value) {
        return value != null && value.trim().length() > 0 && !EMPTY_VALUE.equalsIgnoreCase(value);
    }

    public static boolean int2boolean(int value) {
        return value != 0;
    }

    public static int boolean2int(boolean value) {
        return value ? 1 : 0;
    }

    /** "1"/"true" es verdadero, "0"/"false" falso; cualquier otro texto da el valor por defecto. */
    public static boolean string2boolean(String value, boolean defaultValue) {
        Boolean result = string2Boolean(value, defaultValue);
        return result.booleanValue();
    }

    /** Como string2boolean, con un valor por defecto que puede ser nulo. */
    public static Boolean string2Boolean(String value, Boolean defaultValue) {
        if (value != null) {
            String text = value.trim();
            if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
                return Boolean.TRUE;
            }
            if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
                return Boolean.FALSE;
            }
        }
        return defaultValue;
    }

    /** 1 o 0; nulo si no hay valor. */
    public static Integer booleanObject2Integer(Boolean value) {
        return value == null ? null : Integer.valueOf(value.booleanValue() ? 1 : 0);
    }

    public static String bytes2Hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            text[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            text[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(text);
    }

    public static byte[] hex2Bytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** La imagen del ImageView en PNG como texto hexadecimal; nulo si no tiene imagen. */
    public static String ImageView2Hex(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        return bytes2Hex(out.toByteArray());
    }

    /** Muestra en el ImageView la imagen guardada como texto hexadecimal, si la hay. */
    public static void insertHexIntoImageView(String hex, ImageView imageView) {
        if (hasData(hex)) {
            byte[] bytes = hex2Bytes(hex);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /** El ImageView ya muestra una imagen. */
    public static boolean existImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /**
     * Expresión de filtro con comodines de SQL LIKE ("%" cualquier texto, "_" un carácter) como
     * expresión regular; el resto del texto se toma literalmente.
     */
    public static String exprToRegex(String expression) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : expression.toCharArray()) {
            if (c == '%' || c == '_') {
                if (literal.length() > 0) {
                    regex.append(java.util.regex.Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(java.util.regex.Pattern.quote(literal.toString()));
        }
        return regex.toString();
    }

    /** Campo de una foto con su valor como texto, en el formato de PhotoMetadata.getText. */
    public static DataField createDataField(PhotoField field, Object value) {
        String text;
        if (value == null) {
            text = null;
        } else if (value instanceof File) {
            text = ((File) value).getAbsolutePath();
        } else if (value instanceof Date) {
            synchronized (PhotoMetadata.DATE_TIME_FORMAT) {
                text = PhotoMetadata.DATE_TIME_FORMAT.format((Date) value);
            }
        } else {
            text = value.toString();
        }
        DataField dataField = new DataField();
        dataField.setFieldName(field.name());
        dataField.setFieldValue(nullFormat(text));
        return dataField;
    }
}
