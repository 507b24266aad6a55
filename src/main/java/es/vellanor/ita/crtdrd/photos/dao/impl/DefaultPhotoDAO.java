/*
 * Runs feature DAO operations for photo layers against photo metadata held by the
 * PhotoLayerManager singleton rather than against a database. Inserts register the image file with
 * the layer's manager and use the returned key as the feature id. Updates find the photo by that
 * key, copy field values and location into it and persist with saveToFile. Searches, overlap
 * checks and navigation select PhotoMetadata entries and convert them to features through
 * decodePhotos. Write paths call registerFields with the layer's PhotoServiceDescriptor before
 * their other steps, and several bulk, copy and reset operations throw
 * UnsupportedOperationException.
 */
package es.vellanor.ita.crtdrd.photos.dao.impl;

import app.dialog.FragmentHelpers;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;
import es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.listeners.AppConstants;

import app.photo.metadata.PhotoField;
import app.photo.metadata.PhotoLayerManager;
import app.photo.metadata.PhotoMetadata;

import app.query.ShareSearcher;

import app.photo.PhotoPoint;

/**
 * DAO de las capas de fotografías. Los datos de las fotografías se obtienen a través de la
 * clase {@link PhotoLayerManager}.
 */
public class DefaultPhotoDAO extends SqlitePhotoDAO implements OverlapFeatureDAO, ShareSearcher {

    /**
     * Añade a la consulta las expresiones de simbología y etiquetado de la capa.
     *
     * @param layer La capa.
     * @param query La consulta de partida.
     * @return La consulta con las expresiones añadidas.
     */
    private String querySymbologyEspression(VectorialLayer layer, String query) {
        String symbId = layer.getSymbId();
        String symbologyExpression = layer.getSymbologyExpression();
        String labelExpression = layer.getLabelExpression();
        String labelSymbologyExpression = layer.getLabelSymbologyExpression();
        // An expression found among the layer's symbologies for symbId takes precedence over the
        // layer's own symbologyExpression, so only one symbologyExpression column is ever
        // appended.
        String symbExpression = getSymbologyExpression(layer.getSymbologies(), symbId);

        if (symbExpression != null) {
            // Each expression is appended with its alias and a trailing comma, leaving the query
            // ready for the caller to append further columns.
            query = FragmentHelpers.concatThree(query, symbExpression, " symbologyExpression,");
        } else if (symbologyExpression != null) {
            query = FragmentHelpers.concatThree(query, symbologyExpression, " symbologyExpression,");
        }

        // An empty label expression is skipped here, while the label symbology expression below is
        // checked only for null.
        if (labelExpression != null && !"".equals(labelExpression)) {
            query = FragmentHelpers.concatThree(query, labelExpression, " labelExpression,");
        }

        if (labelSymbologyExpression != null) {
            query = FragmentHelpers.concatThree(query, labelSymbologyExpression, " labelSymbologyExpression,");
        }

        return query;
    }

    /**
     * Devuelve el DataField asociado a un nombre de campo.
     *
     * @param fields El conjunto de campos.
     * @param field  El campo.
     * @return El DataField, o nulo si no existe dicho campo.
     */
    public DataField get(DataField[] fields, PhotoField field) {
        // A null array or a null field gives null, as does a field that is not present.
        if (fields == null || field == null) {
            return null;
        }

        for (DataField df : fields) {
            // Names are compared to the enum constant's name ignoring case, and the first match
            // wins; a DataField named "FILE" matches PhotoField.file.
            if (df.getFieldName().equalsIgnoreCase(field.name())) {
                return df;
            }
        }

        return null;
    }

    /**
     * Comprueba si una lista tiene un campo concreto.
     *
     * @param fields Los campos.
     * @param field  El campo a comprobar.
     * @return verdadero en caso de que exista.
     */
    public boolean hasField(List<PhotoField> fields, PhotoField field) {
        boolean hasField = false;

        // A null list or field reports false rather than throwing.
        if (fields == null || field == null) {
            return hasField;
        }

        for (PhotoField f : fields) {
            // Compares with equals, so the list must hold the same PhotoField value; no name
            // matching is done here.
            if (f.equals(field)) {
                hasField = true;
                break;
            }
        }

        return hasField;
    }

    /**
     * Comprueba si existe uno o varios datos en un feature.
     *
     * @param fields Los datos.
     * @param field  El nombre del dato.
     * @return Verdadero en caso de que exista.
     */
    public boolean hasField(DataField[] fields, PhotoField field) {
        boolean hasField = false;

        // Delegates to get, so the same case-insensitive name match and null handling apply.
        if (get(fields, field) != null) {
            hasField = true;
        }

        return hasField;
    }

    /**
     * Inserta una feature, llamando a {@link #insertAndReturn(Feature)}.
     *
     * @see #insertAndReturn(Feature)
     */
    @Override
    public void insert(Feature feature) throws DAOException {
        insertAndReturn(feature);
    }

    /**
     * Inserta una feature. Se inserta un nuevo feature en el fichero EXIF, asignando
     * a una clave autonumérica o '_id'.
     */
    @Override
    public Feature insertAndReturn(Feature o) throws DAOException {
        // A null feature or a feature without a layer is returned unchanged and nothing is
        // written.
        if (o == null) {
            return o;
        }
        if (o.getLayer() == null) {
            return o;
        }

        if (o.getData() == null) {
            o.setData(new FeatureData());
        }

        try {
            VectorialLayer layer = o.getLayer();

            PhotoServiceDescriptor source = (PhotoServiceDescriptor) layer.getSource();
            registerFields(source);

            if (source == null) {
                return o;
            }

            // Rebuilds the data fields in the order of photoFieldsName, so data is read only after
            // this call to see the rebuilt array.
            o = establishDefaultFields(o);

            EntityData data = o.getData();
            DataField[] dataFields = data.getDataFields();
            String fileTemp = null;

            // Looks for the image path; if several fields are named "file" in any case, the last
            // one wins.
            for (DataField data1 : dataFields) {
                if (data1.getFieldName().equalsIgnoreCase("file")) {
                    fileTemp = data1.getFieldValue();
                } else if (data1.getFieldName().equalsIgnoreCase("direction") || data1.getFieldName().equalsIgnoreCase("description")) {
                    data1.getFieldValue();
                }
            }

            // Without an image path the feature is returned without an id.
            if (fileTemp == null) {
                //No se puede insertar una foto si no tiene imagen.
                return o;
            }

            File file = new File(fileTemp);
            if (!file.exists()) {
                return o;
            }

            PhotoMetadata exif = null;
            PhotoLayerManager lm = PhotoLayerManager.getInstance();
            // The photo is registered only when hasNoId is false for the layer; otherwise exif
            // stays null and the method returns null rather than the feature, unlike the earlier
            // early exits.
            if (!lm.hasNoId(layer)) {
                exif = lm.getManager(layer).insertPhoto(file);
            }

            if (exif == null) {
                return null;
            }

            //Damos el id autonumérico
            int pkId = exif.key;

            // The metadata key becomes the feature id as text, so key 12 gives id "12"; update
            // later parses this string back to an int.
            o.setId(String.valueOf(pkId));

            // The photo's stored location is replaced by the interior point of the feature
            // geometry whenever the two differ.
            if (!exif.location.equals(o.getGeometry().getInteriorPoint()))
                exif.setLocation(o.getGeometry().getInteriorPoint());

            //Volvemos a rellenar los datos
            if (o.getData().getDataFields() != null) {
                data.setDataFields(repairNulls(data.getDataFields()));
                for (DataField df : data.getDataFields()) {
                    PhotoField field = PhotoMetadata.fromName(df.getFieldName());
                    if (field != null) {
                        String value;
                        // The feature's file value is overwritten with the absolute path of the
                        // file the manager holds, so caller and metadata agree on the location.
                        if (field.equals(PhotoField.file)) {
                            // Para el dato 'file' unificamos la localización del fichero.
                            value = exif.file.getAbsolutePath();
                        } else {
                            // Values supplied on the feature are written into the metadata and
                            // left as they are; only null values are filled back from the
                            // metadata.
                            if (df.getFieldValue() != null) {
                                exif.setText(field, df.getFieldValue());
                                continue;
                            }

                            value = exif.getText(field);
                        }

                        df.setFieldValue(value);
                    }
                }
            }

            //Escribimos los datos
            exif.saveToFile();
        } catch (Exception e) {
            LOGGER.error("No se han podido escribir los datos de la feature", e);
            // Any failure, including a non-photo source in the cast above, is logged and rethrown
            // as DAOException.
            throw new DAOException(e);
        }

        return o;
    }

    @Override
    public void insertOrUpdate(Feature o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdateById(Feature o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Feature> searchOverlaps(Feature o) throws DAOException {
        List<Feature> returnValue = new ArrayList<>();

        // A null feature or layer gives null, while a layer without a source gives an empty list.
        if (o == null || o.getLayer() == null) {
            return null;
        }

        List<PhotoMetadata> entries;
        VectorialLayer layer = o.getLayer();
        try {
            PhotoServiceDescriptor source = (PhotoServiceDescriptor) layer.getSource();
            registerFields(source);

            if (source == null)
                return new ArrayList<>();

            o.getId();
            getSrid(o.getLayer());
            Geometry geom = o.getGeometry();

            Envelope envelope = geom.getEnvelopeInternal();
            // The envelope is widened so a point geometry, whose envelope has no area, still gives
            // a usable search box: point (2.5, 41.3) becomes the box from (2.499999, 41.299999) to
            // (2.500001, 41.300001).
            envelope.expandBy(0.000001D);

            PhotoLayerManager manager = PhotoLayerManager.getInstance();

            entries = manager.findPhotosInArea(layer, envelope.getMinX(), envelope.getMinY(),
                    envelope.getMaxX(), envelope.getMaxY());

            // Se descartan las fotos que no intersectan y la propia feature.
            for (Iterator<PhotoMetadata> it = entries.iterator(); it.hasNext(); ) {
                PhotoMetadata p = it.next();
                // The area query only narrows the candidates by bounding box; exact intersection
                // is checked here, and the photo whose key equals the feature's id is dropped so a
                // feature never overlaps itself.
                if (!p.location.intersects(geom) || String.valueOf(p.key).equals(o.getId())) {
                    it.remove();
                }
            }

            List<Feature> features = decodePhotos(layer, entries);
            if (features != null && features.size() > 0) {
                returnValue.addAll(features);
            }
        } catch (Exception e) {
            LOGGER.error("Ha ocurrido un error al intentar ver cuantos features son solapados", e);
            throw new DAOException(e);
        }

        return returnValue;
    }

    @Override
    public void update(Feature o) throws DAOException {
        // Each missing prerequisite makes update return silently without writing or throwing.
        if (o == null) {
            return;
        }
        if (o.getLayer() == null) {
            return;
        }
        if (o.getData() == null) {
            return;
        }

        try {
            PhotoServiceDescriptor source = (PhotoServiceDescriptor) o.getLayer().getSource();
            registerFields(source);

            if (source == null)
                return;

            //obtenemos la imagen
            VectorialLayer layer = o.getLayer();
            String id = o.getId();

            PhotoMetadata exif = null;

            PhotoLayerManager lm = PhotoLayerManager.getInstance();
            // The id must be numeric; a null or non-numeric id raises NumberFormatException, which
            // the catch wraps in DAOException, and a negative key skips the lookup so nothing is
            // written.
            int key = Integer.parseInt(id);
            if (!lm.hasNoId(layer) && key >= 0) {
                exif = lm.getManager(layer).findByKey(key);
            }

            if (exif == null) {
                return;
            }

            for (DataField df : o.getData().getDataFields()) {
                PhotoField field = PhotoMetadata.fromName(df.getFieldName());
                if (field != null) {
                    // A direction value is also stored on the geometry, which must be a
                    // PhotoPoint; a null value gives an angle of 0, and the text is still written
                    // to the metadata below.
                    if (field == PhotoField.direction) {
                        double angle = 0d;
                        if (df.getFieldValue() != null) {
                            angle = Double.parseDouble(df.getFieldValue());
                        }
                        ((PhotoPoint) o.getGeometry()).direction = angle;
                    }

                    exif.setText(field, df.getFieldValue());
                }
            }

            // The geometry must be a Point, since the cast would otherwise fail and be wrapped in
            // DAOException.
            exif.setLocation((Point) o.getGeometry());

            exif.saveToFile();
        } catch (Exception e) {
            LOGGER.error("No se han podido escribir los datos de la feature", e);
            throw new DAOException(e);
        }
    }

    /**
     * Actualiza la fecha de actuación, en el caso de tenerla el layer.
     *
     * @param data Un conjunto de campos del feature.
     */
    private void updateFActuacion(FeatureData data) {
        // Solo actualizar la fecha de actuacion si tiene el campo f_actuacion.
        if (hasField(photoFieldsName, PhotoMetadata.fromName("f_actuacion"))) {
            for (DataField field : data.getDataFields()) {
                // Every non-null field named f_actuacion, in any case, receives the current time;
                // null entries in the array are skipped.
                if (field != null && field.getFieldName().equalsIgnoreCase("f_actuacion")) {
                    // The value is whole seconds since the epoch, so 90,500 ms gives "90".
                    long actualDateSecs = new Date().getTime() / 1000;
                    field.setFieldValue(String.valueOf(actualDateSecs));
                }
            }
        }
    }

    /**
     * Actualiza un conjunto de datos. Se llama a
     * {@link #update(Feature)} y a la función interna {@link #updateFActuacion(FeatureData)}
     * si es necesario.
     *
     * @param o Un feature.
     * @throws DAOException en caso de producirse un error.
     * @see #update(Feature)
     */
    @Override
    public void updateData(Feature o) throws DAOException {
        if (o == null) {
            return;
        }
        if (o.getLayer() == null) {
            return;
        }
        if (o.getData() == null) {
            return;
        }

        PhotoServiceDescriptor source = (PhotoServiceDescriptor) o.getLayer().getSource();
        registerFields(source);

        // The f_actuacion value is set on the feature before update copies all field values into
        // the photo metadata, so the new date is saved with the rest.
        updateFActuacion(o.getData());

        update(o);
    }

    @Override
    public void updateGeometry(Feature o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(Filter f) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Geometry getMBR(VectorialLayer layer, Filter defQuery) {
        Geometry returnValue = null;

        // Only the layer's photos are read; the filter argument does not narrow the result.
        ArrayList<PhotoMetadata> entries = PhotoLayerManager.getInstance().getPhotos(layer);
        if (entries == null || entries.size() == 0) {
            return returnValue;
        }

        // Each bound starts at the opposite extreme of the longitude and latitude ranges, so the
        // first photo replaces all four; a single photo yields a polygon whose corners are all the
        // same point.
        double maxx = -180d, maxy = -90d;
        double minx = 180d, miny = 90d;
        for (PhotoMetadata p : entries) {
            double nlat = p.location.getY();
            double nlon = p.location.getX();

            if (nlat > maxy) maxy = nlat;
            if (nlat < miny) miny = nlat;
            if (nlon > maxx) maxx = nlon;
            if (nlon < minx) minx = nlon;
        }

        // The ring repeats its first coordinate at the end, because a JTS linear ring must be
        // closed.
        Coordinate[] ord = new Coordinate[]{new Coordinate(minx, miny), new Coordinate(maxx, miny),
                new Coordinate(maxx, maxy), new Coordinate(minx, maxy),
                new Coordinate(minx, miny)};

        GeometryFactory gf = new GeometryFactory();
        LinearRing linearRing = gf.createLinearRing(ord);
        returnValue = gf.createPolygon(linearRing, null);

        return returnValue;
    }

    @Override
    public void navigate(VectorialLayer layer, Filter navigationFilter) {
        if (layer == null || navigationFilter == null) {
            return;
        }

        // The layer's features are cleared before the query, so if a later step throws, the layer
        // is left empty.
        layer.setFeatures(new ArrayList<>());

        PhotoServiceDescriptor psd = (PhotoServiceDescriptor) layer.getSource();
        List<Feature> returnValue = new ArrayList<>();

        String geomField = PhotoField.geometry.name();

        NavigationFilter nf = (NavigationFilter) navigationFilter;
        // The caller's filter is switched to EPSG 4326 in place, and its bounds are then used as
        // the photo search area.
        nf.setSrs(4326);

        ArrayList<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add(geomField);
        fields.add("AREA");
        fields.add("LENGTH");
        fields.add("symbologyExpression");
        fields.add("labelExpression");
        fields.add("labelSymbologyExpression");

        List<PhotoMetadata> entries;
        PhotoLayerManager manager = PhotoLayerManager.getInstance();

        psd.getPath();
        ((Float) navigationFilter.getParameters().get("ZOOM_LEVEL_PARAMETER")).floatValue();
        String geometryType = AppConstants.GEOMETRY_TYPE;

        entries = manager.findPhotosInArea(layer, nf.getMinx(), nf.getMiny(), nf.getMaxx(), nf.getMaxy());

        List<Feature> features = decodePhotos(layer, entries);
        if (features != null && features.size() > 0) {
            returnValue.addAll(features);
        }

        // The layer's feature list is replaced, not extended, with the photos found in the area.
        layer.setFeatures(returnValue);
    }

    @Override
    public List<Feature> search(Table table, Filter defQuery) {
        ArrayList<Feature> returnValue = new ArrayList<>();

        if (table == null) {
            return returnValue;
        }

        // The table is cast to Layer and searched in EPSG 4326, passing true where
        // searchWithoutDefQuery and search2Share pass false.
        return search(4326, (Layer) table, defQuery, true);
    }

    @Override
    public void updateData(Collection<Feature> features) {
        if (features == null) {
            return;
        }

        // The try wraps the whole loop, so the first failure stops the remaining features and is
        // logged and rethrown.
        try {
            for (Feature o : features) {
                updateData(o);
            }
        } catch (Exception e) {
            LOGGER.error("No se han podido actualizar los datos vectoriales", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void insert(Collection<Feature> features) {
        if (features == null) {
            return;
        }

        // Unlike the update loops, each insert failure is logged and the remaining features are
        // still inserted, with nothing rethrown.
        for (Feature o : features) {
            try {
                insert(o);
            } catch (Exception e) {
                LOGGER.error("No se han podido insertar los datos vectoriales", e);
                continue;
            }
        }
    }

    @Override
    public void insertOrUpdate(Collection<Feature> o) {
        if (o == null) {
            return;
        }

        // Every element throws UnsupportedOperationException, so a non-empty collection produces
        // a log entry and the exception is rethrown.
        try {
            for (Feature f : o) {
                insertOrUpdate(f);
            }
        } catch (Exception e) {
            LOGGER.error("No se han podido insertar o actualizar los datos vectoriales", e);
            throw e;
        }
    }

    @Override
    public void insertOrUpdateById(Collection<Feature> o) {
        if (o == null) {
            return;
        }

        // Every element throws UnsupportedOperationException, so a non-empty collection logs one
        // error and returns normally.
        try {
            for (Feature f : o) {
                insertOrUpdateById(f);
            }
        } catch (Exception e) {
            LOGGER.error("No se han podido insertar o actualizar los datos vectoriales", e);
            return;
        }
    }

    @Override
    public void insertOrUpdate(Collection<Feature> oInsert, Collection<Feature> oUpdate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdate(Collection<Feature> o, Filter f) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void navigate(Collection<VectorialLayer> layers, Filter navigationFilter) {
        if (layers == null || navigationFilter == null) {
            return;
        }

        // A layer that fails is logged and the remaining layers are still loaded.
        for (VectorialLayer layer : layers) {
            try {
                navigate(layer, navigationFilter);
            } catch (Exception e) {
                LOGGER.warn("No se han podido leer los datos vectoriales", e);
            }
        }
    }

    @Override
    public List<Feature> search(VectorialLayer layer, Filter f, int first, int max) {
        ArrayList<Feature> returnValue = new ArrayList<>();

        if (layer == null) {
            return returnValue;
        }

        return search("*", layer, f, first, max);
    }

    @Override
    public List<Feature> search(String columns, VectorialLayer layer, Filter f, int first, int max) {
        ArrayList<Feature> returnValue = new ArrayList<>();

        if (layer == null) {
            return returnValue;
        }

        // The layer's features are cleared but not refilled here; the matches are only returned.
        layer.setFeatures(new ArrayList<>());

        PhotoLayerManager manager = PhotoLayerManager.getInstance();
        ArrayList<PhotoMetadata> resultados = manager.getPhotos(layer);

        // Aplicar filtro.
        applyPhotoFilter(resultados, parsePhotoFilter(f));

        // Aplicar orden.
        applyOrderBy(resultados, f);

        // Coger una parte de la lista de imágenes.
        List<Feature> features = decodePhotos(layer, getFromPkuid(resultados, first, max));
        if (features != null && features.size() > 0) {
            returnValue.addAll(features);
        }

        return returnValue;
    }

    @Override
    public void update(Collection<Feature> features) {
        if (features == null) {
            return;
        }

        try {
            for (Feature o : features) {
                // The first failing feature stops the loop and is rethrown as RuntimeException, so
                // later features are not updated.
                update(o);
            }
        } catch (Exception e) {
            LOGGER.error("No se han podido actualizar los datos vectoriales", e);
            throw new RuntimeException(e);
        }
    }

    @Deprecated
    public List<Feature> searchWithoutDefQuery(Layer layer, Filter defQuery) {
        ArrayList<Feature> returnValue = new ArrayList<Feature>();

        if (layer == null) {
            return returnValue;
        }

        // Searches in EPSG 4326 with false as the last argument, the same as search2Share uses.
        return search(4326, layer, defQuery, false);
    }

    @Override
    public Feature copyFeature(Feature o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetFeature(Feature o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Feature> search2Share(int epsg, Layer layer, Filter filter) {
        ArrayList<Feature> returnValue = new ArrayList<>();

        if (layer == null) {
            return returnValue;
        }

        // Searches with the caller's EPSG code instead of the fixed 4326 used by the table search.
        return search(epsg, layer, filter, false);
    }

    @Override
    public void update(Map<String, Object> fields, Filter filter) {
        throw new UnsupportedOperationException();
    }

    /**
     * Si es necesario se crea un DataField para los PhotoField que tenga.
     *
     * @param o Feature de la capa de fotografía.
     * @return Devolvemos el mismo feature
     */
    public Feature establishDefaultFields(Feature o) {
        // A feature without geometry is returned untouched and gets no default fields.
        if (o != null && o.getGeometry() != null) {

            if (o.getData() == null) {
                o.setData(new FeatureData());
            }


            ArrayList<DataField> fields = new ArrayList<>();

            // Builds a fresh array in photoFieldsName order, skipping geometry and pk_uid.
            // Existing DataField objects are reused, missing ones are created with a name only,
            // and fields not in photoFieldsName are dropped: with photoFieldsName [geometry, file,
            // description] and data [description="x", foo="y"], the result is [file without a
            // value, description="x"].
            for (PhotoField fieldName : photoFieldsName) {
                if (!fieldName.equals(PhotoField.geometry) && !fieldName.equals(PhotoField.pk_uid)) {
                    DataField field = get(o.getData().getDataFields(), fieldName);
                    if (field == null) {
                        field = new DataField();
                        field.setFieldName(fieldName.name());
                    }

                    fields.add(field);
                }
            }

            DataField[] nuevos = fields.toArray(new DataField[fields.size()]);
            o.getData().setDataFields(nuevos);
        }

        return o;
    }
}
