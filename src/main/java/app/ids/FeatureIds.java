package app.ids;

import android.content.Context;

import app.dao.CrtDaoFactory;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.UUID;

/**
 * Identificadores de las entidades: el UUID (campo c_uuid) que da nombre a sus fotos.
 */
public final class FeatureIds {

    public static final String UUID_FIELD = "c_uuid";

    private FeatureIds() {
    }

    /**
     * UUID del campo c_uuid de la entidad. Si la entidad no trae sus datos, se leen de su capa.
     * Null si no tiene ese campo o está vacío (también "<vacío>").
     */
    public static UUID getUuid(Feature feature, Context context) throws DAOException {
        FeatureData data = feature.getData();
        if (data == null || data.getDataFields() == null) {
            CrtDaoFactory.getInstance(context);
            BaseSpatiaLiteFeatureDAO dao = (BaseSpatiaLiteFeatureDAO) CrtDaoFactory.resolveVectorFeatureDao(feature.getLayer());
            Feature stored = dao.queryUntransformedFeature(feature.getLayer(), feature);
            data = stored != null ? stored.getData() : null;
        }
        if (data != null && data.getDataFields() != null) {
            for (DataField field : data.getDataFields()) {
                if (field != null && UUID_FIELD.equalsIgnoreCase(field.getFieldName())
                        && DataUtils.hasData(field.getFieldValue())) {
                    return UUID.fromString(field.getFieldValue());
                }
            }
        }
        return null;
    }
}
