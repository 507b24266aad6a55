package es.vellanor.ita.crtcyl.client.configure;

import android.content.Context;
import android.util.JsonWriter;

import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import ogc.wms.WmsLayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.LayerUtils;

/**
 * Escribe el repositorio de servicios de mapas en un fichero de tipo JSON.
 *
 */
public class MapServiceRepositoryWriter {

    private static final Log LOGGER = LogFactory.getLog(MapServiceRepositoryWriter.class);

    private static MapServiceRepositoryWriter instance = null;
    private Context context;
    private String type;

    /**
     * Writes every layer as one JSON array. The list goes through LayerUtils.sortLayers first, so
     * the file follows that order whatever order the caller passes.
     */
    private void writeMSLayerList(JsonWriter writer, List<WmsLayer> layerList) throws IOException {

        writer.beginArray();
        LayerUtils.sortLayers(layerList);

        for (WmsLayer layerConfig : layerList) {

            // Las capas con nombre de capa WMS se escriben como WMS; el resto como TMS
            if (StringUtils.isNotEmpty(layerConfig.layerWMS)) {
                writeWMSLayer(writer, layerConfig);

            } else {
                writeTMSLayer(writer, layerConfig);
            }
        }

        writer.endArray();
    }

    /**
     * TMS entries carry no layerName, versionWMS, srid or imageType keys. Only the shared fields,
     * the zoom range and the axis flag are written.
     */
    private void writeTMSLayer(JsonWriter writer, WmsLayer layer) throws IOException {

        writer.beginObject();

        writer.name("group").value(layer.group);
        writer.name("type").value(layer.type);
        writer.name("url").value(layer.urlMapService);
        writer.name("name").value(layer.name);
        writer.name("description").value(layer.description);

        writer.name("rangeMin").value(layer.rangeMin);
        writer.name("rangeMax").value(layer.rangeMax);

        writer.name("invertAxisOrientation").value(layer.invertAxisOrientation);

        writer.endObject();
    }

    /**
     * The key names here and in writeTMSLayer make up the file format, so renaming a key changes
     * what is stored. layerName is taken from layerWMS.
     */
    private void writeWMSLayer(JsonWriter writer, WmsLayer layer) throws IOException {

        writer.beginObject();

        writer.name("group").value(layer.group);
        writer.name("type").value(layer.type);
        writer.name("url").value(layer.urlMapService);
        writer.name("layerName").value(layer.layerWMS);
        writer.name("name").value(layer.name);
        writer.name("description").value(layer.description);
        writer.name("versionWMS").value(layer.versionWMS);
        writer.name("srid").value(layer.srid);
        writer.name("imageType").value(layer.imageType);
        writer.name("rangeMin").value(layer.rangeMin);
        writer.name("rangeMax").value(layer.rangeMax);
        writer.name("invertAxisOrientation").value(layer.invertAxisOrientation);

        writer.endObject();
    }

    /**
     * Añade un servicio de mapas al repositorio.
     *
     * @param startMenu Ruta al fichero de repositorio de servicios de mapas.
     * @param layer Objeto que contiene el servicio de mapas a añadir.
     * @throws IOException
     */
    public void addMSLayer(String startMenu, WmsLayer layer) throws IOException {

        // Every change is a full cycle: read the whole file, flatten all groups, apply the change
        // and overwrite the file. A failure is logged and rethrown wrapped, with the original as
        // cause.
        try {
            HashMap<String, List> serviceRepository = MapServiceRepositoryReader.getInstance(context, type).
                    readMSRepository(startMenu);
            List<WmsLayer> layerList = getMapServiceLayersList(serviceRepository);
            layerList.add(layer);
            LayerUtils.sortLayers(layerList);

            writeMSRepository(startMenu, layerList);

        } catch (IOException e) {
            LOGGER.error(String.format(context.getString(R.string.error_addingNewMSService), type), e);
            throw new IOException(e);
        }
    }

    /**
     * Borra el servicio de mapas que ocupa la posición indicada dentro de su grupo.
     *
     * @param startMenu Ruta al fichero de repositorio de servicios de mapas.
     * @param position Posición del documento a eliminar.
     * @param layerConfig El último layerConfig obtenido.
     * @throws IOException
     */
    public void deleteMSLayer(String startMenu, int position, WmsLayer layerConfig, Context context) throws IOException {

        try {
            HashMap<String, List> serviceRepositoryHashMap = MapServiceRepositoryReader.getInstance(context, type).
                    readMSRepository(startMenu);

            // layerConfig.group must be a key of the repository. position indexes that group's
            // list after sorting.
            List<WmsLayer> layerList = serviceRepositoryHashMap.get(layerConfig.group);
            // Sorting first makes position refer to the same order the layers are written in.
            LayerUtils.sortLayers(layerList);
            // If this removes the last layer of the group, the empty list becomes a placeholder in
            // getMapServiceLayersList, so the group stays in the file.
            layerList.remove(position);

            // The change was made on the list held by the map, so flattening the map picks it up.
            List<WmsLayer> updatedLayerList = getMapServiceLayersList(serviceRepositoryHashMap);
            writeMSRepository(startMenu, updatedLayerList);

        } catch (IOException e) {
            LOGGER.error(String.format(context.getString(R.string.error_deletingMSService), type), e);
            throw new IOException(e);
        }
    }

    /**
     * The file is read and written twice. All layers of oldGroup are dropped and only layerConfig
     * is added back. If the add fails, the file already lacks oldGroup.
     */
    public void modifyGroup(String startMenu, String oldGroup, WmsLayer layerConfig) throws IOException {

        try {
            deleteGroup(startMenu, oldGroup);
            addMSLayer(startMenu, layerConfig);

        } catch (IOException e) {
            LOGGER.error(String.format(context.getString(R.string.error_modifyingMSService), type), e);
            throw new IOException(e);
        }
    }

    /**
     * Método que se utiliza para editar servicios de mapas.
     *
     * @param startMenu Ruta al fichero de repositorio de servicios de mapas.
     * @param position La posición que ocupa el documento a editar.
     * @param layerConfig El último documento obtenido.
     * @throws IOException
     */
    public void modifyMSLayer(String startMenu, int position, WmsLayer layerConfig) throws IOException {

        try {
            HashMap<String, List> serviceRepositoryHashMap = MapServiceRepositoryReader.getInstance(context, type).
                    readMSRepository(startMenu);

            List<WmsLayer> layerList = serviceRepositoryHashMap.get(layerConfig.group);
            LayerUtils.sortLayers(layerList);
            // Remove, add and then sort again, so the edited layer takes its sorted place even if
            // its name changed.
            layerList.remove(position);
            layerList.add(layerConfig);

            LayerUtils.sortLayers(layerList);
            List<WmsLayer> updatedLayerList = getMapServiceLayersList(serviceRepositoryHashMap);

            writeMSRepository(startMenu, updatedLayerList);

        } catch (IOException e) {
            LOGGER.error(String.format(context.getString(R.string.error_modifyingMSService), type), e);
            throw new IOException(e);
        }
    }

    /**
     * Removes by position from the old layer's group, then adds the new one. Each step rewrites
     * the file.
     */
    public void moveToMSLayer(String startMenu, int position, WmsLayer oldlayerConfig, WmsLayer layerConfig) throws IOException {

        try {
            deleteMSLayer(startMenu, position, oldlayerConfig, context);
            addMSLayer(startMenu, layerConfig);

        } catch (IOException e) {
            LOGGER.error(context.getString(R.string.error_movingToGroup), e);
            throw new IOException(e);
        }
    }

    private MapServiceRepositoryWriter(Context context, String type) {

        this.context = context;
        this.type = type;
    }

    /**
     * Only one instance is shared. It is replaced whenever type differs from the current one, and
     * type must not be null. For the same type, the context from the first call is kept.
     */
    public static MapServiceRepositoryWriter getInstance(Context context, String type) {

        if (instance == null || !type.equals(instance.type)) {
            instance = new MapServiceRepositoryWriter(context, type);
        }

        return instance;
    }

    /**
     * Flattens the map into one list. A group with no layers becomes a single placeholder from
     * createEmptyLayerConfig, so its name survives the write. HashMap order is arbitrary, hence
     * the final sort.
     */
    private List<WmsLayer> getMapServiceLayersList(HashMap<String, List> serviceRepository) {

        List<WmsLayer> layerList = new ArrayList<WmsLayer>();

        for (Map.Entry<String, List> groupDocuments : serviceRepository.entrySet()) {

            if (groupDocuments.getValue().size() == 0) {
                layerList.add(LayerUtils.createEmptyLayerConfig(groupDocuments.getKey()));

            } else {
                layerList.addAll(groupDocuments.getValue());
            }
        }

        LayerUtils.sortLayers(layerList);

        return layerList;
    }

    private boolean isWMS() {

        return type.equals(context.getString(R.string.wms));
    }

    /**
     * Borra todos los layers cuyo campo group se corresponda con oldGroup.
     *
     * @param startMenu Ruta al fichero de repositorio de servicios de mapas.
     * @param oldGroup Nombre del grupo a eliminar.
     * @throws IOException
     */
    public void deleteGroup(String startMenu, String oldGroup) throws IOException {

        try {
            HashMap<String, List> serviceRepositoryHashMap = MapServiceRepositoryReader.getInstance(context, type).
                    readMSRepository(startMenu);
            // Removing a group that is not present changes nothing, but the file is still
            // rewritten.
            serviceRepositoryHashMap.remove(oldGroup);
            List<WmsLayer> layerList = getMapServiceLayersList(serviceRepositoryHashMap);

            writeMSRepository(startMenu, layerList);

        } catch (IOException e) {
            LOGGER.error(String.format(context.getString(R.string.error_deletingMSService), type), e);
            throw new IOException(e);
        }
    }

    /**
     * Escribe en el fichero de configuración los cambios en los servicios de mapas del repositorio.
     *
     * @param repositoryPath Ruta al fichero de repositorio de servicios de mapas.
     * @param layerList Lista con los servicios de mapas.
     * @throws IOException
     */
    public void writeMSRepository(String repositoryPath, List<WmsLayer> layerList) throws IOException {

        JsonWriter writer = null;
        FileOutputStream fileOutputStream = null;

        try {
            // El fichero se sobrescribe por completo.
            fileOutputStream = new FileOutputStream(repositoryPath);
            writer = new JsonWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
            writer.setIndent("  ");
            writeMSLayerList(writer, layerList);
            // Closing the writer flushes the buffered characters into the stream. On an error the
            // file, already truncated on opening, may be left partial.
            writer.close();

        } catch (IOException e) {
            LOGGER.error(String.format(context.getString(R.string.error_writeMSRepository), type), e);
            throw new IOException(e);

        } finally {
            FileUtils2.closeFileOutputStream(fileOutputStream);
        }
    }
}
