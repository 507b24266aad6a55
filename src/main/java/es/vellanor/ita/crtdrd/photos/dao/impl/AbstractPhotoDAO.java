/*
 * Turns in-memory photo metadata into map features, and writes feature edits back into photo
 * metadata, for photo layers whose source is a PhotoServiceDescriptor. Subclasses supply
 * registerFields and search. registerFields fills the shared pkField, photoFieldsName and
 * sqliteFields, and decodePhotos and getSqliteFields call it before using them. decodePhotos
 * builds each Feature's point geometry, data fields and label from one PhotoMetadata, with
 * evalulateLabelExpresion and createLabel producing the label. isFilterPassed tests a photo
 * against a list of FieldConditions, and getSymbologyExpression builds a CASE expression from
 * conditional symbologies. Deletion works through the PhotoManager that PhotoLayerManager holds
 * for the layer.
 */
package es.vellanor.ita.crtdrd.photos.dao.impl;

import app.dialog.FragmentHelpers;
import app.photo.metadata.ComparisonOperator;
import app.photo.metadata.FieldCondition;
import app.photo.metadata.PhotoField;
import app.photo.metadata.PhotoLayerManager;
import app.photo.metadata.PhotoManager;
import app.photo.metadata.PhotoMetadata;
import app.query.LayerSearcher;
import app.schema.ColumnDef;
import app.photo.PhotoPoint;

import es.vellanor.ita.crtcyl.client.dao.AbstractDAO;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.FeatureDAO;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.NavigationDAO;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.style.ConditionalSymbology;
import es.vellanor.ita.crtdrd.photos.dao.source.PhotoServiceDescriptor;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Fotos
 */
public abstract  class AbstractPhotoDAO extends AbstractDAO implements NavigationDAO<VectorialLayer>,
        LayerSearcher<VectorialLayer>, FeatureDAO {

    protected static final String SYMBOLOGY_EXPRESSION_FIELD = "symbologyExpression";
    protected static final String LABEL_EXPRESSION_FIELD = "labelExpression";
    protected static final String LABEL_SYMBOLOGY_EXPRESSION_FIELD = "labelSymbologyExpression";
    protected static final String PICTURELABEL_EXPRESSION_FIELD = "picturelabelExpression";
    /**
     * Set by registerFields; the subclass in this package sets it to PhotoField.pk_uid on the
     * first call.
     */
    protected PhotoField pkField;
    /**
     * Filled by registerFields; the subclass in this package fills it only while it is empty, so
     * each DAO instance registers its fields once.
     */
    protected List<PhotoField> photoFieldsName = new ArrayList<PhotoField>();
    /**
     * getSqliteFields returns this list itself rather than a copy, so callers share it with the
     * DAO.
     */
    protected List<ColumnDef> sqliteFields = new ArrayList<>();
    protected String geometryField = "geometry";

    /**
     * Registra los campos de la estructura tabular según la fuente de fotos.
     *
     * @param pl descriptor de la fuente de fotos
     */
    public abstract void registerFields(PhotoServiceDescriptor pl) ;
    /*Consulta*/
    /**
     * Obtiene la lista de todas las fotos usando el id de la capa.
     * Convierte el filtro (multipropiedades) en un predicado /filtro
     * Ordena si corresponde
     * Devuelve la lista de fotos
     *
     * @param _layer
     * @param _filter
     * @param includeContents
     */
    public abstract List search(int max, Layer _layer, Filter _filter, boolean includeContents) ;
    /**
     * Writes _value into the photo only when it differs from the current value. A null metadata
     * object makes the call a no-op.
     */
    public static void assignPhotoValue(PhotoMetadata _metadata, PhotoField _property, Object _value) {
        if (_metadata == null)
            return;
        boolean modificado = false;
        // String values are compared with the field's text form, and other values with its stored
        // value. A null current value always counts as a change, so a null field is always
        // overwritten.
        if (_value instanceof String) {
            String temp = (String) (_metadata.getText(_property));
            if (temp == null || !temp.equals(_value))
                modificado = true;
        } else {
            Object temp = (_metadata.getValue(_property));
            if (temp == null || !temp.equals(_value))
                modificado = true;

        }
        if (modificado) {

            // setValue can throw ParseException; it is logged and swallowed here, so callers never
            // see the failure.
            try {
                _metadata.setValue(_property, _value);
            }catch (ParseException e){
                LOGGER.error("Error al asignar valor a un campo de foto. "+e.getMessage());
            }

        }
    }

    /**
     * Returns null when the layer or the photo list is null; otherwise returns one Feature per
     * photo, in list order.
     */
    public List<Feature> decodePhotos(VectorialLayer _layer, List<PhotoMetadata> _photos) {

        if (_layer == null || _photos == null)
            return null;

        //Simbologia Conditions;
        String symbId = _layer.getSymbId();
        String sExpression = _layer.getSymbologyExpression();
        List<ConditionalSymbology> symbologies = _layer.getSymbologies();
        // The symbology expression is rebuilt from the layer's conditional symbologies, with the
        // layer's symbol id as the else value.
        sExpression = getSymbologyExpression(symbologies, symbId);
        //Etiqueta
        String labelExpression = _layer.getLabelExpression();
        String labelSymbologyExpression = _layer.getLabelSymbologyExpression();
        String picturelabelExpression = _layer.getLabelPictureExpression();


        List<Feature> lFeatures = new ArrayList();
        PhotoServiceDescriptor pl = (PhotoServiceDescriptor) _layer.getSource();
        // The layer source must be a PhotoServiceDescriptor or the cast above fails; registering
        // here ensures the field lists exist before any feature is built.
        registerFields(pl);

        for (PhotoMetadata photo : _photos) {
            // The photo key is narrowed to int and combined with an empty prefix to form the
            // feature id, which is also the default label text.
            int uuid = (int) (photo.key);
            // A missing direction becomes 0 only for the point geometry; the direction data field
            // below keeps the raw value, which may be null.
            double direction = (photo.direction == null ? 0d : photo.direction.doubleValue());
            PhotoPoint p = new PhotoPoint(photo.location, direction);

            String ref = FragmentHelpers.concatIntToString("", uuid);
            Feature f = new Feature(ref);


            String sLabel = ref;
            // A non-empty label expression replaces the id as the label text.
            if (labelExpression != null && !labelExpression.isEmpty()) {
                sLabel = evalulateLabelExpresion(photo, labelExpression);
            }

            List<DataField> lDF = new ArrayList();
            lDF.add(DataUtils.createDataField(PhotoField.image_file, photo.absoluteFile));
            lDF.add(DataUtils.createDataField(PhotoField.file, photo.file));
            lDF.add(DataUtils.createDataField(PhotoField.c_uuid, photo.uuid));
            lDF.add(DataUtils.createDataField(PhotoField.direction, photo.direction));
            lDF.add(DataUtils.createDataField(PhotoField.description, photo.description));
            lDF.add(DataUtils.createDataField(PhotoField.datetime, photo.date));
            FeatureData fd = new FeatureData();
            // Because the array already has the list's size, toArray fills it in place.
            DataField[] dfArray = new DataField[lDF.size()];
            dfArray = (DataField[]) lDF.toArray(dfArray);
            fd.setDataFields(dfArray);
            f.setLayer(_layer);
            f.setTable(_layer);
            f.setGeometry(p);
            f.setData(fd);
            String symbology = null;
            f.setSymbologyId(symbology);
            String picLabel = null;
            f.setPictureLabel(picLabel);
            String labelSymbology = null;
            // createLabel receives a null symbology here, so the label falls back to the layer's
            // label symbol id or Default_label.
            f.setLabel(createLabel(f, sLabel, labelSymbology));
            lFeatures.add(f);

        }

        return lFeatures;
    }

    /**
     * Removes every photo of the layer through its PhotoManager. A null layer, or a layer with no
     * source, does nothing.
     */
    public void deleteAll(VectorialLayer _l) throws DAOException {
        if (_l == null) return;
        try {
            PhotoServiceDescriptor pl = (PhotoServiceDescriptor) _l.getSource();
            if (pl != null) {
                //Recorrer todas las fotos,llamar al borrado
                PhotoLayerManager manager = PhotoLayerManager.getInstance();
                boolean ok = true;
                // A layer without an id has no manager, so this is treated as a failure and is
                // only logged.
                if (PhotoLayerManager.hasNoId(_l))
                    ok = false;
                else {
                    PhotoManager pm = manager.getManager(_l);
                    // The loop runs over a copy of pm.photos, so removePhoto calls cannot change
                    // the list being iterated.
                    List<PhotoMetadata> photos = new ArrayList<>(pm.photos);
                    for (PhotoMetadata pmPhoto : photos) {
                            // The non-short-circuit & still tries every photo after a failure; ok
                            // stays true only if every removal succeeded.
                            ok = ok & pm.removePhoto(pmPhoto);
                    }

                }
                if (!ok) {
                    LOGGER.error("No se han podido eliminar todas las Photos");
                }


            }
        } catch (Exception ex) {
            // Exceptions are logged and wrapped in DAOException, whereas a failure reported only
            // through ok is just logged.
            LOGGER.error("No se han podido eliminar las Photos", ex);
            throw new DAOException(ex);
        }
    }

    /**
     * Deletes each feature through delete(Feature) and ignores a null collection; the first delete
     * that throws stops the loop.
     */
    @Override
    public void delete(Collection<Feature> features) {
        if (features == null) {
            return;
        }
        for (Feature f : features) {
            delete(f);
        }
    }

    /**
     * Fixed key column name, matching the pk_uid field that the subclass registers as the primary
     * column.
     */
    @Override
    public String getPrimaryKeyName() {
        return "pk_uid";
    }

    /**
     * The layer must be non-null and its source a PhotoServiceDescriptor; the fields are
     * registered on first use and the shared list is returned.
     */
    public List<ColumnDef> getSqliteFields(VectorialLayer _l) {
        PhotoServiceDescriptor pl = (PhotoServiceDescriptor) _l.getSource();
        registerFields(pl);
        return sqliteFields;
    }


    /**
     * Replaces the placeholder text "<vacío>", in any letter case, with null. The array is changed
     * in place and the same array is returned.
     */
    public DataField[] repairNulls(DataField[] _dat) {
        if (_dat == null)
            return _dat;
        for (DataField df : _dat) {
            if ("<vac\u00edo>".equalsIgnoreCase(df.getFieldValue())) {
                df.setFieldValue(null);
            }
        }
        return _dat;

    }

    /**
     * Splits the expression on "||" and joins the text of each recognised photo field with single
     * spaces, writing empty text for null values. For example, "file || description" gives the
     * file text, a space, then the description text. Names that fromName does not resolve are
     * skipped.
     */
    public String evalulateLabelExpresion(PhotoMetadata _photo, String _expr) {
        String[] columns = _expr.split("\\|\\|");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            String col = columns[i].trim();
            PhotoField result = PhotoMetadata.fromName(col);
            if (result != null) {
                if (i > 0) sb.append(' ');
                String t = (String) (_photo.getText(result));
                sb.append(t == null ? "" : t);
            }
        }
        return sb.toString();
    }

    /**
     * Combines the conditions with AND: it returns false at the first failing condition and true
     * when the list is empty. A field whose value is null fails its condition.
     */
    public boolean isFilterPassed(PhotoMetadata _photo, List<FieldCondition> _conditions) {
        Object value;
        for (FieldCondition fc : _conditions) {
            value = _photo.getValue(fc.field);
            boolean b = true;
            if (value == null) {
                b = false;
            } else {
                // REGEX conditions match against a text form of the value: strings as they are,
                // numbers through String.valueOf, dates through FieldCondition.DATE_FORMAT, files
                // by name only, and anything else through toString.
                if (fc.operator.equals(ComparisonOperator.REGEX)) {
                    String text = null;
                    if (value instanceof String)
                        text = (String) value;
                    else if (value instanceof Integer)
                        text = String.valueOf((int) value);
                    else if (value instanceof Double)
                        text = String.valueOf((double) value);
                    else if (value instanceof java.util.Date)
                        text = FieldCondition.DATE_FORMAT.format((java.util.Date) value);
                    else if (value instanceof java.io.File)
                        text = ((File) value).getName();
                    else
                        text = value.toString();

                    b = fc.condMatch(text);
                } else {
                    // Other operators compare Integer, Double and Date values through condMatch;
                    // any other type passes only when the condition value equals it.
                    if (value instanceof Integer)
                        b = fc.condMatch((int) value);
                    else if (value instanceof Double)
                        b = fc.condMatch((double) value);
                    else if (value instanceof Date)
                        b = fc.condMatch((Date) value);
                    else {
                        b = fc.value.equals(value);
                    }
                }
            }
            if (!b)
                return b;
        }
        return true;
    }

    /**
     * Returns null for a null or empty list, or when no entry has both an id and a condition.
     */
    public String getSymbologyExpression(List<ConditionalSymbology> c, String defaultValue) {
        String exSymbologyExpression = null;
        String simpleEx = "case ";
        String symbologyCase = "";
        if (c == null || c.size() == 0) return exSymbologyExpression;

        // Each entry with both an id and a condition adds a when clause that yields the id in
        // single quotes; entries missing either are skipped.
        for (ConditionalSymbology s : c) {
            if (s.getId() != null && s.getCondition() != null) {

                symbologyCase = FragmentHelpers.newBuilderPair(symbologyCase, " when ")
                        .append(s.getCondition())
                        .append(" then '")
                        .append(s.getId())
                        .append("' ").toString();
            }

        }
        if (symbologyCase.length() > 0) {
            exSymbologyExpression = simpleEx.concat(symbologyCase);
            // With a default, an else clause is added. For one entry with condition x>1 and id A
            // plus default D, the result reads case when x>1 then 'A' else 'D' end, with the parts
            // separated by spaces.
            if (defaultValue != null)
                exSymbologyExpression = exSymbologyExpression
                        .concat(" else '").concat(defaultValue).concat("'");
            exSymbologyExpression = exSymbologyExpression + " end";
        }
        return exSymbologyExpression;
    }

    /**
     * Copies the feature's geometry, then each data field matched by name, into the photo through
     * assignPhotoValue, so only changed values are written. Null arguments make the call a no-op.
     */
    public void updatePhotowhitFeature(Feature _feature, PhotoMetadata photo) {
        if (_feature == null || photo == null)
            return;

        Object temp = null;
        PhotoField ref;
        //1 geometria
        assignPhotoValue(photo, PhotoField.geometry, _feature.getGeometry());

        FeatureData fd = _feature.getData();
        DataField[] dataFields = fd.getDataFields();
        for (DataField df : dataFields) {
            ref = (PhotoField) PhotoMetadata.fromName(df.getFieldName());
            temp = df.getFieldValue();
            assignPhotoValue(photo, ref, temp);
        }
//Estamos actualizando el objeto, pero ni lo incluyo en el mapa ni compruebo indices.


    }

    /**
     * Returns null when the layer has no definition query or only whitespace.
     */
    public List<FieldCondition> addDefinitionQuery(Layer _l) {
        if (_l.getDefinitionQuery() == null || _l.getDefinitionQuery().trim() == null
                || "".equalsIgnoreCase(_l.getDefinitionQuery().trim()))
            return null;

        String sDefinition = _l.getDefinitionQuery();
        return null;
    }

    /**
     * Returns null unless the feature has an id, a geometry and a layer.
     */
    public Label createLabel(Feature _f, String _text, String _symb) {
        if (_f == null || _f.getId() == null || _f.getGeometry() == null || _f.getLayer() == null)
            return null;
        Label l = new Label();
        String labelSymbology = null;

        l.setTexto(_text);
        labelSymbology = _f.getLayer().getLabelSymbId();
        // Symbology priority: the explicit _symb, then a non-blank label symbol id on the layer,
        // then Default_label.
        if (_symb != null)
            l.setSimbologia(_symb);
        else if (labelSymbology != null && !"".equalsIgnoreCase(labelSymbology.trim()))
            l.setSimbologia(_f.getLayer().getLabelSymbId());
        else
            l.setSimbologia("Default_label");
        //El centro de la geometria
        l.setPunto(_f.getGeometry().getCentroid().getCoordinate());
        return l;

    }
}
