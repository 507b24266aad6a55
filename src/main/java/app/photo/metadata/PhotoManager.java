/*
 * Loads, indexes and reclassifies the photo files of one layer, or of the general pictures folder
 * when the layer is null. The constructor resolves the folder and file-name suffix, creates the
 * folder if needed and submits a task to the manager's own single-thread executor. loadPhoto reads
 * a file's metadata, gives it the next key and adds it to both the synchronized list and the
 * quadtree, and callers lock the quadtree before touching it. classify looks up a feature whose
 * c_uuid matches the photo; linkToLayer then finds or creates the link layer for that feature's
 * layer and moves the file to that layer's manager through insertPhoto, dropping it here with
 * removePhoto. PhotoLayerManager must already be initialized before linking, because getInstance
 * throws otherwise.
 */
package app.photo.metadata;

import app.dialog.FragmentHelpers;

import android.graphics.Color;

import androidx.activity.ActionRunnable;
import androidx.appcompat.widget.StepRunnable;
import androidx.emoji2.text.PhotoClassificationResult;

import com.vividsolutions.jts.geom.Envelope;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactoryImpl;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.resource.NoLockImpl;
import es.vellanor.ita.crtcyl.core.model.resource.ResourceLock;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor;
import es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer;

import app.dao.CrtDaoFactory;
import com.vividsolutions.jts.index.quadtree.Quadtree;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import app.schema.ColumnDef;
import map.style.StyleValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que gestiona la carga de los ficheros de cada capa.
 * Cada gestor maneja una capa concreta.
 */
public final class PhotoManager {
    public static final Log log = LogFactory.getLog(PhotoManager.class);

    /**
     * Null for the general pictures folder; otherwise this is the photo or link layer whose files
     * this manager owns.
     */
    public final Layer layer;
    public final MapActivity activity;
    public final File directory;
    public final String suffix;
    public final PhotoFileFilter storage;
    /**
     * Null only when layer is null, and loadPhoto uses a non-null kind to require a GPS position.
     */
    public final FileKind kind;
    /**
     * Spatial index of photo envelopes. Every read and write here, and in
     * PhotoLayerManager.findPhotosInArea, synchronizes on this object.
     */
    public final Quadtree index = new Quadtree();
    /**
     * Kept in ascending key order because loadPhoto appends with a counter that only grows.
     * findByKey's binary search depends on that order.
     */
    public final List photos = Collections.synchronizedList(new ArrayList<PhotoMetadata>());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Last key handed out. loadPhoto pre-increments it, so the first photo gets key 1.
     */
    public int counter;
    /**
     * Vector layers with a c_uuid column, built on the first findGeometry call and reused by every
     * later call.
     */
    public ArrayList classifiedLayers;

    /**
     * Constructor.
     *
     * @param layer    Capa tipo foto que va a pasar a gestionar.
     * @param activity Actividad principal.
     */
    public PhotoManager(final Layer layer, final MapActivity activity) {
        String idLayer = "";
        FileKind fileKind = null;
        if (activity == null)
            throw new RuntimeException("BaseMapActivity nulo.");

        this.layer = layer;

        File path;
        // With no layer, the files go to the pictures folder under the application directory, with
        // no kind, id or suffix.
        if (layer == null) {
            path = new File(AppConstants.SD_DIR + "/" + AppConstants.APPDIR + "/pictures");
            idLayer = "";
            suffix = "";
        } else {
            if (layer instanceof LinkVectorialLayer) {
                fileKind = FileKind.LINKED;
            } else {
                fileKind = FileKind.PHOTO;
            }
            // The layer's source must be a PhotoServiceDescriptor, and its path becomes the
            // managed folder.
            path = new File(((PhotoServiceDescriptor) layer.getSource()).getPath());
            if (fileKind.equals(FileKind.PHOTO)) {
                idLayer = layer.getId();
                suffix = "";
            } else {
                // linkToLayer builds link layer ids as "fotos_" plus the linked layer id, so
                // dropping the first six characters recovers that id. The suffix then tags the
                // file names with the kind marker and that id.
                idLayer = layer.getId().substring(6);
                suffix = new StringBuilder().append(fileKind.marker).append(idLayer).toString();
            }
        }
        this.kind = fileKind;
        storage = new PhotoFileFilter(kind, idLayer);
        directory = path;
        if (directory == null) {
            throw new RuntimeException("Error al cargar PhotoManager. PathLayer nulo.");
        }

        this.activity = activity;

        // mkdirs is false too when another thread (the map's start) has just made the folder.
        if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new RuntimeException("No se ha podido crear el directorio '" + directory.getAbsolutePath());
        }

        counter = 0;

        // Submitted last, after every field is set, so the task on the manager's executor sees a
        // fully built manager.
        executor.submit(new ActionRunnable(this, 14));
    }

    /**
     * Runs classify over the given photos once the map has its layers.
     */
    public static void classifyPending(final PhotoManager manager, final List photos) {
        try {
            // Espera a que el mapa tenga sus capas cargadas
            while (manager.activity.mapFragment == null || manager.activity.mapFragment.getLayers() == null) {
                // Polls every 100 ms because findGeometry reads the map's layers and cannot run
                // before they exist.
                Thread.sleep(100L);
            }

            // Iterates a snapshot because a successful classification can remove the photo from
            // the manager's list through linkToLayer and removePhoto.
            final List<PhotoMetadata> copy = new ArrayList<>(photos);
            for (final PhotoMetadata photo : copy) {
                // Photos already marked stale by an earlier classification, or already assigned to
                // a layer, are skipped.
                if (!photo.stale && photo.layer == null) {
                    manager.classify(photo);
                }
            }
        } catch (final InterruptedException e) {
            // An interrupt during the wait ends the run with a log entry, and no photo is
            // classified.
            log.info("Proceso de clasificación inerrunpido. " + e.getMessage());
        }
    }

    /**
     * Loads each file in order, logging and skipping those that throw. A file that no longer
     * exists yields null from loadPhoto, and that null is still added to the result.
     */
    public static ArrayList loadFiles(final PhotoManager manager, final ArrayList files) {
        final ArrayList metadata = new ArrayList<>();
        for (final File file : (ArrayList<File>) files) {
            try {
                metadata.add(manager.loadPhoto(file));
            } catch (final NoGpsPositionException e) {
                log.error(new StringBuilder().append("El archivo '").append(file.getName()).append("' no se ha cargado. ").append(e.getMessage()).toString());
            } catch (final IOException e) {
                log.error(new StringBuilder().append("Fallo al procesar el archivo '").append(file.getName()).append("' :").append(e.getMessage()).toString());
            }
        }
        return metadata;
    }

    /**
     * The result is returned even when nothing matched or linking failed. The feature is recorded
     * before linking, and the photo is marked stale only when linkToLayer returns without
     * throwing.
     */
    public PhotoClassificationResult classify(final PhotoMetadata photo) {
        final PhotoClassificationResult result = new PhotoClassificationResult(this, photo);
        try {
            final Feature feature = findGeometry(photo);
            if (feature != null) {
                result.feature = feature;
                linkToLayer(photo, feature, result);
                photo.stale = true;
            }
        } catch (final PhotoClassificationException e) {
            log.error(new StringBuilder().append("Error al clasificar la foto '").append(photo.file.getName()).append("'. ").append(e.getMessage()).toString());
        }
        return result;
    }

    /**
     * Returns true for a null photo or when the file is gone afterwards. After insertPhoto has
     * renamed the file away, exists is false and nothing is deleted.
     */
    public boolean removePhoto(final PhotoMetadata photo) {
        if (photo == null) {
            return true;
        }
        final File file = photo.file;
        synchronized (index) {
            // The quadtree finds the entry only through the same envelope that was used when the
            // photo was inserted.
            index.remove(photo.envelope, photo);
        }
        photos.remove(photo);
        return !file.exists() || file.delete();
    }

    /**
     * Searches the cached layers in order and returns the first feature whose c_uuid equals the
     * photo's uuid. It returns null for a null photo, a null uuid or no match.
     */
    public Feature findGeometry(final PhotoMetadata photo) {
        if (photo != null && photo.uuid != null) {
            if (classifiedLayers == null) {
                classifiedLayers = new ArrayList();

                // Capas vectoriales que tienen el campo c_uuid
                for (Layer layer : (List<Layer>) activity.mapFragment.getLayers()) {
                    if (layer instanceof VectorialLayer) {
                        // Layers of vectorial type 40 are left out, and linkToLayer gives that
                        // type to the link layers it creates.
                        if (((VectorialLayer) layer).getVectorialType() != 40) {
                            final ResourceLock lock = layer.getResourceLock();
                            try {
                                if (lock != null) {
                                    // Waits in 10 ms steps until no one holds the layer's lock,
                                    // then takes it for the column read. The finally block
                                    // releases it.
                                    while (lock.isLocked()) {
                                        try {
                                            Thread.sleep(10L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    lock.doAcquire(this);
                                }

                                CrtDaoFactory factory = CrtDaoFactory.getInstance(activity);
                                VectorialLayer vectorLayer = (VectorialLayer) layer;
                                List<ColumnDef> fieldList = ((BaseSpatiaLiteFeatureDAO) factory.resolveVectorFeatureDao(vectorLayer)).getSqliteFields((VectorialLayer) layer);
                                Iterator<ColumnDef> fields = fieldList.iterator();

                                while (fields.hasNext()) {
                                    ColumnDef field = fields.next();
                                    // Column names are compared ignoring case, and one match is
                                    // enough to add the layer.
                                    if ("c_uuid".equalsIgnoreCase(field.name)) {
                                        classifiedLayers.add(vectorLayer);
                                        break;
                                    }
                                }
                            } catch (DAOException e) {
                                // A DAO failure on one layer is logged, and that layer is left out
                                // of the cache for the life of this manager.
                                log.error(new StringBuilder().append("Error al crear lista de capas de búsqueda de geometría. ").append(e.getMessage()).toString());
                            } finally {
                                if (lock != null) {
                                    lock.doRelease(this);
                                }

                            }
                        }
                    }
                }
            }

            Iterator layers = classifiedLayers.iterator();

            while (layers.hasNext()) {
                VectorialLayer vectorialLayer = (VectorialLayer) layers.next();
                ResourceLock lock = vectorialLayer.getResourceLock();

                try {
                    try {
                        if (lock != null) {
                            while (lock.isLocked()) {
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            lock.doAcquire(this);
                        }

                        CrtDaoFactory factory = CrtDaoFactory.getInstance(activity);
                        BaseSpatiaLiteFeatureDAO dao = (BaseSpatiaLiteFeatureDAO) factory.resolveVectorFeatureDao(vectorialLayer);
                        Filter filter = new Filter();
                        filter.setParameter("c_uuid", photo.uuid);
                        // Results are requested in SRS 4326, the same SRS given to created link
                        // layers.
                        List matches = dao.search(4326, vectorialLayer, filter, false);
                        if (matches.size() > 0) {
                            // The finally block still releases the lock when this return runs.
                            return (Feature) matches.get(0);
                        }
                    } catch (DAOException e) {
                        log.error(new StringBuilder().append("Hubo un problema al consultar la geometría: ").append(e.getMessage()).toString());
                    }
                } finally {
                    if (lock != null) {
                        lock.doRelease(this);
                    }

                }
            }
        }

        return null;
    }

    /**
     * Binary search by key over the ordered list. With keys 1, 2, 5, 7 and key 5, cur is 1 (key 2,
     * so beg becomes 2), then cur is (3 + 2) / 2 = 2, which holds key 5 and is returned.
     */
    public PhotoMetadata findByKey(final int key) {
        PhotoMetadata photo = null;
        final List photos = this.photos;

        int beg = 0;
        int end = photos.size() - 1;
        while (beg <= end) {
            final int cur = (end + beg) / 2;
            photo = (PhotoMetadata) photos.get(cur);
            if (key > photo.key) {
                beg = cur + 1;
            } else if (key < photo.key) {
                end = cur - 1;
            } else {
                return photo;
            }
        }

        return null;
    }

    /**
     * Renames a file into this manager's folder under a name rebuilt from its parsed parts, then
     * loads it. Any parse, rename or load failure gives null.
     */
    public synchronized PhotoMetadata insertPhoto(final File source) {
        PhotoFileName fileName = null;
        try {
            fileName = new PhotoFileName(source);
        } catch (final Exception e) {
            log.error(new StringBuilder().append("No se ha podido insertar la foto '").append(source.getName()).append("' ").append(e.getMessage()).toString());
            return null;
        }

        final String extra = fileName.extra != null ? fileName.extra : "";
        // A name without a uuid gets a fresh random one, so every inserted file carries a uuid.
        final UUID uuid = fileName.uuid != null ? fileName.uuid : UUID.randomUUID();
        String timestamp = "";
        if (fileName.date != null) {
            // The shared static formatter is locked so that concurrent managers do not format
            // through it at the same time.
            synchronized (PhotoFileName.TIMESTAMP_FORMAT) {
                timestamp = PhotoFileName.TIMESTAMP_FORMAT.format(fileName.date);
            }
        }
        if (fileName.sequence != null) {
            timestamp = new StringBuilder().append(timestamp).append(fileName.sequence).toString();
        }
        // Example: extra empty, uuid U, date text D, sequence 2, empty suffix and extension jpg
        // give "U_D2.jpg". With no date or sequence, the name is "U.jpg".
        if (!timestamp.isEmpty()) {
            timestamp = new StringBuilder().append("_").append(timestamp).toString();
        }
        final StringBuilder tgtNameBuilder = new StringBuilder();
        tgtNameBuilder.append(extra).append(uuid).append(timestamp).append(suffix);
        tgtNameBuilder.append(".").append(fileName.extension);
        final File target = new File(directory, tgtNameBuilder.toString());

        // When the source already has the target path, no rename is needed. A failed rename
        // returns null and leaves the file where it was.
        if (source.equals(target) || source.renameTo(target)) {
            try {
                return loadPhoto(target);
            } catch (NoGpsPositionException e) {
                log.error(new StringBuilder().append("El archivo '").append(source.getName()).append("' no se ha insertado. ").append(e.getMessage()).toString());
            } catch (IOException e) {
                log.error(new StringBuilder().append("Fallo al insertar la foto '").append(target.getName()).append("'. ").append(e.getMessage()).toString());
            }
            return null;
        } else {
            return null;
        }
    }

    public void linkToLayer(final PhotoMetadata photo, final Feature feature, final PhotoClassificationResult result) throws PhotoClassificationException {
        if (photo == null) {
            return;
        }

        final PhotoLayerManager manager = PhotoLayerManager.getInstance();
        final String fullLinkId = new StringBuilder().append("fotos_").append(feature.getLayer().getId()).toString();
        final String linkedId = fullLinkId.substring(6);
        VectorialLayer linked = null;
        // The feature's own layer must be on the map; otherwise the exception reaches classify,
        // which logs it.
        if ((linked = (VectorialLayer) manager.findLayer(linkedId)) == null) {
            throw new PhotoClassificationException(FragmentHelpers.concatThree("Capa de enlace inexistente '", linkedId, "'"));
        }
        final File linkedDir = new File(manager.photosDir.getAbsolutePath());
        Layer target = null;
        // A link layer is created only on first use for a given feature layer, and later photos
        // reuse the one found on the map.
        if ((target = manager.findLayer(fullLinkId)) == null) {
            final LinkVectorialLayer vectorialLayer = new LinkVectorialLayer();
            target = vectorialLayer;
            target.setName(fullLinkId);
            target.setId(fullLinkId);
            target.setDescripcion(new StringBuilder().append(MapActivity.instance.getString(R.string.linked_photo_layer_description)).append(" '").append(linked.getId()).append("'").toString());

            vectorialLayer.setLinkedTo(linked.getId());

            final PhotoServiceDescriptor sd = new PhotoServiceDescriptor();
            sd.setId(fullLinkId);
            sd.setClassNameManager("es.vellanor.ita.crtdrd.photos.model.PhotoLayerManager");
            sd.setPath(linkedDir.getAbsolutePath());
            target.setSource(sd);
            // Type 40 keeps this layer out of findGeometry's c_uuid search.
            vectorialLayer.setVectorialType(40);

            // Color de la simbología de la capa enlazada
            final String linkedSymbId = linked.getSymbId();
            // Takes the fill color for polygons and the line or mark color otherwise. Any other
            // style, or a missing symbology, leaves color null and leads to defaultPhoto.
            Integer color = null;
            if (linkedSymbId != null) {
                final SymbologyFactory factory = MapActivity.instance.mapFragment.symbologyFactory;
                if (factory.containsSymbology(linkedSymbId)) {
                    final Style2D style = factory.getStyle(linkedSymbId);
                    if (style instanceof PolygonStyle) {
                        color = ((Integer) ((PolygonStyle) style).getFillColor()).intValue();
                    } else if (style instanceof LineStyle) {
                        color = ((Integer) ((LineStyle) style).getColor()).intValue();
                    } else if (style instanceof MarkStyle) {
                        color = ((Integer) ((MarkStyle) style).getColor()).intValue();
                    }
                }
            }

            // Simbología gestionada de color más cercano en tono, saturación y brillo
            String symbologyId = null;
            if (color != null) {
                final float[] hsv = new float[3];
                Color.RGBToHSV(Color.red(color.intValue()), Color.green(color.intValue()),
                        Color.blue(color.intValue()), hsv);
                final ArrayList candidates = new ArrayList<>();
                final SymbologyFactoryImpl impl = MapActivity.instance.mapFragment.symbologyFactory;
                final List<String> managedSymbologies = impl.getManagedSymbologies();
                if (managedSymbologies != null) {
                    for (final String managedId : managedSymbologies) {
                        final Symbology symbology = impl.getSymbology(managedId);
                        if (symbology.getName() != null) {
                            // Only StyleValue styles of named symbologies become candidates. setId
                            // tags each style with its symbology id so the pick can be read back.
                            final Style2D style = impl.getStyle(symbology.getId());
                            if (style instanceof StyleValue) {
                                style.setId(symbology.getId());
                                candidates.add(style);
                            }
                        }
                    }
                }
                final float[] candidateHsv = new float[3];
                // Hue distances are at most 180, and saturation and value differences at most 1,
                // so the first candidate always beats these starting values.
                final float[] best = {181.0F, 1.0F, 1.0F};
                // Candidates are ranked by hue distance, then saturation, then value. Only a
                // strictly smaller distance replaces the current pick, so on a full tie the
                // earlier candidate wins.
                for (int i = 0; i < candidates.size(); i++) {
                    final StyleValue candidate = (StyleValue) candidates.get(i);
                    final int rgb = (Integer) candidate.value;
                    Color.RGBToHSV(Color.red(rgb), Color.green(rgb), Color.blue(rgb), candidateHsv);
                    final float hueDiff = Math.abs(hsv[0] - candidateHsv[0]);
                    // Hue wraps around the circle: hues 350 and 10 differ by 340, giving a
                    // distance of min(340, 20) = 20.
                    final float hueDistance = Math.min(hueDiff, 360.0F - hueDiff);
                    if (!(hueDistance > best[0])) {
                        if (hueDistance < best[0]) {
                            symbologyId = candidate.getId();
                            best[0] = hueDistance;
                            best[1] = Math.abs(hsv[1] - candidateHsv[1]);
                            best[2] = Math.abs(hsv[2] - candidateHsv[2]);
                        } else {
                            final float saturationDistance = Math.abs(hsv[1] - candidateHsv[1]);
                            if (!(saturationDistance > best[1])) {
                                if (saturationDistance < best[1]) {
                                    symbologyId = candidate.getId();
                                    best[1] = saturationDistance;
                                    best[2] = Math.abs(hsv[2] - candidateHsv[2]);
                                } else {
                                    final float valueDistance = Math.abs(hsv[2] - candidateHsv[2]);
                                    if (!(valueDistance > best[2]) && valueDistance < best[2]) {
                                        symbologyId = candidate.getId();
                                        best[2] = valueDistance;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            target.setSymbId(symbologyId == null ? "defaultPhoto" : symbologyId);
            target.setSrs(4326);

            vectorialLayer.setFeatures(new ArrayList<Feature>());
            target.setExportable(false);

            target.setEnabled(true);
            target.setVisible(true);
            target.setEditable(true);
            target.setDeletable(false);
            target.setIdentifiable(true);
            target.setSelectable(true);
            target.setSearchable(true);
            target.setInspeccionable(true);
            target.setCanCreate(false);
            target.setCanCopy(false);
            target.setCanPaste(false);
            target.setLayerRemovable(true);
            target.setLayerEditable(true);
            target.setCanChangeSymbology(false);
            target.setCanDieCut(false);
            target.setCanEditVertices(true);
            target.setCanDeleteAll(false);
            target.setCanSanitize(false);
            target.setEditAfterCreation(false);
            target.setRange(new Range(0, 21));
            target.setLabelRange(new Range(0, 21));
            target.setResourceLock(new NoLockImpl());
            target.setAttributesClassName("es.vellanor.ita.crtdrd.photos.dao.impl.DefaultPhotoDAO");
            target.setZOrder(0);
            // The new layer is handed to the UI thread, while this method continues on the calling
            // thread.
            StepRunnable linkingAction = new StepRunnable(13, manager, target);
            manager.activity.runOnUiThread(linkingAction);

            result.linkLayerCreated = true;
        }

        // getManager creates and caches the target's manager on first use, which also creates its
        // folder and starts its executor task.
        photo.layer = manager.getManager(target).layer;
        photo.modified = true;
        result.layer = photo.layer;

        // A photo without a GPS position takes the centroid of the matched feature's geometry, and
        // the file is rewritten with it.
        if (photo.location == null) {
            photo.setLocation(feature.getGeometry().getCentroid());
            photo.saveToFile();
        }

        if (!PhotoLayerManager.hasNoId(photo.layer)) {
            // The file moves into the target manager's folder, and only when that succeeds is the
            // photo dropped from this manager.
            final PhotoMetadata inserted = manager.getManager(photo.layer).insertPhoto(photo.file);
            if (inserted != null) {
                removePhoto(photo);
            }
        }
    }

    /**
     * A null or missing file gives null. Otherwise the file gets the next key, its metadata is
     * read, and it is listed and indexed.
     */
    public synchronized PhotoMetadata loadPhoto(final File file) throws IOException, NoGpsPositionException {
        if (file != null && file.exists()) {
            final PhotoFile photo = new PhotoFile(++counter, file);
            photo.updateLocation();
            photo.updateDirection();
            photo.updateDescription();
            photo.updateDate();
            photo.updateUuid();
            photo.updateAbsolutePath();
            final PhotoMetadata photoData = (PhotoMetadata) photo.item;
            // Only the general folder manager, whose kind is null, accepts photos without a
            // location.
            if (photoData.location == null && kind != null) {
                throw new NoGpsPositionException(new StringBuilder().append("El fichero '").append(photoData.file.getName()).append("' no contiene posición GPS").toString());
            }
            photoData.layer = layer;
            photoData.modified = true;

            photoData.index = this;
            photos.add(photoData);
            final Envelope e = photoData.envelope;
            // A photo without an envelope is listed but cannot be found by area queries.
            if (e != null) {
                synchronized (index) {
                    index.insert(e, photoData);
                }
            }

            return photoData;
        } else {
            return null;
        }
    }

}
