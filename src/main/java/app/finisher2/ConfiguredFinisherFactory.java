/*
 * Loads a properties asset that maps finisher ids to fully qualified class names into a static
 * map, then builds the Finisher for each kind of layer edit from it. Each getter reads the edited
 * layer's id for its edit kind, looks up the class name in that map and builds the class by
 * reflection. If there is no layer, no mapping or the build fails, it falls back to a built-in
 * finisher. The constructor (reached through getInstance) must run before any getter, because the
 * getters read finisherClasses, which only the constructor fills. All instances share that one
 * static map.
 */
package app.finisher2;

import app.dialog.FragmentHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.ActionMode;

import app.draw.EditFinisher;
import app.edit.DeleteFeatureFinisher;
import app.edit.DivisionFinisher;
import app.edit.EntityEditFinisher;
import app.edit.FeatureLoadFinisher;
import app.edit.FeatureSaveFinisher;
import app.edit.MapEditFinisher;
import app.edit.OverlapCheckFinisher;
import app.edit.UnionFinisher;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.crtdrd.finisher.FinisherFactory;
import es.vellanor.ita.frmdrd.client.ui.finisher.RenraNexFinisher;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;

import app.feedback.FeedbackView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementación de la interfaz FinisherFactory que permite configurar qué Finisher
 * se debe instanciar para cada tipo de edición de cada capa en el fichero
 * assets/crtdrdFinisherInstances.properties.<br/>
 * Cada línea del fichero de propiedades asocia el identificador de Finisher indicado
 * por la capa con el nombre completo de la clase a instanciar.
 *
 * @see es.vellanor.ita.crtdrd.finisher.FinisherFactory
 */
public final class ConfiguredFinisherFactory implements FinisherFactory {

    /**
     * La instancia de la fábrica de Finisher.
     */
    public static ConfiguredFinisherFactory instance = null;

    /**
     * Mapa que relaciona el nombre de un finisher con su clase de ejecución.
     */
    public static HashMap finisherClasses = null;

    public static final Log log = LogFactory.getLog(ConfiguredFinisherFactory.class);

    /**
     * Obtiene la instancia de la clase.
     *
     * @return la instancia de la clase.
     */
    public static ConfiguredFinisherFactory getInstance(final Context context) {
        // The factory is created on first use only; later calls return the existing instance and
        // ignore the context they pass.
        if (instance == null) {
            instance = new ConfiguredFinisherFactory(context);
        }
        return instance;
    }

    /**
     * Constructor.
     */
    public ConfiguredFinisherFactory(final Context context) {

        // Every construction replaces the shared static map with a new empty one and reloads it,
        // so entries from any earlier instance are discarded.
        finisherClasses = new HashMap();

        Log oLog = ConfiguredFinisherFactory.log;
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        try {
            // If the asset is absent, open throws IOException, handled below; the map then stays
            // empty and every getter falls back to its built-in finisher.
            inputStream = assetManager.open("crtdrdFinisherInstances.properties");

            Properties properties = new Properties();
            // Properties.load reads key=value lines; a key repeated in the file keeps its last
            // value, so each key yields a single class name.
            properties.load(inputStream);

            Set keySet = properties.keySet();
            if (keySet != null) {
                Iterator keyIterator = keySet.iterator();
                String key, value;
                while (keyIterator.hasNext()) {
                    key = (String) keyIterator.next();
                    // Values are stored as given, without checking that the class exists; that is
                    // only tested later by Class.forName in the getters.
                    if (!finisherClasses.containsKey(key)) {
                        value = (String) properties.get(key);
                        if (value != null) {
                            oLog.info("Añadiendo Finisher: " + key + "=" + value);
                            finisherClasses.put(key, value);
                        }
                    }
                }
            }

        } catch (IOException ioe) {
            // Only IOException is handled here, and construction still completes, leaving a usable
            // factory with an empty map.
            oLog.warn("Error al cargar las instancias de los Finisher del fichero de propiedades "
                    + "¿el fichero no existe?");
        } finally {
            // Releases the asset stream on both the success path and the failure path.
            FileUtils2.closeInputStream(inputStream);
        }
    }


    /**
     * Instancia por reflexión la clase de Finisher indicada.
     *
     * @return el Finisher creado o null si no se ha podido crear.
     */
    public static Finisher instantiate(String className,
                                       Context context, Activity activity,
                                       FeedbackView msgView, ActionMode actionMode) {

        Finisher finisher = null;
        Log oLog = ConfiguredFinisherFactory.log;

        // A null or empty class name, or a null context, activity or msgView, returns null without
        // any reflection; actionMode alone may be null and is passed through as is.
        if (className != null && !className.isEmpty()
                && context != null && activity != null && msgView != null) {
            try {
                Class finisherClass = Class.forName(className);

                // The configured class must have a public constructor taking exactly (Context,
                // Activity, FeedbackView, ActionMode) in that order, since getConstructor finds
                // only public constructors; otherwise NoSuchMethodException is thrown.
                final Constructor constructor =
                        finisherClass.getConstructor(Context.class, Activity.class, FeedbackView.class, ActionMode.class);

                // The cast runs after construction, so a class that builds but is not a Finisher
                // throws ClassCastException here, caught below like the reflection errors.
                finisher = (Finisher) constructor.newInstance(context, activity, msgView, actionMode);
                oLog.info("Finisher: " + className);
            } catch (Exception e) {
                // Any failure (unknown class, wrong constructor, exception inside the constructor,
                // wrong type) is logged and leaves finisher null, which each getter treats as the
                // signal to use its default.
                oLog.error("Error al instanciar el finalizador", e);
            }
        }

        return finisher;
    }


    /* ************************************************************************************* *
     *                                                                                       *
     * Implementación de FinisherFactory                                                     *
     *                                                                                       *
     * ************************************************************************************* */

    /**
     * {@inheritDoc}.
     */
    @Override
    public Finisher getRenraNexFinisher(final Layer editedLayer,
                                         final Context context,
                                         final Activity activity,
                                         final FeedbackView msgView, final ActionMode actionMode) {
        Finisher finisher = null;
        Log oLog = null;

        if (editedLayer != null) {

            // Se obtiene de la capa el identificador del finisher a utilizar
            String layerFinisherNumber = editedLayer.getRenraNexFinisher();
            String className = null;

            // En función de lo configurado, se obtiene el finisher
            className = (String) finisherClasses.get(layerFinisherNumber);
            // Example: if the layer's id is "7" and the file holds 7=a.b.MyFinisher, className is
            // "a.b.MyFinisher" and instantiate builds it; if "7" is not a key, get returns null,
            // instantiate returns null at once and the fallback below runs.
            finisher = instantiate(className, context, activity, msgView, actionMode);
        }

        // The fallback covers a null layer, an id with no mapping and a failed instantiation, so
        // this getter never returns null.
        if (finisher == null) {
            // Acceso estático que fuerza la inicialización de RenraNexFinisher
            Log renraNexLog = RenraNexFinisher.log;
            finisher = new EntityEditFinisher(context, activity, msgView, actionMode);
        }
        oLog = ConfiguredFinisherFactory.log;
        // The layer name is replaced by "Desconocido" when no layer was given, so the log line is
        // built without touching a null layer.
        String logMsg =
                ((StringBuilder) FragmentHelpers.newBuilderTriple("RenraNexFinisher para la capa ",
                        editedLayer != null ? editedLayer.getName() : "Desconocido", " --> "))
                        .append(finisher.getClass().getName()).toString();
        oLog.info(logMsg);

        return finisher;
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    public Finisher getCreateFinisher(final Layer editedLayer,
                                      final Context context,
                                      final Activity activity,
                                      final FeedbackView msgView, final ActionMode actionMode) {
        Finisher finisher = null;
        Log oLog = null;

        if (editedLayer != null) {

            // Se obtiene de la capa el identificador del finisher a utilizar
            String layerFinisherNumber = editedLayer.getCreateFinisher();
            String className = null;

            // En función de lo configurado, se obtiene el finisher
            className = (String) finisherClasses.get(layerFinisherNumber);
            finisher = instantiate(className, context, activity, msgView, actionMode);
        }

        // With nothing configured, the default depends on the layer's vectorial type; editedLayer
        // must be a VectorialLayer here or the cast throws ClassCastException.
        if (finisher == null) {
            int vtype = ((VectorialLayer) editedLayer).getVectorialType();
            // Only the codes 10, 20, 30 and 40 map to a default; for example, type 30 yields an
            // OverlapCheckFinisher. Any other type leaves finisher null, so unlike the other
            // getters this one can return null.
            switch (vtype) {
                case 10:
                    finisher = new FeatureLoadFinisher(context, activity, msgView, actionMode);
                    break;
                case 20:
                    finisher = new FeatureSaveFinisher(context, activity, msgView, actionMode);
                    break;
                case 30:
                    finisher = new OverlapCheckFinisher(context, activity, msgView, actionMode);
                    break;
                case 40:
                    finisher = new EditFinisher(context, activity, msgView, actionMode);
                    break;
                default:
                    break;
            }

        }

        oLog = ConfiguredFinisherFactory.log;
        // The null check on finisher is needed here because the switch default can leave it unset;
        // in that case the log records "ninguno".
        String logMsg =
                ((StringBuilder) FragmentHelpers.newBuilderTriple("CreateFinisher para la capa ",
                        editedLayer != null ? editedLayer.getName() : "Desconocido", " --> "))
                        .append(finisher != null ? finisher.getClass().getName() : "ninguno").toString();
        oLog.info(logMsg);

        return finisher;
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    public Finisher getCopyFinisher(final Layer editedLayer,
                                    final Context context,
                                    final Activity activity,
                                    final FeedbackView msgView,
                                    final CrtdrdMapFragment crtdrdMapFragment,
                                    final ActionMode actionMode) {
        Finisher finisher = null;
        // The logger is fetched up front because the inline reflection below logs through it on
        // both the success path and the error path.
        Log oLog = ConfiguredFinisherFactory.log;

        if (editedLayer != null) {

            // Se obtiene de la capa el identificador del finisher a utilizar
            String layerFinisherNumber = editedLayer.getCopyFinisher();
            String className = null;

            // En función de lo configurado, se obtiene el finisher
            className = (String) finisherClasses.get(layerFinisherNumber);
            // Same guard as instantiate, except that crtdrdMapFragment is not checked, so a null
            // fragment still reaches the configured constructor.
            if (className != null && !className.isEmpty()
                    && context != null && activity != null && msgView != null) {
                try {
                    Class finisherClass = Class.forName(className);

                    // Copy finishers need a five-argument constructor with the map fragment
                    // fourth; a class written for instantiate's four-argument form fails with
                    // NoSuchMethodException, is logged, and the MapEditFinisher fallback is used.
                    final Constructor constructor =
                            finisherClass.getConstructor(Context.class, Activity.class, FeedbackView.class,
                                    CrtdrdMapFragment.class, ActionMode.class);

                    finisher = (Finisher) constructor.newInstance(context, activity, msgView,
                            crtdrdMapFragment, actionMode);
                    oLog.info("Finisher: " + className);
                } catch (Exception e) {
                    oLog.error("Error al instanciar el finalizador", e);
                }
            }
        }

        if (finisher == null) {
            // The default also receives the map fragment, and this getter never returns null.
            finisher = new MapEditFinisher(context, activity, msgView, crtdrdMapFragment, actionMode);
        }
        String logMsg =
                ((StringBuilder) FragmentHelpers.newBuilderTriple("CopyFinisher para la capa ",
                        editedLayer != null ? editedLayer.getName() : "Desconocido", " --> "))
                        .append(finisher.getClass().getName()).toString();
        oLog.info(logMsg);

        return finisher;
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    public Finisher getUnionFinisher(final Layer editedLayer,
                                     final Context context,
                                     final Activity activity,
                                     final FeedbackView msgView, final ActionMode actionMode) {
        Finisher finisher = null;
        Log oLog = null;

        if (editedLayer != null) {

            // Se obtiene de la capa el identificador del finisher a utilizar
            String layerFinisherNumber = editedLayer.getUnionFinisher();
            String className = null;

            // En función de lo configurado, se obtiene el finisher
            className = (String) finisherClasses.get(layerFinisherNumber);
            // Example: a layer whose union id has no key in the properties file gets null from the
            // map, instantiate returns null, and a UnionFinisher is built below.
            finisher = instantiate(className, context, activity, msgView, actionMode);
        }

        if (finisher == null) {
            finisher = new UnionFinisher(context, activity, msgView, actionMode);
        }
        oLog = ConfiguredFinisherFactory.log;
        String logMsg =
                ((StringBuilder) FragmentHelpers.newBuilderTriple("UnionFinisher para la capa ",
                        editedLayer != null ? editedLayer.getName() : "Desconocido", " --> "))
                        .append(finisher.getClass().getName()).toString();
        oLog.info(logMsg);

        return finisher;
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    public Finisher getDeleteFinisher(final Layer editedLayer,
                                      final Context context,
                                      final Activity activity,
                                      final FeedbackView msgView, final ActionMode actionMode) {
        Finisher finisher = null;
        Log oLog = null;

        if (editedLayer != null) {

            // Se obtiene de la capa el identificador del finisher a utilizar
            String layerFinisherNumber = editedLayer.getDeleteFinisher();
            String className = null;

            // En función de lo configurado, se obtiene el finisher
            className = (String) finisherClasses.get(layerFinisherNumber);
            finisher = instantiate(className, context, activity, msgView, actionMode);
        }

        if (finisher == null) {
            // The delete default covers the same three cases as the other getters: no layer, no
            // mapping, or a failed reflective build.
            finisher = new DeleteFeatureFinisher(context, activity, msgView, actionMode);
        }
        oLog = ConfiguredFinisherFactory.log;
        String logMsg =
                ((StringBuilder) FragmentHelpers.newBuilderTriple("DeleteFinisher para la capa ",
                        editedLayer != null ? editedLayer.getName() : "Desconocido", " --> "))
                        .append(finisher.getClass().getName()).toString();
        oLog.info(logMsg);

        return finisher;
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    public Finisher getDivisionFinisher(final Layer editedLayer,
                                        final Context context,
                                        final Activity activity,
                                        final FeedbackView msgView, final ActionMode actionMode) {
        Finisher finisher = null;
        Log oLog = null;

        if (editedLayer != null) {

            // Se obtiene de la capa el identificador del Finisher a utilizar
            String layerFinisherNumber = editedLayer.getCutFinisher();
            String className = null;

            // En función de lo configurado, se obtiene el Finisher
            className = (String) finisherClasses.get(layerFinisherNumber);
            // Division is resolved from the layer's cut finisher id, so the properties key for a
            // division finisher must match what getCutFinisher returns.
            finisher = instantiate(className, context, activity, msgView, actionMode);
        }

        if (finisher == null) {
            // DivisionFinisher is the default when nothing configured could be built, so this
            // getter never returns null.
            finisher = new DivisionFinisher(context, activity, msgView, actionMode);
        }
        oLog = ConfiguredFinisherFactory.log;
        String logMsg =
                ((StringBuilder) FragmentHelpers.newBuilderTriple("DivisionFinisher para la capa ",
                        editedLayer != null ? editedLayer.getName() : "Desconocido", " --> "))
                        .append(finisher.getClass().getName()).toString();
        oLog.info(logMsg);

        return finisher;
    }

}
