package app.task2;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.geom.GeometryUtils;
import app.geom.PictureFiles;
import app.ids.FeatureIds;
import app.listeners.AppConstants;
import app.op.AsyncTask2;
import app.op.ServiceException;
import app.snap.CoordinateSnapper;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.util.FilenameMatcher;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tarea asíncrona que realiza la funcionalidad de fusionar dos features
 */
public final class MergeFeaturesTask extends AsyncTask2<FeatureSelection, Boolean> {

    public static final Log LOG = LogFactory.getLog(MergeFeaturesTask.class);
    // tipo de proyección de la capa
    public boolean geographic = false;

    // ---------------------------------------------------------------------------------------------
    // Constructores
    // ---------------------------------------------------------------------------------------------
    public MergeFeaturesTask(Context context){
        super(context);
    }

    @Override
    public final Boolean run() throws ServiceException {
        Boolean updated = Boolean.FALSE;

        LOG.debug("init");
        // Nothing is merged, and FALSE is returned, when the target is null or the feature list is
        // null or empty.
        if (input != null && input.target != null && input.features != null && input.features.size() != 0) {
            final List<Feature> features = input.features;
            final Feature target = input.target;
            // inicializamos el tipo de proyección
            geographic = GeometryUtils.isLongLat(features.get(0).getLayer().getSrs());
            try {
                CrtDaoFactory factory = CrtDaoFactory.getInstance(context);
                // The DAO comes from the target's layer and is later cast to
                // BaseSpatiaLiteFeatureDAO. Any other DAO type fails that cast, and the error is
                // wrapped like any other.
                OverlapFeatureDAO dao = factory.resolveVectorFeatureDao(target.getLayer());
                // obtenemos la unión de geometrías
                Geometry geom = unionGeometry(dao, features);
                // si la geometría es correcta la actualizamos en la base de datos
                if (geom != null && geom.isValid()) {
                    // creamos una feature para actualizar la existente
                    Feature copy = new Feature(target.getId());
                    Feature ftr = ((BaseSpatiaLiteFeatureDAO)dao).queryUntransformedFeature(target.getLayer(), target);
                    copy.setLayer(ftr.getLayer());
                    copy.setTable(ftr.getLayer());
                    copy.setLabel(ftr.getLabel());
                    // le cargamos la nueva geometria
                    copy.setGeometry(geom);
                    copy.setData(((BaseSpatiaLiteFeatureDAO)dao).calculateFeatureData(ftr.getLayer(), ftr.getData()));
                    // A failure to move attachments only shows a toast; the merge still goes
                    // ahead.
                    if(!moveAttachments(features,target)){
                        Toast.makeText(context,R.string.error_filesnotcopied,Toast.LENGTH_SHORT).show();
                    }
                    //borramos
                    dao.delete(features);
                    // e insertamos la feature completa
                    dao.insert(copy);
                    // notificamos que la carga ha sido exitosa
                    updated = Boolean.TRUE;
                }
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operación", e, e);
            }
            LOG.debug("end");
        }
        // devolvemos
        return updated;
    }

    /**
     * Calcula la geometría unión de todas las features de la lista
     *
     * @param dao DAO que maneja los datos de los polígonos
     * @param features Lista de features fuente
     * @return La geometría resultado de fusionar todas
     * @throws DAOException
     */
    public final Geometry unionGeometry(OverlapFeatureDAO dao, List<Feature> features) throws DAOException {
        // Features with no stored geometry are skipped. Returns null when the DAO is null or when
        // no feature has a geometry.
        LOG.info("Numero de features a unir: " + features.size());
        Geometry union = null;
        if (dao != null) {
            Geometry g = null;
            for (Feature feat : features) {
                Feature ftr = ((BaseSpatiaLiteFeatureDAO)dao).queryUntransformedFeature(feat.getLayer(), feat);
                if (ftr != null && ftr.getGeometry() != null) {
                    if (union != null) {
                        g = ftr.getGeometry();
                        // se calcula el valor del snap
                        double tolerance = geographic ? 1e-7 : 0.02;
                        // Se fusionan ambas
                        SortedSet<Coordinate> snapPts = new TreeSet<Coordinate>();
                        for (Coordinate c : g.getCoordinates()) {
                            snapPts.add(c);
                        }
                        CoordinateSnapper snapper = new CoordinateSnapper(tolerance, snapPts.toArray(new Coordinate[0]));
                        // The accumulated union is snapped onto the vertices of the next geometry
                        // before the two are joined. Shared edges that almost coincide then merge
                        // instead of leaving slivers.
                        union = snapper.transform(union).union(g);
                    } else {
                        union = ftr.getGeometry();
                    }
                    if (union != null) {
                        // Holes below 0.1 are removed after every step, not only at the end.
                        union = GeometryUtils.removeSmallHoles(union, 0.1);
                    }
                }
            }
        }
        return union;
    }

    /**
     * Mueve los archivos de lo que se va a borrar al nuevo descartando los que hubiera que machaquen a otros
     * y aquellos que pertenezcan al objeto resultante que ha conservado nombre
     * @param targets features que van a dejar de existir
     * @param target feature que sobrevive para continuar los datos
     * @return true si han sido movidos sin problemas
     * @throws DAOException
     */
    public final boolean moveAttachments(List<Feature> targets , Feature target) throws DAOException{
        // Renames the pictures of every feature being removed so that they carry the survivor's
        // UUID. Returns false if any name does not match NAME_PATTERN or any rename fails; the
        // loop still goes on with the rest.
        boolean success = true;
        final UUID nuevo = FeatureIds.getUuid(target,context);
        final List<UUID> fdentes = new LinkedList<UUID>();
        List<File> files = new LinkedList<File>();
        //primero descartamos la feature que sobrevive de las condiciones
        for (Feature fd: targets) {
            UUID descuid = FeatureIds.getUuid(fd,context);
            // The survivor's own pictures are left out, so they keep their names. A feature
            // without a uuid has no pictures.
            if(descuid != null && !descuid.equals(nuevo)) {
                fdentes.add(descuid);
            }
        }
        //ahora sacamos todos los ficheros desaparecidos
        for(UUID uuid:fdentes){
            List<File> vieja = new ArrayList<File>();
            File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.APP_DIRECTORY.concat("/pictures/"));
            File[] pictures = folder.listFiles(new FilenameMatcher(uuid.toString(), 2));
            // listFiles returns null when the folder is missing or cannot be read. That case is
            // treated the same as having no pictures.
            if (pictures != null && pictures.length > 0) {
                Arrays.sort(pictures);
                vieja.addAll(Arrays.asList(pictures));
            }
            files.addAll(vieja);
        }
        //ahora renombramos y devolvemos el estado
        // A survivor without a uuid can take no pictures: they stay as they were.
        if (nuevo == null) return files.isEmpty();
        final String oldname = nuevo.toString();
        for(File picture: files){
            Matcher p = PictureFiles.NAME_PATTERN.matcher(picture.getName());
            if(p.find()) {
                // The prefix is replaced by the survivor's UUID, and the part captured by group 3
                // of NAME_PATTERN is kept.
                String newname = oldname + p.group(3);
                File renamed = new File(picture.getParent(),newname);
                success &= picture.renameTo(renamed);
            }else{
                success = false;
            }
        }
        return success;
    }

}
