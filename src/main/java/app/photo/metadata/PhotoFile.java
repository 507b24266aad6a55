package app.photo.metadata;

import android.nfc.FormatException;

import com.vividsolutions.jts.geom.Point;

import android.media.ExifInterface;
import app.files.FileEntry;

import es.vellanor.ita.crtcyl.util.ExifUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class makes a manipulation of the data metadata of the photo.
 * <p>
 */
public final class PhotoFile extends FileEntry {

    public static final Log LOG = LogFactory.getLog(PhotoFile.class);
    public final ExifInterface exif;
    public final PhotoFileName name;

    /**
     * Constructor del bean a partir de un fichero imagen
     * Se le pasa el fichero y se extraen los metadatos
     *
     * @param key Clave única
     * @param srcFile Fichero imagen
     * @throws IOException si el fichero no existe o es un directorio
     */
    public PhotoFile(int key, File srcFile) throws IOException {
        // Checked before ExifInterface and PhotoMetadata are built, so a missing file fails with
        // IOException.
        if (!srcFile.exists()||srcFile.isDirectory()) {
            throw new IOException("El fichero '" + srcFile.getName() + "'. No puede ser un directorio y debe existir.");
        }

        item = new PhotoMetadata(key, srcFile);
        exif = new ExifInterface(srcFile.getPath());
        PhotoFileName parsedName = null;
        // A name that does not fit the pattern is tolerated: name stays null and the update
        // methods rely on EXIF alone.
        try {
            parsedName = new PhotoFileName(srcFile);
        } catch (FormatException e) {
            String message = "No se ha podido conseguir información del nombre de fichero. '" + srcFile.getName() + "'";
            LOG.trace(message);
        }
        name = parsedName;
    }


    public final void updateLocation() {
        com.vividsolutions.jts.geom.Point point = ExifUtils.readGpsLocation(exif);
        ((PhotoMetadata) item).setLocation(point);
    }

    /**
     * The EXIF date wins. The date from the file name is used only when the record still has no
     * date afterwards.
     */
    public final void updateDate() {
        ((PhotoMetadata) item).setDate(ExifUtils.readDateTime(exif));
        if (((PhotoMetadata) item).date == null && name != null) {
            ((PhotoMetadata) item).setDate(name.date);
        }
    }

    public final void updateDescription() {
        String text = exif.getAttribute("ImageDescription");
        ((PhotoMetadata) item).setDescription(text);

    }

    public final void updateDirection() {
        Double direction = ExifUtils.readImgDirection(exif);
        // A missing EXIF direction becomes 0, so the record always has a direction after this
        // call.
        direction = direction==null?0:direction;
        ((PhotoMetadata) item).setDirection(direction);
    }

    public final void updateAbsolutePath() {
        ((PhotoMetadata) item).absoluteFile = new File(((PhotoMetadata) item).file.getAbsolutePath());
    }

    public final void updateUuid() {
        // The record keeps its existing uuid when the file name carries none.
        if ((this.name != null) && (this.name.uuid != null)) {
                ((PhotoMetadata) item).uuid = this.name.uuid;
        }
    }
}
