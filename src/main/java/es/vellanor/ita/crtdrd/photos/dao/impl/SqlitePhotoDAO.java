/*
 * Serves photo layers from the in-memory photos held by PhotoLayerManager, and describes them with
 * a SQLite-style column schema. search and count fetch photos either inside a NavigationFilter's
 * bounding box or for the whole layer. parsePhotoFilter turns the filter's parameters into
 * FieldConditions, and applyPhotoFilter drops the photos that fail them. For search, applyOrderBy
 * then sorts the rest before decodePhotos turns them into Features. getFromLastId and getFromPkuid
 * cut result lists into pages, and getNextId reads the next key from the layer's PhotoManager.
 * Deletion failures leave as DAOException, rethrown unchecked through sneakyThrow.
 */
package es.vellanor.ita.crtdrd.photos.dao.impl;

import android.nfc.FormatException;

import app.photo.metadata.ComparisonOperator;
import app.photo.metadata.FieldCondition;
import app.photo.metadata.PhotoField;
import app.photo.metadata.PhotoLayerManager;
import app.photo.metadata.PhotoManager;
import app.photo.metadata.PhotoMetadata;
import app.schema.ColumnDef;
import app.schema.ColumnType;
import solver.FilterOrderComparator;
import solver.GeometryTypeNames;
import dao.PhotoQueryDAO;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Fotos
 */
public abstract class SqlitePhotoDAO extends AbstractPhotoDAO implements PhotoQueryDAO {

    /**
     * Sorts in place with FilterOrderComparator and does nothing when there is no list, no filter,
     * or an empty sort order. Collections.sort is stable, so photos that compare equal keep their
     * order.
     */
    public void applyOrderBy(List<PhotoMetadata> _photos, Filter _f) {
        if (_photos == null || _f == null || _f.getSortOrder() == null || _f.getSortOrder().size() == 0)
            return;
        Collections.sort(_photos, new FilterOrderComparator(_f));
    }

    /**
     * Removes in place every photo that fails isFilterPassed, so the list must support
     * Iterator.remove. Null or empty conditions leave the list untouched.
     */
    public void applyPhotoFilter(List<PhotoMetadata> _photos, List<FieldCondition> _conditions) {
        if (_conditions == null || _conditions.size() == 0)
            return;
        Iterator<PhotoMetadata> iter = _photos.iterator();
        PhotoMetadata photo;

        while (iter.hasNext()) {
            photo = iter.next();
            if (!isFilterPassed(photo, _conditions)) {
                iter.remove();
            }
        }
    }

    /**
     * Skips the first _startPoint + 1 photos by position and returns up to _max of the rest. For
     * example, start 2 and max 3 over ten photos give positions 3, 4 and 5.
     */
    public List<PhotoMetadata> getFromLastId(List<PhotoMetadata> _photos, int _startPoint, int _max) {
        List<PhotoMetadata> listTemp = new ArrayList<>();
        int cont = 0;
        for (PhotoMetadata f : _photos) {

            if (cont > _startPoint) {
                listTemp.add(f);
                if (listTemp.size() >= _max) {
                    return listTemp;
                }
            }
            cont++;
        }
        return listTemp;
    }



    /**
     * Returns up to _max photos that follow the one whose key equals _startPkuid, or starts from
     * the first photo when _startPkuid is 0. For example, keys 5, 7, 9 with start 7 and max 10
     * give only the photo with key 9. An unknown start key gives an empty list.
     */
    public List<PhotoMetadata> getFromPkuid(List<PhotoMetadata> _photos, int _startPkuid, int _max) {
        List<PhotoMetadata> listTemp = new ArrayList<>();
        boolean readNextPhoto = false;
        if (_startPkuid == 0)
            readNextPhoto = true;
        for (PhotoMetadata p : _photos) {

            if (readNextPhoto) {
                listTemp.add(p);
                if (listTemp.size() >= _max) {
                    return listTemp;
                }
            }
            if (p.key == _startPkuid)
                readNextPhoto = true;
        }
        return listTemp;
    }

    /**
     * Looks up the manager registered under the descriptor id and returns its counter plus one.
     * The counter itself is not advanced, so two calls without an insert in between return the
     * same value.
     */
    public int getNextId(PhotoServiceDescriptor _pl) {
        PhotoLayerManager manager = PhotoLayerManager.getInstance();
        String layerId = _pl.getId();
        PhotoManager pm = (PhotoManager) manager.managersById.get(layerId);
        Layer l = null;
        if(pm!=null){
             l = pm.layer;
        }
        // With no registered manager the layer stays null, and hasNoId decides whether -1 is
        // returned.
        if (PhotoLayerManager.hasNoId(l))
            return -1;
        else {
            pm = manager.getManager(l);
            int count = pm.counter + 1;
            return count;
        }
    }

    /**
     * On the first call, fills photoFieldsName with every PhotoField value and sets pkField to
     * pk_uid, then derives one ColumnDef per field. Both lists are filled only while empty, so
     * later calls change nothing. A null descriptor returns before anything is registered.
     */
    @Override
    public void registerFields(PhotoServiceDescriptor _pl) {
        if (_pl == null)
            return;
        if (photoFieldsName.isEmpty()) {
            PhotoField[] fields = PhotoField.values();
            photoFieldsName.addAll(Arrays.asList(fields));
            pkField = PhotoField.pk_uid;
        }
        if (sqliteFields.isEmpty()) {
            for (PhotoField photoField : photoFieldsName) {
                ColumnDef column = new ColumnDef();
                column.name = photoField.name();
                ColumnType columnType;
                // The ordinal picks the column type: 1 integer, 2 and 5 text, 3 polygon, 4 double,
                // 6 date, 7 blob. Any other value leaves the type null.
                switch (GeometryTypeNames.ordinal(photoField.code)) {
                    case 1:
                        columnType = ColumnType.INTEGER;
                        break;
                    case 2:
                    case 5:
                        columnType = ColumnType.TEXT;
                        break;
                    case 3:
                        columnType = ColumnType.POLYGON;
                        break;
                    case 4:
                        columnType = ColumnType.DOUBLE;
                        break;
                    case 6:
                        columnType = ColumnType.DATE;
                        break;
                    case 7:
                        columnType = ColumnType.BLOB;
                        break;
                    default:
                        columnType = null;
                        break;
                }
                column.type = columnType;
                // Only the pk_uid column is marked primary.
                column.primary = photoField.equals(pkField);
                sqliteFields.add(column);
            }
        }
    }

    /**
     * Returns the same fixed SRID for every layer, whatever the argument.
     */
    public int getSrid(VectorialLayer layer) {
        return 25830; //Srid congelado
    }

    /**
     * Never returns null: a null filter or a null parameter map gives an empty list. Parameters
     * whose value is null are skipped.
     */
    public List<FieldCondition> parsePhotoFilter(Filter simpleFilter) {
        List<FieldCondition> fieldCondition = new LinkedList<>();
        if (simpleFilter == null) {
            return fieldCondition;
        }

        HashMap parameters = simpleFilter.getParameters();
        if (parameters == null) {
            return fieldCondition;
        }
        Set<String> keys = parameters.keySet();
        String field;
        PhotoField photoField;

        for (String key : keys) {
            Object rawValue = parameters.get(key);
            field = rawValue == null ? null : rawValue.toString();
            if (field != null) {
                try {
                    // The key pk_id, in any letter case, becomes an exact match on pk_uid. Any
                    // other key is resolved through fromName, and its value is turned into a regex
                    // by exprToRegex.
                    if ("pk_id".equalsIgnoreCase(key))
                        fieldCondition.add(new FieldCondition(PhotoField.pk_uid, ComparisonOperator.EQUAL, field));
                    else {
                        photoField = PhotoMetadata.fromName(key);
                        String regex = DataUtils.exprToRegex(field);
                        fieldCondition.add(new FieldCondition(photoField, ComparisonOperator.REGEX, regex));
                    }
                } catch (FormatException e) {
                    // A value that cannot be converted is logged and its parameter dropped, so the
                    // remaining conditions still apply.
                    LOGGER.error(e.getMessage());
                }
            }
        }
        return fieldCondition;
    }


    /**
     * Returns -1 for a null layer. With a filter, counts the photos in the box or layer that pass
     * the parsed conditions. Without a filter, returns the manager's photo count, or -1 when the
     * layer has no id.
     */
    @Override
    public int count(VectorialLayer _layer, Filter _filter) {
        if (_layer == null) {
            return -1;
        }
        //Declaracion de variables
        int returnValue = -1;
        List<PhotoMetadata> photos;

        PhotoLayerManager manager = PhotoLayerManager.getInstance();

        if (_filter != null) {

            if (_filter instanceof NavigationFilter) {
                NavigationFilter nf = (NavigationFilter) _filter;
                photos = manager.findPhotosInArea(_layer, nf.getMinx(), nf.getMiny(), nf.getMaxx(), nf.getMaxy());
            } else {
                photos = manager.getPhotos(_layer);
            }

            List<FieldCondition> conditions = parsePhotoFilter(_filter);
            // The conditions remove photos from the list the manager returned, in place.
            applyPhotoFilter(photos, conditions);
            returnValue = photos.size();
        } else {
            if (PhotoLayerManager.hasNoId(_layer))
                return -1;

            PhotoManager pm = manager.getManager(_layer);
            returnValue = pm.photos.size();
        }

        return returnValue;

    }

    /**
     * Returns true only when the layer has a non-empty id and PhotoLayerManager has a manager
     * registered under that id.
     */
    @Override
    public boolean isConnected(VectorialLayer _l) {
        PhotoLayerManager manager = PhotoLayerManager.getInstance();
        if (PhotoLayerManager.hasNoId(_l))
            return false;
        String layerId = _l.getId();
        if (layerId == null || layerId.isEmpty())
            return false;
        return manager.managersById.containsKey(layerId);
    }

    /**
     * The feature id must parse as an int key, or a NumberFormatException propagates. A layer
     * without an id, or a failed removePhoto, raises DAOException.
     */
    @Override
    public void delete(Feature feature) {
        try {
            if (feature == null || feature.getLayer() == null)
                return;

            int pkuid = Integer.valueOf(feature.getId());
            String layerKey = feature.getLayer().getId();
            boolean ok = false;
            PhotoLayerManager manager = PhotoLayerManager.getInstance();
            VectorialLayer l = feature.getLayer();
            if (PhotoLayerManager.hasNoId(l))
                ok = false;
            else {
                PhotoManager pm = manager.getManager(l);
                PhotoMetadata pmPhoto = pm.findByKey(pkuid);
                ok = pm.removePhoto(pmPhoto);
            }

            if (!ok) {
                LOGGER.error("No se hha podido eliminar la feature.");
                throw new DAOException("No se hha podido eliminar la feature.");
            }
        } catch (Throwable t) {
            // Catching Throwable and rethrowing it through sneakyThrow passes every exception out
            // unchanged, including the checked DAOException, without a throws clause.
            throw sneakyThrow(t);
        }

    }

    /**
     * Returns an empty list for a null layer. A non-null layer must be a VectorialLayer, because
     * it is cast before decoding.
     */
    @Override
    public List<Feature> search(int max, Layer _layer, Filter _filter, boolean includeContents) {
        List<Feature> photos = new ArrayList<>();
        if (_layer == null) return photos;
        List<PhotoMetadata> photosMetadata = new ArrayList<>();
        PhotoLayerManager manager = PhotoLayerManager.getInstance();
        //Variables para la decodificacion
        //Simbologia Conditions;
        String symbId = _layer.getSymbId();
        String exSymbologyExpression = _layer.getSymbologyExpression();
        //Etiqueta
        String exLabelExpression = _layer.getLabelExpression();
        VectorialLayer l = (VectorialLayer) _layer;
        String exLabelSymbologyExpression = l.getLabelSymbologyExpression();
        String exPhotoLabelExpression = _layer.getLabelPictureExpression();

        //1.-Obtener las photos
        //2.-Decodificar las photos

        //Nos llega un filtro simple
        if (_filter != null) {
            //Procedemos a hacer un filtrado en memoria por todos los registros de la capa.
            if (_filter instanceof NavigationFilter) {
                NavigationFilter nf = (NavigationFilter) _filter;
                // A NavigationFilter limits the photos to its bounding box before the field
                // conditions are applied.
                photosMetadata = manager.findPhotosInArea(_layer, nf.getMinx(), nf.getMiny(), nf.getMaxx(), nf.getMaxy());
            } else {
                photosMetadata = manager.getPhotos(_layer);
            }
            //El filtro se aplica al original de metadatos
            List<FieldCondition> conditions = parsePhotoFilter(_filter);
            // Filtering runs before sorting, so only the photos that pass are ordered.
            applyPhotoFilter(photosMetadata, conditions);
            //Ordenar
            applyOrderBy(photosMetadata, _filter);
        } else {
            // Without a filter, every photo of the layer is returned in the manager's order,
            // unsorted.
            photosMetadata = manager.getPhotos(_layer);
        }
        photos = decodePhotos(l, photosMetadata);
        return photos;

    }

    // Relanza la excepción sin declararla en la firma del método
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime and T is inferred as RuntimeException at the call
        // site, so the throwable leaves unwrapped; the method never returns normally.
        throw (T) thrown;
    }
}
