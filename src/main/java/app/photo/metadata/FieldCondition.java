/*
 * Builds a filter condition on a photo field from an operator and a text value, then tests
 * candidate values against it. The constructor first rejects operators whose compatibleTypes
 * contain no code that GeometryTypeNames.isSameType pairs with the field's code. It then converts
 * the string into the typed value later comparisons use: a compiled Pattern for REGEX, otherwise
 * an object chosen by GeometryTypeNames.typeIndex. The two condMatch overloads read that stored
 * value, the Comparable one for ordering operators and the String one for REGEX.
 */
package app.photo.metadata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.FormatException;

import com.vividsolutions.jts.geom.Geometry;

import com.vividsolutions.jts.io.WKTReader;

import es.vellanor.ita.frmdrd.util.DataUtils;

import solver.GeometryTypeNames;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Clase que representa una condición de filtrado sobre un campo.
 * Un campo puede aparecer más de una vez en un set de filtro.
 */
public final class FieldCondition {
    /**
     * Date strings for date conditions must follow this pattern: four-digit year, month, day, then
     * 24-hour time with seconds.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public final PhotoField field;

    public final ComparisonOperator operator;
    /**
     * Holds the converted value, which is a Pattern, Integer, UUID, Geometry, Double, String, Date
     * or Bitmap depending on operator and type.
     */
    public Object value;

    public FieldCondition(PhotoField field, ComparisonOperator operator, String value) throws FormatException {
        boolean operatorMatched = false;
        // Stops at the first compatible code; if none matches, construction fails before any field
        // is assigned.
        for (int operatorType : operator.compatibleTypes) {
            operatorMatched = GeometryTypeNames.isSameType(operatorType, field.code);
            if (operatorMatched) break;
        }
        if (!operatorMatched) {
            throw new FormatException("El operador " + operator.name() +
                    " no es compatible con el campo " + field.name() + " que es del tipo " + org.xmlpull.mxp1.TypeCodeNames.fieldTypeName(field.code));
        }
        this.field = field;
        this.operator = operator;
        boolean matched = false;
        // REGEX skips type conversion and compiles the raw string; an invalid expression throws
        // PatternSyntaxException, which is not wrapped in FormatException because it lies outside
        // the try.
        if (operator.equals(ComparisonOperator.REGEX)) {
            // value is declared as String, so this test fails only for null, which is then
            // reported as incompatible.
            if (value instanceof String) {
                Pattern expResul = Pattern.compile(value);
                this.value = expResul;
            } else {
                throw new FormatException("El valor no es compatible con el operador REGEX.");
            }
        } else {
            try {
                // A null value matches no branch, so matched stays false and the FormatException
                // below is raised.
                switch (GeometryTypeNames.typeIndex(field.code)) {
                    case 1:
                        if (value instanceof String) {
                            this.value = Integer.parseInt(value);
                            matched = true;
                        } else if ((Object) value instanceof Integer) {
                            this.value = value;
                            matched = true;
                        }
                        break;
                    case 2:
                        if (value instanceof String) {
                            this.value = UUID.fromString(value);
                            matched = true;
                        } else if ((Object) value instanceof UUID) {
                            this.value = value;
                            matched = true;
                        }
                        break;
                    case 3:
                        if (value instanceof String) {
                            WKTReader reader = new WKTReader();
                            this.value = reader.read(value);
                            matched = true;
                        } else if ((Object) value instanceof Geometry) {
                            this.value = value;
                            matched = true;
                        }
                        break;
                    case 4:
                        if (value instanceof String) {
                            this.value = Double.valueOf(value);
                            matched = true;
                        } else if ((Object) value instanceof Double) {
                            this.value = value;
                            matched = true;
                        }
                        break;
                    case 5:
                        if (value instanceof String) {
                            this.value = value;
                            matched = true;
                        }
                        break;
                    case 6:
                        if (value instanceof String) {
                            this.value = DATE_FORMAT.parse(value);
                            matched = true;
                        } else if ((Object) value instanceof Date) {
                            this.value = value;
                            matched = true;
                        }
                        break;
                    case 7:
                        if (value instanceof String) {
                            // The string is read as hexadecimal bytes and decoded as an image;
                            // decodeByteArray returns null for bytes that are not an image, and
                            // that still counts as matched.
                            byte[] b = DataUtils.hex2Bytes(value);
                            this.value = BitmapFactory.decodeByteArray(b, 0, b.length);
                            matched = true;
                        } else if ((Object) value instanceof Bitmap) {
                            this.value = value;
                            matched = true;
                        }
                        break;
                    default:
                        throw new FormatException("No se ha reconocido el formato del objeto " + value);
                }
                if (!matched) {
                    throw new FormatException();
                }
            } catch (Exception ex) {
                throw new FormatException("El valor " + value + " no tiene el formato " + org.xmlpull.mxp1.TypeCodeNames.fieldTypeName(field.code) + " " + ex.getMessage());

            }
        }
    }

    /**
     * Compares the candidate against the stored value with the candidate on the left: under
     * GREATER with 10 stored, condMatch(12) is true. REGEX returns false here, as does a stored
     * value that is not Comparable, such as a Pattern or Bitmap.
     */
    public boolean condMatch(Comparable valor) {
        if (!(this.value instanceof Comparable)) return false;
        Comparable valor1 = (Comparable) this.value;
        switch (this.operator) {
            case EQUAL:
                return (valor.compareTo(valor1) == 0);
            case SMALLER:
                return (valor.compareTo(valor1) < 0);
            case SMALLERorEQUAL:
                return (valor.compareTo(valor1) <= 0);
            case GREATER:
                return (valor.compareTo(valor1) > 0);
            case GREATERorEQUAL:
                return (valor.compareTo(valor1) >= 0);
        }
        return false;
    }

    /**
     * Valid only when operator is REGEX, since otherwise the cast to Pattern throws
     * ClassCastException; the whole string must match, not just part of it.
     */
    public boolean condMatch(String valor) {
        return ((Pattern) this.value).matcher(valor).matches();
    }
}
