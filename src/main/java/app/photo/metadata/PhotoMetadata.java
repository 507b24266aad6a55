/*
 * Holds one photo's record: fixed identity (file, key), editable metadata (uuid, date,
 * description, location, direction) and bookkeeping shared with PhotoManager. Every field can be
 * read or written by PhotoField, either as text or as a typed object. Identity fields reject any
 * value that differs from the current one. The editable setters mark the record modified only on a
 * real change. setLocation also keeps the record's envelope current in the owning manager's
 * spatial index, and saveToFile writes changed values back to the image's EXIF tags.
 */
package app.photo.metadata;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import android.media.ExifInterface;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.util.ExifUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * The class makes the interpretation and the conversion with the object files
 * and the photo metadata
 */
public final class PhotoMetadata {
    /**
     * Text form of datetime for getText and setText; both lock on it, since SimpleDateFormat keeps
     * parse state.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public final File file;
    public final  Integer key;
    /**
     * UUID
     */
    public UUID uuid;
    /**
     * Assigned from outside, for example by PhotoFile.updateAbsolutePath; getText(image_file)
     * dereferences it, so it must be set first.
     */
    public File absoluteFile;
    /**
     * Date & Time
     */
    public Date date;

    public String description;

    public Point location;
    /**
     * Compas direction
     */
    public Double direction;
    /**
     * Set by each setter on a real change; saveToFile returns at once while it is false.
     */
    public boolean modified;
    /**
     * Owning manager: its index field is both the spatial index and the lock for location updates,
     * while saveToFile locks the manager itself.
     */
    public PhotoManager index;
    /**
     * The point's own envelope grown by 1e-6 on each side, which gives the point a non-empty box;
     * it is replaced on each location change.
     */
    public Envelope envelope;
    public  Layer layer;
    public boolean stale;

    public PhotoMetadata(Integer key, File file) {
        this.key = key;
        this.file = file;
    }

    /**
     * Case-insensitive lookup: "DateTime" returns datetime, and an unknown name returns null
     * instead of throwing.
     */
    public static PhotoField fromName(String fieldName) {
        for (PhotoField field : PhotoField.values()) {
            if (field.name().equalsIgnoreCase(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Obtiene de un tipo una representación textual
     */
    public String getText(PhotoField field) {
        // Unset fields are not guarded: uuid and absoluteFile throw NullPointerException, while a
        // null key or direction renders as the text null.
        switch (field) {
            case file:
                return file.getAbsolutePath();
            case pk_uid:
                return String.valueOf(key);
            case image_file:
                return absoluteFile.getAbsolutePath();
            case c_uuid:
                return uuid.toString();
            case geometry:
                WKTWriter writer = new WKTWriter();
                return writer.write(location);

            case direction:
                return String.valueOf(direction);
            case description:
                return description;
            case datetime:
                synchronized (DATE_TIME_FORMAT) {
                    return DATE_TIME_FORMAT.format(date);
                }
        }
        // Reached only for a PhotoField constant with no case above.
        throw new UnsupportedOperationException("Operación no implementada para el campo " + field);

    }

    /**
     * Identity fields accept only text equal to their current getText, so setText(pk_uid, "7")
     * with key 7 changes nothing and any other text throws. Editable fields are parsed and handed
     * to their setters.
     */
    public void setText(PhotoField field, String text) throws java.text.ParseException {
        switch (field) {
            case file:
                if (!equalsText(field, text)) throw new RuntimeException("No esta permitido cambiar el file.");
                break;
            case pk_uid:
                if (!equalsText(field, text)) throw new RuntimeException("No esta permitido cambiar la clave.");
                break;
            case image_file:
                if (!equalsText(field, text))
                    throw new RuntimeException("No esta permitido cambiar el archivo de imagen.");
                break;
            case c_uuid:
                if (!equalsText(field, text))
                    throw new RuntimeException("No esta permitido cambiar el identificador único.");
                break;
            case geometry:
                WKTReader reader = new WKTReader();
                try {
                    // Text must be point WKT such as POINT (1 2): other geometries fail the cast
                    // with ClassCastException, and WKT syntax errors become
                    // java.text.ParseException at offset 0.
                    setLocation((Point) reader.read(text));
                } catch (com.vividsolutions.jts.io.ParseException e) {
                    throw new java.text.ParseException(e.getMessage(), 0);
                }
                break;
            case direction:
                // Non-numeric text throws NumberFormatException from Double.valueOf, not
                // ParseException.
                setDirection(Double.valueOf(text));
                break;
            case description:
                setDescription(text);
                break;
            case datetime:
                synchronized (DATE_TIME_FORMAT) {
                    // Text that does not fit yyyy/MM/dd HH:mm:ss throws java.text.ParseException.
                    setDate(DATE_TIME_FORMAT.parse(text));
                }
                break;
            default:
                throw new UnsupportedOperationException("Operación no implementada para el campo " + field);
        }
    }

    /**
     * Returns the stored objects unconverted, and null for any unset field.
     */
    public Object getValue(PhotoField field) {
        switch (field) {
            case file:
                return file;
            case pk_uid:
                return key;
            case image_file:
                return absoluteFile;
            case c_uuid:
                return uuid;
            case geometry:
                return location;
            case direction:
                return direction;
            case description:
                return description;
            case datetime:
                return date;
        }
        throw new UnsupportedOperationException("Operación no implementada para el campo " + field);
    }

    /**
     * Typed counterpart of setText: identity fields must equal the current value by equals, and
     * editable fields need the matching type or raise ParseException. A Geometry that is not a
     * Point passes the check but fails the cast.
     */
    public void setValue(PhotoField field, Object value) throws java.text.ParseException {
        switch (field) {
            case file:
                if (!equalsValue(field, value)) throw new RuntimeException("No esta permitido cambiar el file.");
                break;
            case pk_uid:
                if (!equalsValue(field, value)) throw new RuntimeException("No esta permitido cambiar la clave.");
                break;
            case image_file:
                if (!equalsValue(field, value))
                    throw new RuntimeException("No esta permitido cambiar el archivo de imagen.");
                break;
            case c_uuid:
                if (!equalsValue(field, value))
                    throw new RuntimeException("No esta permitido cambiar el identificador único.");
                break;
            case geometry:
                if (value instanceof Geometry) {
                    setLocation((Point) value);
                } else {
                    throw new java.text.ParseException(value + " no es del tipo esperado.", 0);
                }
                break;
            case direction:
                if (value instanceof Double) {
                    setDirection((Double) value);
                } else {
                    throw new java.text.ParseException(value + " no es del tipo esperado.", 0);
                }

                break;
            case description:
                if (value instanceof String) {
                    setDescription((String) value);
                } else {
                    throw new java.text.ParseException(value + " no es del tipo esperado.", 0);
                }

                break;
            case datetime:
                if (value instanceof Date) {
                    setDate((Date) value);
                } else {
                    throw new java.text.ParseException(value + " no es del tipo esperado.", 0);
                }
                break;
            default:
                throw new UnsupportedOperationException("Operación no implementada para el campo " + field);
        }
    }

    /**
     * Null leaves the stored date unchanged, so this setter cannot clear it; an equal date does
     * not set modified.
     */
    public void setDate(Date date) {
        if (date == null) return;
        if ((this.date != null) && this.date.equals(date)) return;
        this.date = date;
        modified = true;


    }

    public void setDirection(Double direction) {
        if (direction == null) return;
        // Differences under 0.02 count as no change: with 90.0 stored, 90.01 is ignored, while
        // 90.05 is stored and marks modified.
        if ((this.direction != null) && (Math.abs(this.direction - direction) < 2e-2)) return;
        this.direction = direction;
        modified = true;

    }

    public void setDescription(String description) {
        // Unlike the other setters, this one stores null, which clears a non-null description.
        if ((this.description == null) && (description == null)) return;
        if ((this.description != null) && this.description.equals(description)) return;
        this.description = description;
        modified = true;

    }

    public void setLocation(Point location) {
        if (location == null) return;
        // An unchanged point returns before the envelope or the index is touched.
        if ((this.location != null) && this.location.equals(location)) return;
        this.location = location;
        // Actualizar el índice
        Envelope env = this.envelope;
        this.envelope = this.location.getEnvelopeInternal();
        this.envelope.expandBy(1e-6);
        // The old envelope is removed from the index only when there was one. The first location
        // sets the envelope and inserts it.
        if (this.index != null) {
            // Removal uses the previous envelope, the one the entry was inserted with, and the new
            // one is then inserted, both under the index lock.
            synchronized (this.index.index) {
                if (env != null) this.index.index.remove(env, this);
                if (this.envelope != null) this.index.index.insert(this.envelope, this);
            }
        }
        this.modified = true;
    }

    /**
     * Goes through getText, so it fails the same way on unset fields; two nulls count as equal.
     */
    public boolean equalsText(PhotoField field, String text) {
        String base = getText(field);
        return base == null ? text == null : base.equals(text);
    }

    public boolean equalsValue(PhotoField field, Object value) {
        Object base = getValue(field);
        return base == null ? value == null : base.equals(value);
    }

    /**
     * Actualiza los datos exif del fichero con los de la ficha
     * Los cambios se escriben en el disco en el momento de actualizar.
     */
    public void saveToFile() {

        // index must be set, because it is the lock: a null index throws NullPointerException
        // before modified is checked.
        synchronized (index) {
            if (!modified) return;
            try {
                // Reads the file's current tags; each value below is written only when it differs
                // from the file's, and null record values leave those tags alone.
                ExifInterface exif = new ExifInterface(file);
                if (location != null) {
                    // equals(Object): JTS's equals(Geometry) throws on a file without a position.
                    if (!location.equals((Object) ExifUtils.readGpsLocation(exif)))
                        ExifUtils.writeGpsLocation(location, exif);
                }
                if (direction != null) {
                    if (!direction.equals(ExifUtils.readImgDirection(exif)))
                        ExifUtils.writeImgDirection(direction, exif);
                }
                if (description != null) {
                    if (!description.equals(exif.getAttribute("ImageDescription"))) {
                        exif.setAttribute("ImageDescription", description);
                    }
                }
                if (date != null) {
                    if (!date.equals(ExifUtils.readDateTime(exif))) {
                        ExifUtils.writeDateTime(date, exif);
                    }
                }
                // All changes reach the file in this single save; any failure, I/O included, is
                // only logged and not rethrown.
                exif.saveAttributes();
            } catch (Exception ex) {
                PhotoManager.log.error("No se han podido actualizar los datos exif. " + ex.getMessage());
            }
        }
    }


}
