/*
 * Loads a JSON repository of map services from a file into WmsLayer lists, grouped by their group
 * field. readMSRepository reads the whole file first to skip empty content, then reopens it as a
 * stream for JsonReader. readMSLayerList walks the top-level array, and readWMSLayer builds one
 * WmsLayer from each object. One shared instance is kept and replaced whenever a different type is
 * requested. The context and type are used only to build the error message.
 */
package es.vellanor.ita.crtcyl.client.configure;

import android.content.Context;
import android.util.JsonReader;

import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import ogc.wms.WmsLayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.LayerUtils;

public class MapServiceRepositoryReader {

    private static final Log LOGGER = LogFactory.getLog(MapServiceRepositoryReader.class);

    private static MapServiceRepositoryReader instance = null;

    private Context context;
    private String type;

    private MapServiceRepositoryReader(final Context context, final String type) {
        this.context = context;
        this.type = type;
    }

    /**
     * An instance asked for with the same type is reused even if the context differs, so the first
     * context given for that type stays in use. Alternating calls with different types each
     * discard the previous instance.
     */
    public static MapServiceRepositoryReader getInstance(final Context context, final String type) {
        if (instance == null || !type.equals(instance.type))
            instance = new MapServiceRepositoryReader(context, type);

        return instance;
    }

    /**
     * Returns one list per group, and an entry without a URL still creates its group. Example:
     * entries A(g1, url u), B(g1, empty url) and C(g2, empty url) give g1 -> [A] and g2 -> []. g1
     * is sorted again after B even though B was not added.
     */
    private HashMap<String, List> readMSLayerList(final JsonReader reader) throws IOException {
        final HashMap<String, List> layers = new HashMap<>();

        //Para cada WMS Layer o Map Service
        reader.beginArray();
        while (reader.hasNext()) {
            final WmsLayer fk = readWMSLayer(reader);

            // Later entries of an existing group are added only if their URL is non-empty, and the
            // list is re-sorted after each one.
            if (layers.containsKey(fk.group )) {
                if (!fk.urlMapService.isEmpty())
                    layers.get(fk.group).add(fk);

                LayerUtils.sortLayers(layers.get(fk.group));

            } else {
                // The first entry of a group creates its list, so a group whose URLs are all empty
                // maps to an empty list instead of being absent.
                final List<WmsLayer> serviceList = new ArrayList<>();

                //Only the MapServices who have URL-Service is added to ServiceList
                if (!fk.urlMapService.isEmpty())
                    serviceList.add(fk);

                layers.put(fk.group, serviceList);
            }
        }
        // endArray needs the whole array to be consumed. The loop above ensures this, because it
        // runs until hasNext is false.
        reader.endArray();

        return layers;
    }


    /**
     * Parses one JSON object. Keys not listed are skipped, and missing keys leave their field
     * null, which is passed to WmsLayer as is. nextString also accepts numeric values and returns
     * them as text, so "rangeMin": 1000 reads as "1000".
     */
    private WmsLayer readWMSLayer(final JsonReader reader) throws IOException {
        String type = null;
        String service = null;
        String layer = null;
        String name = null;
        String description = null;
        String group = null;
        String version = null;
        String version2 = null;
        String image = null;
        String min = null;
        String max = null;
        String invertAxisOrientation = null;

        reader.beginObject();
        while (reader.hasNext()) {
            final String fieldname = reader.nextName();
            switch (fieldname) {
                case "type":
                    type = reader.nextString();
                    break;
                case "url":
                    service = reader.nextString();
                    break;
                case "layerName":
                    layer = reader.nextString();
                    break;
                case "name":
                    name = reader.nextString();
                    break;
                case "description":
                    description = reader.nextString();
                    break;
                case "group":
                    group = reader.nextString();
                    break;
                case "versionWMS":
                    version = reader.nextString();
                    break;
                case "srid":
                    // The "srid" value goes into version2, the second version argument of the
                    // WmsLayer constructor.
                    version2 = reader.nextString();
                    break;
                case "imageType":
                    image = reader.nextString();
                    break;
                case "rangeMin":
                    min = reader.nextString();
                    break;
                case "rangeMax":
                    max = reader.nextString();
                    break;
                case "invertAxisOrientation":
                    invertAxisOrientation = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return new WmsLayer(group, type, service, layer, name, description, version, version2, image, min, max, invertAxisOrientation);
    }

    public HashMap<String, List> readMSRepository(String repFile) throws IOException {

        HashMap<String, List> mapServices = new HashMap<>();

        FileInputStream inputStream = null;

        try {
            String json = FileUtils2.readFileToString(repFile);

            // Null or empty text returns an empty map before any stream is opened, so a blank
            // repository is not an error.
            if (json == null || json.equals("") || json.isEmpty())
                return mapServices;

            inputStream = new FileInputStream(repFile);

            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

            mapServices = this.readMSLayerList(reader);

        } catch (IOException e) {
            // Only IOException is logged with the type-specific message and rethrown, and that
            // includes malformed JSON reported by JsonReader. Other runtime exceptions, such as a
            // structure mismatch from JsonReader, pass through uncaught. The finally block closes
            // the stream in both cases.
            LOGGER.error(String.format(context.getString(R.string.error_readMSRepository), type), e);
            throw new IOException(e);
        } finally {
            // Cierre del stream
            FileUtils2.closeInputStream(inputStream);
        }

        return mapServices;
    }
}
