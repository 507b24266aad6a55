package app.photo.metadata;

import androidx.appcompat.widget.StepRunnable;

import com.vividsolutions.jts.geom.Envelope;

import es.vellanor.ita.crtcyl.core.model.Layer;

import app.listeners.MapActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase para manejar globalmente la carga de todas las instancias de {@link PhotoManager}
 * de forma que estén disponibles en cualquier parte de la aplicación, tanto para
 * su visualización como para su edición.
 */
public final class PhotoLayerManager {
    public static final Log log = LogFactory.getLog(PhotoLayerManager.class);
    public static final ConcurrentHashMap managersById = new ConcurrentHashMap<>();
    public static PhotoLayerManager instance;
    public final MapActivity activity;
    public final String layerId;
    public File photosDir;

    /**
     * Constructor parametrizado.
     *
     * @param activity    Activity de la aplicación.
     * @param vectorLayer Identificador de la instancia.
     */
    public PhotoLayerManager(final MapActivity activity,
                             final String vectorLayer) {
        this.activity = activity;
        this.layerId = vectorLayer;
    }

    /**
     * Inicializa el cargador de fotografías.
     *
     * @param activity      Activity de la aplicación.
     * @param vectorLayerId Identificador de la instancia.
     */
    public static void initialize(final MapActivity activity,
                                  final String vectorLayerId) {
        if (activity == null) {
            log.error("El contexto pasado a PhotoLayerManager es nulo.");
            throw new RuntimeException("El contexto es nulo o no es una instancia de BaseMapActivity.");
        }

        // A new instance and load task are created only when there is no instance yet or the layer
        // id differs. Calling again with the same id keeps the current instance and submits
        // nothing.
        if (instance == null || !instance.layerId.equals(vectorLayerId)) {
            instance = new PhotoLayerManager(activity, vectorLayerId);
            // Each initialization gets its own single-thread executor, which is passed to the task
            // along with the new instance.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new StepRunnable(12, instance, executor));
        }
    }

    /**
     * Devuelve una instancia de {@link PhotoLayerManager}.
     *
     * @return Una instancia de {@link PhotoLayerManager}.
     */
    public static PhotoLayerManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            log.error("PhotoLayerManager Debe haberse instanciado antes con un contexto válido.");
            throw new RuntimeException("Debe haberse instanciado antes con un contexto válido.");
        }
    }

    /**
     * A layer is in use while the map still shows a layer with its id.
     */
    public static boolean isInUse(final Layer layer) {
        return instance != null && !hasNoId(layer) && instance.findLayer(layer.getId()) != null;
    }

    public static boolean hasNoId(final Layer layer) {
        return layer == null || layer.getId() == null || layer.getId().isEmpty();
    }

    public Layer findLayer(final String idLayer) {
        // Returns the first layer whose id matches, or null. idLayer must not be null.
        for (final Layer layer : (List<Layer>) activity.mapFragment.getLayers()) {
            if (idLayer.equals(layer.getId())) {
                return layer;
            }
        }
        return null;
    }

    public PhotoManager getManager(final Layer layer) {
        // A null layer maps to one shared key, so every call without a layer reuses the same
        // default-directory manager. The id must not be null, because ConcurrentHashMap rejects
        // null keys.
        final String key = layer == null ? "" : layer.getId();

        PhotoManager manager = (PhotoManager) managersById.get(key);
        if (manager == null) {
            manager = new PhotoManager(layer, activity);
            managersById.put(key, manager);
        }
        return manager;
    }

    public ArrayList findPhotosInArea(final Layer layer,
                                      final double minX, final double minY,
                                      final double maxX, final double maxY) {
        // Returns null rather than an empty list when the layer is missing or has no id.
        if (hasNoId(layer)) {
            return null;
        }
        // Envelope takes (x1, x2, y1, y2), so the arguments are reordered from minX, minY, maxX,
        // maxY.
        final Envelope e = new Envelope(minX, maxX, minY, maxY);
        final PhotoManager manager = getManager(layer);

        final List result;
        // Queries lock the index, as loadPhoto and removePhoto do when they modify it. The result
        // is copied so callers never iterate inside the lock.
        synchronized (manager.index) {
            result = manager.index.query(e);
        }
        return new ArrayList<>(result);
    }

    public ArrayList getPhotos(final Layer layer) {
        if (hasNoId(layer)) {
            return null;
        }

        final PhotoManager manager = getManager(layer);
        // Returns a snapshot, so callers never hold the live synchronized list.
        return new ArrayList<>(manager.photos);
    }

}
