package app.geom;

import app.dialog.FragmentHelpers;
import app.layers.LayerConfigManager;
import app.listeners.MapActivity;
import ogc.wms.WmsLayer;

import android.net.Uri;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.dao.impl.WMSServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.TMSServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.resource.SemaphoreLockImpl;
import es.vellanor.ita.crtcyl.core.model.source.EndPoint;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sorting.AxisComparator;

/**
 * Static helpers that normalise, convert and validate WmsLayer service settings. Validation
 * failures are reported to the user as toasts on the host activity.
 */
abstract public class LayerUtils {

    public static final Log log = LogFactory.getLog(LayerUtils.class);


    public static void ensureHttpScheme(WmsLayer w) {
        if (w.urlMapService != null && !w.urlMapService.isEmpty()) {
            // si la url no tiene scheme se le añade "http://"
            String prefix = "";
            // The scheme match is case-sensitive.
            if (!w.urlMapService.startsWith("http://") && !w.urlMapService.startsWith("https://")) {
                prefix = "http://";
            }
            w.urlMapService = prefix + w.urlMapService;
        }
    }


    /**
     * Appends key=value only when the key is absent or its value is empty, so an existing
     * non-empty value wins. Only the first value of a repeated parameter is carried over.
     */
    public static void addQueryParameter(String key, String value, WmsLayer w) {
        if (StringUtils.isNotEmpty(w.urlMapService)) {
            Uri parsedUri = Uri.parse(w.urlMapService);
            if (StringUtils.isEmpty(parsedUri.getQueryParameter(key))) {
                Uri.Builder builder = parsedUri.buildUpon();
                Set<String> paramNames = parsedUri.getQueryParameterNames();
                // The query is cleared and every parameter is appended again, so the builder
                // re-encodes each one in its parsed order.
                builder.clearQuery();
                for (String pName : paramNames) {
                    String pValue = parsedUri.getQueryParameter(pName);
                    builder.appendQueryParameter(pName, pValue);
                }
                builder.appendQueryParameter(key, value);
                w.urlMapService = builder.build().toString();
            }
        }
    }


    /**
     * Builds a RasterLayer from the config. Type "WMS" gives a WMS source and any other type gives
     * a TMS source. name and type must be non-null.
     */
    public static RasterLayer createRasterLayer(WmsLayer w) {
        RasterLayer rl = new RasterLayer();
        // Same id derivation as in the validators, e.g. "Base map" becomes "Base_map", so the id
        // checked for uniqueness is the one the layer gets.
        rl.setId(w.name.replace(" ", "_"));
        rl.setName(w.name);
        rl.setDescripcion(w.description);
        EndPoint endPoint = new EndPoint();
        endPoint.setURL(w.urlMapService);
        List<EndPoint> list = new ArrayList<EndPoint>();
        list.add(endPoint);
        SourceDescriptor source;

        if (w.type.equals("WMS")) {
            WMSServiceDescriptor wmssource = new WMSServiceDescriptor();
            source = wmssource;
            source.setEndPointList(list);
            String format = w.imageType;
            // JPG maps to opaque image/jpeg and PNG to transparent image/png. Any other imageType
            // sets neither format nor transparency here.
            if ("JPG".equals(format)) {
                wmssource.setFormat("image/jpeg");
                wmssource.setTransparent(false);
            } else if ("PNG".equals(format)) {
                wmssource.setFormat("image/png");
                wmssource.setTransparent(true);
            }
            wmssource.setLayerName(w.layerWMS);
            wmssource.setRequest("GetMap");
            wmssource.setWmsVersion(w.versionWMS);
            wmssource.setQuality("50");
            wmssource.setEPSG(w.srid);
            wmssource.setInvertAxisOrientation(w.invertAxisOrientation);
        } else {
            TMSServiceDescriptor tmssource = new TMSServiceDescriptor();
            source = tmssource;
            tmssource.setBaseURI(w.urlMapService);
            // TMS tiles always use the "png" extension, whatever imageType says.
            tmssource.setImageExtension(StringUtils.lowerCase("PNG"));
            //si la orietación del eje es la contraria a la estándar invertir su uso
            tmssource.setInvertY(StringUtils.equalsIgnoreCase(w.invertAxisOrientation, "Y"));

        }
        rl.setSource(source);
        rl.setEnabled(true);

        //todo --> consultar si toca
        rl.setVisible(true);

        //todo --> consultar si toca
        rl.setEditable(false);

        // All feature-level actions are switched off; removing the layer is the only one allowed.
        rl.setDeletable(false);
        rl.setIdentifiable(false);
        rl.setSelectable(false);
        rl.setSearchable(false);
        rl.setInspeccionable(false);
        rl.setCanCreate(false);
        rl.setCanCopy(false);
        rl.setCanPaste(false);

        rl.setLayerRemovable(true);
        rl.setLayerEditable(false);
        rl.setCanChangeSymbology(false);
        rl.setCanDieCut(false);
        rl.setCanEditVertices(false);
        rl.setCanDeleteAll(false);
        rl.setCanSanitize(false);

        //FIXME valores fijos???
        int nmin = Integer.parseInt(w.rangeMin);
        // rangeMin must parse as an integer. rangeMax defaults to 21 only when null, so an empty
        // string throws NumberFormatException. E.g. "5" and null give Range(5, 21).
        int nmax = w.rangeMax != null ? Integer.parseInt(w.rangeMax) : 21;
        rl.setRange(new Range(nmin, nmax));
        // Each layer gets its own lock instance.
        rl.setResourceLock(new SemaphoreLockImpl());

        //todo --> consultar si toca
        rl.setZOrder(0);
        return rl;
    }

    /**
     * Drops every parameter whose name equals key ignoring case, e.g. "request" also removes
     * "REQUEST". The URL is rebuilt even when the key is absent, keeping only the first value of
     * each remaining name.
     */
    public static void removeQueryParameter(String key, WmsLayer w) {
        if (StringUtils.isNotEmpty(w.urlMapService)) {
            Uri parsedUri = Uri.parse(w.urlMapService);
            Set<String> paramNames = parsedUri.getQueryParameterNames();
            Uri.Builder builder = parsedUri.buildUpon();
            builder.clearQuery();
            for (String pName : paramNames) {
                if (!pName.equalsIgnoreCase(key)) {
                    String pValue = parsedUri.getQueryParameter(pName);
                    builder.appendQueryParameter(pName, pValue);
                }
            }
            w.urlMapService = builder.build().toString();
        }
    }

    /**
     * All text fields start as "" rather than null. An empty type later selects the TMS branch in
     * createRasterLayer.
     */
    public static WmsLayer createEmptyLayerConfig(String type) {
        WmsLayer wl = new WmsLayer();

        wl.group = type;
        wl.urlMapService = "";
        wl.type = "";
        wl.layerWMS = "";
        wl.name = "";
        wl.description = "";
        wl.versionWMS = "";
        wl.srid = "";
        wl.imageType = "";
        wl.rangeMin = "";
        wl.rangeMax = "";

        return wl;
    }

    public static void sortLayers(List<WmsLayer> serviceLayers) {
        // Sorts in place, so the list must be mutable.
        Collections.sort(serviceLayers, new AxisComparator(9));
    }

    /**
     * True only when lcm has no layer with this id. Any exception from the lookup is shown as a
     * WMS creation error, even during TMS validation, and yields false.
     */
    public static boolean checkIdAvailable(MapActivity host, LayerConfigManager lcm, String id, String silayer) {
        boolean ok = false;
        try {
            if (lcm.hasLayer(id)) {
                Toast.makeText(host, host.getString(R.string.error_already_existing_id) + " " + silayer, Toast.LENGTH_LONG).show();
            } else {
                ok = true;
            }
        } catch (Exception e) {
            Toast.makeText(host, String.format(host.getString(R.string.error_creating_ms_layer), host.getString(R.string.wms)), Toast.LENGTH_LONG).show();
        }
        return ok;
    }

    /**
     * Fails with msgShort when nombre is null or shorter than 3 characters, otherwise with
     * msgIncorrect on a mismatch. matches() needs the whole string to fit patron, even without a
     * trailing $. At most one toast is shown.
     */
    public static boolean validatePattern(MapActivity host, String nombre, String patron, String msgShort, String msgIncorrect) {
        boolean ok = true;
        Toast toast = null;

        if (nombre == null || nombre.length() < 3) {
            toast = Toast.makeText(host, msgShort, Toast.LENGTH_LONG);
            ok = false;
        } else if (!Pattern.compile(patron).matcher(nombre).matches()) {
            toast = Toast.makeText(host, msgIncorrect, Toast.LENGTH_LONG);
            ok = false;
        }
        if (toast != null) {
            toast.show();
        }
        return ok;
    }

    /**
     * Valida que los campos mínimos de configuración del servicio TMS son válidos
     *
     * @param host actividad sobre la que se muestran los mensajes
     * @param lcm  layerConfigManager
     * @param w    TMS en configuración
     * @return true si es válido
     */
    public static boolean validateTmsLayer(MapActivity host, LayerConfigManager lcm, WmsLayer w) {
        boolean ok = true;

        // Each check returns on its first failure, so the user sees a single message.
        String id = w.name.replace(" ", "_");
        String silayer = id + ".sqlite";

        //Comprobar URL (No puede estar vacía)
        ok = validateUrlNotEmpty(host, w.urlMapService, host.getString(R.string.tms));
        if (!ok) {
            return ok;
        }

        //Comprobar nombre del servicio (min. tamaño y patrón)
        //<editor-fold desc="Comprobar nombre de servicio">
        ok = validatePattern(host, w.name, "^[a-zA-Z0-9 _]+", host.getString(R.string.error_name_tooshort),
                host.getString(R.string.error_allowed_characters_on_name));
        if (!ok) {
            return ok;
        }
        //</editor-fold>


        //Comprobar id (min. tamaño y patrón)
        //<editor-fold desc="Comprobar id">
        ok = validatePattern(host, id, "^[a-zA-Z0-9_]+", host.getString(R.string.error_id_tooshort),
                host.getString(R.string.error_allowed_characters_on_id));
        if (!ok) {
            return ok;
        }
        //</editor-fold>

        //Comprobar si el id ya existe
        //<editor-fold desc="Comprobar si el id ya existe">
        // comprobamos si el id está disponible
        ok = checkIdAvailable(host, lcm, id, silayer);
        //</editor-fold>
        return ok;
    }

    /**
     * Only null and "" fail; a string of spaces passes.
     */
    public static boolean validateUrlNotEmpty(MapActivity host, String url, String tipoServicio) {
        boolean ok;
        // comprobacion 1 --> no debe estar vacia
        if (url == null || "".equals(url)) {
            ok = false;
            Toast.makeText(host, String.format(host.getString(R.string.error_url_mustbefilled), tipoServicio), Toast.LENGTH_LONG).show();
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Valida que los campos mínimos de configuración del servicio WMS son válidos
     *
     * @param host actividad sobre la que se muestran los mensajes
     * @param lcm  layerConfigManager
     * @param w    WMS en configuración
     * @return true si es válido
     */
    public static boolean validateWmsLayer(MapActivity host, LayerConfigManager lcm, WmsLayer w) {
        String id = w.name.replace(" ", "_");
        String silayer = id + ".sqlite";
        boolean ok = true;

        //Comprobar URL (No puede estar vacía)
        ok = validateUrlNotEmpty(host, w.urlMapService, host.getString(R.string.wms));
        if (!ok) {
            return ok;
        }

        //Comprobar capa wms (min. tamaño y patrón)
        //<editor-fold desc="Comprobar capa wms">
        ok = validatePattern(host, w.layerWMS, "^[a-zA-Z0-9_.:]+", host.getString(R.string.error_wmslayer_tooshort),
                host.getString(R.string.error_allowed_characters_on_wmslayer));
        if (!ok) {
            return ok;
        }
        //</editor-fold>

        //Comprobar nombre del servicio (min. tamaño y patrón)
        //<editor-fold desc="Comprobar nombre de servicio">
        ok = validatePattern(host, w.name, "^[a-zA-Z0-9 _]+", host.getString(R.string.error_name_tooshort),
                host.getString(R.string.error_allowed_characters_on_name));
        if (!ok) {
            return ok;
        }
        //</editor-fold>

        //Comprobar id (min. tamaño y patrón)
        //<editor-fold desc="Comprobar id">
        ok = validatePattern(host, id, "^[a-zA-Z0-9_]+", host.getString(R.string.error_id_tooshort),
                host.getString(R.string.error_allowed_characters_on_id));
        if (!ok) {
            return ok;
        }
        //</editor-fold>

        //Comprobar SRid (requerido y númerico)
        // Comprobar versión WMS (requerido)
        // Comprobar tipo de imagen
        //<editor-fold desc="Comprobar SRid, versión WMS y tipo de imagen">
        // comprobacion 2 --> no debe estar vacia
        String srid = w.srid;
        if (srid == null || "".equals(srid)) {
            ok = false;
            FragmentHelpers.showStringToastForHost(host, R.string.error_srid_mustbefilled, host, Toast.LENGTH_LONG);
            return ok;
        } else {
            // comprobacion 3 --> debe ser un número que se parsea correctamente
            try {
                // Fails when srid is not an integer or GeometryUtils.isValidSrid rejects it. Parse
                // errors are logged before the invalid-SRID toast.
                int sridInt = Integer.parseInt(srid);
                if (!GeometryUtils.isValidSrid(sridInt)) {
                    ok = false;
                }
            } catch (Exception e) {
                log.error("Error al comprobar el sistema de referencia", e);
                ok = false;
            }
        }
        // <editor-fold desc="Mensajes">
        if (!ok) {
            FragmentHelpers.showStringToastForHost(host, R.string.error_invalidsrid, host, Toast.LENGTH_LONG);
        }
        //</editor-fold>

        if (ok) {
            // comprobacion 4 --> la version del wms debe rellenarse o es un dato obligatorio
            String _wmsVersion = w.versionWMS;
            ok = !(_wmsVersion == null || "".equals(_wmsVersion));
            // <editor-fold desc="Mensajes">
            if (!ok) {
                FragmentHelpers.showStringToastForHost(host, R.string.error_wmsversion_mustbefilled, host, Toast.LENGTH_LONG);
            }
            //</editor-fold>

            if (ok) {
                // comprobacion 5 --> la imagetype del wms debe rellenarse o es un dato obligatorio
                String _imageType = w.imageType;
                ok = !(_imageType == null || "".equals(_imageType));
                // <editor-fold desc="Mensajes">
                if (!ok) {
                    FragmentHelpers.showStringToastForHost(host, R.string.error_imagetype_mustbefilled, host, Toast.LENGTH_LONG);
                }
                //</editor-fold>
                if (ok) {
                    // comprobamos si el id está disponible
                    ok = checkIdAvailable(host, lcm, id, silayer);
                }
            }
        }
        //</editor-fold>

        return ok;
    }
}
