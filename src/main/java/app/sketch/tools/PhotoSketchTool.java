/*
 * Creates a point feature for a photo file taken with the camera. When a camera location is given,
 * the constructor reconciles the photo's EXIF data with it, writing back a direction of 0 or the
 * camera position when either is missing. It then registers a FileSketch holding one PhotoPoint
 * and the file, and draws a direction-aware placeholder. gestureFinished turns that point into a
 * feature carrying the file path and direction and passes it to the create finisher. stopAction
 * and gestureFinished clear the placeholder, and reset deletes the photo file.
 */
package app.sketch.tools;

import android.app.Activity;
import android.content.Context;
import android.media.ExifInterface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.ExifUtils;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;
import es.vellanor.ita.frmdrd.util.DataUtils;

import app.presenter.EditPresenter;
import app.feedback.FeedbackView;
import app.finisher.ImportStats;
import app.finisher2.ConfiguredFinisherFactory;
import app.geom.GeometryUtils;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.edit.SetPhotoPointTool;
import app.photo.PhotoPoint;
import app.photo.metadata.PhotoField;
import app.selection.FeatureSelectionManager;

import sketch.FileSketch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Herramienta que se usa para crear puntos pedidos desde la camara
 * 
 * 
 */
public final class PhotoSketchTool extends SketchToolBase {

    public static final Log LOG =
            LogFactory.getLog(PhotoSketchTool.class);

    public PhotoSketchTool(Context context,
                           Activity _feedBack, FeedbackView taskRunning,
                           CrtdrdMapFragment map, LayerTocController layerTocController, FeatureSelectionManager selectionManager,

                           SketchManager sketchManager, EditPresenter editPresenter, LatLng cameraLocation, File file) {
        super(context, _feedBack, taskRunning, map, layerTocController,
                selectionManager, sketchManager, editPresenter);
        this.itemId = 783490137;
        this.icon = R.drawable.ic_action_new;
        this.title = context.getResources().getString(
                R.string.tool_buttons_createphoto);
        context.getResources().getString(
                R.string.tool_buttons_createphoto_desc);
        this.clickEnabled = false;
        this.editEnabled = false;
        this.mapEnabled = true;
        // Gestures are off and action code 40 is used, while the line and circle tools use 20.
        this.gestureEnabled = false;
        actionCodes.add(Integer.valueOf(40));

        SetPhotoPointTool tool;
        tool = new SetPhotoPointTool(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this);

        tools.add(tool);
        mainTool = tool;
        tools.add(new PreviousExtentAction(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this));

        tools.add(new NextExtentAction(context, _feedBack, taskRunning, map,
                layerTocController, selectionManager, this));

        // With no camera location, no EXIF is read and no sketch is created, so gestureFinished
        // returns false.
        if (cameraLocation != null) {
            Point gpslocation = null;
            Double direction = null;
            try {
                // se intenta completar la informacion exif con la ubicacion
                // recibida
                ExifInterface exif = new ExifInterface(file.getPath());
                // ubicacion de la imagen
                gpslocation = ExifUtils.readGpsLocation(exif);
                //extraer el angulo de direccion de la cámara
                direction = ExifUtils.readImgDirection(exif);
                // The EXIF attributes are saved only when a default value was written, so an
                // untouched file is not rewritten.
                boolean modifiedInfo = false;
                if (direction == null) {
                    direction = 0D;
                    ExifUtils.writeImgDirection(direction, exif);
                    modifiedInfo = true;
                }

                // With no GPS data in the photo, the camera location is used, with longitude as x
                // and latitude as y.
                if (gpslocation == null) {
                	GeometryFactory factory = new GeometryFactory();
                	Coordinate c = new Coordinate();
                	c.x = cameraLocation.longitude;
                	c.y = cameraLocation.latitude;
                	
                    gpslocation = factory.createPoint(c);
                    ExifUtils.writeGpsLocation(gpslocation, exif);
                    modifiedInfo = true;
                } else {
                    // se mueve el mapa hacia la ubicacion de la imagen
                    LatLng latlng = new LatLng(gpslocation.getY(),
                            gpslocation.getX());
                    // The camera moves to the photo's position but keeps its zoom, tilt and
                    // bearing; this is skipped when googleMap is null.
                    GoogleMap googleMap = this.mapFragment.googleMap;
                    if (googleMap != null) {
                        CameraPosition cameraPosition = googleMap.getCameraPosition();
                        this.mapFragment.moveCameraTo(latlng, cameraPosition.zoom,
                                cameraPosition.tilt, cameraPosition.bearing, false);
                    }
                }
                if (modifiedInfo) {
                    exif.saveAttributes();// grabar fichero
                }

                // PhotoPoint carries the direction alongside the location, and both later reach
                // the saved feature.
                PhotoPoint p = new PhotoPoint(gpslocation, direction);// punto geom
                // crear/recuperar sketch

                FileSketch s = (FileSketch)this.sketchManager.getSketch(this);
                // A missing FileSketch is created with vertices hidden and registered under this
                // tool.
                if (s == null) {
                    s = new FileSketch();
                    s.setMuestraVertices(false);// no muestra vertices
                    s.setGeometrias(new ArrayList<Geometry>());// crea array de
                    // geometrias (solo
                    // habrá una)
                    this.sketchManager.setSketch(this, s);
                }
                if (s.getGeometrias() == null) {
                    s.setGeometrias(new ArrayList<Geometry>());// crea array de
                    // geometrias (solo
                    // habrá una)
                }
                // Any earlier geometries are replaced by a new list holding only this point, and
                // the photo file is attached to the sketch.
                s = (FileSketch)this.sketchManager.getSketch(this);
                ArrayList<Geometry> geometries = new ArrayList<Geometry>();
                // LatLng takes latitude first, so y comes before x here.
                LatLng p2 = new LatLng(p.getY(), p.getX());
                geometries.add(p);
                s.setGeometrias(geometries);
                s.file = file;

                // The direction becomes the placeholder's float rotation. Any earlier placeholder
                // is cleared before the new one is drawn.
                float decli = Double.valueOf(p.direction).floatValue();
                this.mapFragment.clearPointPlaceholder();
                this.mapFragment.renderer.setPointPhotoPlaceholder(p2, decli);
            } catch (IOException ex) {
                String msg = "Error al acceder o grabar los datos exif de la foto '"
                        + file.getName() + "'";
                LOG.error(msg);
            }
        }

    }


    /**
     * This tool reports that it handles neither click nor map events, the opposite of
     * BaseSketchTool.
     */
    @Override
    public final boolean isClickEvent() {
        return false;
    }
    @Override
    public final boolean isMapEvent() {
        return false;
    }

    @Override
    public final void stopAction() {
        // Stopping removes the placeholder but leaves the sketch and the file in place.
        this.mapFragment.clearPointPlaceholder();
    }

    @Override
    public final void reset() {

        // Resetting deletes the photo file attached to this tool's sketch.
        FileSketch s = (FileSketch)this.sketchManager.getSketch(this);

        s.file.delete();
    }

    @Override
    public final boolean gestureFinished() {
        CrtdrdMapFragment mapFragment = this.mapFragment;
        EditPresenter ep = this.selectionListener;
        try {
            // The layer is cast to VectorialLayer before the sketch is checked.
            VectorialLayer layer = (VectorialLayer) helper.activeLayer;
            FileSketch s = (FileSketch)this.sketchManager.getSketch(this);
            // Returning false here still runs the finally block, so the operation ends and the
            // placeholder is cleared whatever the outcome.
            if (s == null || s.getGeometrias() == null
                    || s.getGeometrias().size() == 0) {
                return false;
            }

            // The single PhotoPoint is reprojected from 4326 to the layer's SRS, and its direction
            // is then stored as text.
            PhotoPoint pt2 = (PhotoPoint) GeometryUtils.transformGeometry((PhotoPoint) s.getGeometrias()
                    .get(0), 4326, layer.getSrs());

            String direcc = String.valueOf(pt2.direction);
            String path = s.file.getAbsolutePath();
            ArrayList annexErrors = new ArrayList();

            Feature f = new Feature();
            f.setLayer(layer);
            f.setTable(layer);// es la misma
            f.setGeometry(pt2);
            annexErrors.add(f);

            // The feature stores two data fields, the absolute file path and the direction string,
            // created through DataUtils with PhotoField keys.
            List<DataField> dataFields = new ArrayList<DataField>();
            dataFields.add(DataUtils.createDataField(PhotoField.file, path));
            dataFields.add(DataUtils.createDataField(PhotoField.direction, direcc));

            DataField df[] = new DataField[dataFields.size()];
            df = dataFields.toArray(df);
            FeatureData fd = new FeatureData();
            fd.setDataFields(df);
            f.setData(fd);
            Finisher finisher = ConfiguredFinisherFactory.getInstance(this.context).getCreateFinisher(
                    f.getLayer(), this.context, this.activity,
                    this.feedbackView, this.actionMode);

            // As in BaseSketchTool, the feature reaches the finisher as the only entry of
            // ImportStats.errors.
            ImportStats stats = new ImportStats();

            stats.errors = annexErrors;
            finisher.doFinish(stats);
        } finally{
            ((MapActivity) ep).endOperation();
            mapFragment.clearPointPlaceholder();
        }
        return true;
    }

    @Override
    public final void gestureFinally(boolean b) {

    }

    @Override
    public final void gestureFinally() {

    }


}
