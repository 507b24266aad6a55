/*
 * Maps finisher names to class names and creates finisher objects by reflection. The constructor
 * reads frmdrdFinisherInstances.properties from the assets into the static instances map, and
 * getInstance builds that object once and keeps it in the static instance field. getFinisher looks
 * up the table's RenraNexFinisher name in instances, creates the mapped class through
 * instantiateFinisher, and falls back to EntityEditFinisher when nothing is mapped or creation
 * fails. getFinisher reads the static map directly, so with a non-null table getInstance must have
 * run first; otherwise instances is still null.
 */
package app.finisher;

import app.dialog.FragmentHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.frmdrd.client.ui.finisher.EntityEditFinisher;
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
 * Factoría para instanciar finisher.
 * Carga un fichero de propiedades ("frmdrdFinisherInstances.properties") de la carpeta assets.
 * La clase del finisher debe poseer un constructor (Context, Activity, FeedbackView, ActionMode).
 */
public final class FinisherFactory2
{
    public static final Log log = LogFactory.getLog(FinisherFactory2.class);
    /**
     * Raw map from property key to class name. It is null until the first construction and is
     * replaced by every constructor run.
     */
    public static HashMap instances = null;
    public static FinisherFactory2 instance = null;

    public FinisherFactory2(Context context)
    {
        // A fresh map on every construction, so building a second factory drops the entries loaded
        // earlier.
        instances = new HashMap();
        AssetManager assMgr = null;
        InputStream is = null;
        Properties properties = null;

        assMgr = context.getResources().getAssets();
        try
        {
            is = assMgr.open("frmdrdFinisherInstances.properties");
            properties = new Properties();
            properties.load(is);

            Set keys = properties.keySet();
            if (keys != null)
            {
                Iterator it = keys.iterator();
                String classBySR = null;
                String classToGet = null;
                while (it.hasNext())
                {
                    classBySR = (String) it.next();
                    // Values are fully qualified class names that are later passed to
                    // Class.forName.
                    classToGet = (String) properties.get(classBySR);

                    if (instances.containsKey(classBySR) == false && classToGet != null)
                    {
                        log.info("A\u00f1adiendo Finisher: " + classBySR + "=" + classToGet);
                        instances.put(classBySR, classToGet);
                    }
                }
            }
        }
        catch (IOException e)
        {
            log.warn(
                    "Error al cargar las instancias de los Finisher del fichero de propiedades \u00bfel fichero no existe?");
        }
        finally
        {
            FileUtils2.closeInputStream(is);
        }

    }

    /**
     * Returns null when the class name is null or empty, when context, activity or feedback is
     * null, or when loading the class, finding the constructor or creating the object throws; mode
     * may be null. The class needs a public constructor taking (Context, Activity, FeedbackView,
     * ActionMode), because getConstructor only finds public ones, and it must implement Finisher
     * or the cast throws and is caught.
     */
    public static Finisher instantiateFinisher(String finisherClass,
                                               Context context, Activity activity, FeedbackView feedback, ActionMode mode)
    {
        Finisher result = null;

        if (finisherClass != null && finisherClass.length() != 0 && context != null && activity != null && feedback != null)
        {
            try
            {
                Object[] params = new Object[]{context, activity, feedback, mode};
                Class[] paramTypes = new Class[]{Context.class, Activity.class, FeedbackView.class, ActionMode.class};
                Class finisherClazz = Class.forName(finisherClass);
                Constructor cons = finisherClazz.getConstructor(paramTypes);
                result = (Finisher) cons.newInstance(params);
                log.info("Finisher: " + finisherClass);
            }
            catch (Exception e)
            {
                log.error("Error al instanciar el finalizador", e);
            }
        }
        return result;
    }

    /**
     * With a null table, or a name that has no entry in the map (get returns null and
     * instantiateFinisher rejects it), the generic EntityEditFinisher is created, so the result is
     * never null. The log line uses "Desconocido" when there is no table.
     */
    public static Finisher getFinisher(Table table, Context context, Activity activity, FeedbackView feedback, ActionMode mode)
    {
        Finisher finisher = null;
        String finisherName = null;
        String finisherNameSimple = null;

        // Obtenemos de la tabla (config) el nombre del finalizador
        if (table != null)
        {
            finisherName = table.getRenraNexFinisher();
            // buscamos en el map la clase de dicho finalizador
            finisherNameSimple = (String) instances.get(finisherName);

            finisher = instantiateFinisher(finisherNameSimple, context, activity, feedback, mode);
        }

        // Si no se ha encontrado un finalizador asociado se utiliza el genérico
        if (finisher == null)
        {
            finisher = new EntityEditFinisher(context, activity, feedback, mode);
        }

        log.info(FragmentHelpers.newBuilderTriple("RenraNexFinisher para la tabla ",
                                (table != null) ? table.getName() : "Desconocido", " --> ")
                .append(finisher.getClass().getName()).toString());
        return finisher;
    }

    /**
     * Obtiene la instancia de la factoría.
     * Siempre devuelve la misma instancia (Singleton)
     */
    public static FinisherFactory2 getInstance(Context context)
    {
        // Only the context of the first call is used to read the assets; contexts passed in later
        // calls are ignored once instance is set.
        if (instance == null)
        {
            instance = new FinisherFactory2(context);
        }
        return instance;
    }
}
