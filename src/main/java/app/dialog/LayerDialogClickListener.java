/*
 * Positive-button handler shared by two dialogs and chosen by mode. Mode 0 serves
 * ImportLayerDialog. It looks up each checked name in the WKS configuration and adds each layer as
 * editable and removable through LayerConfigManager. It then reloads the project, adds the Google
 * map layer again and dismisses the dialog. Mode 1 serves OverlapCheckFinisher. It subtracts the
 * given geometries from the selected feature, warns when the area is unchanged, then saves the
 * feature and cancels the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.core.config.WKSLayerConfiguration;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;

import app.edit.OverlapCheckFinisher;
import app.errors.LayerValidationException;
import app.geom.GeometryUtils;
import app.layers.LayerConfigManager;
import app.listeners.MapActivity;

import java.util.ArrayList;
import java.util.List;

public final class LayerDialogClickListener
        implements DialogInterface.OnClickListener {

   public final int mode;
   public final Object owner;
   /**
    * In mode 0 these are the checked layer names as Strings; in mode 1 they are the geometries to
    * subtract.
    */
   public final List names;
   /**
    * The WKSLayerConfiguration in mode 0 and the selected Feature in mode 1.
    */
   public final Object data;

   @Override
   public void onClick(DialogInterface dialog, int id) {
      switch (mode) {
         case 0: {
            ArrayList<Layer> selectLayers = new ArrayList<Layer>();
            for (String name : (List<String>)names) {
               Layer layer = (Layer) ((WKSLayerConfiguration) data).getLayers().get(name);
               selectLayers.add(layer);
            }
            // With nothing checked, nothing is imported and the dialog stays open.
            if(selectLayers.size()>0){
               ImportLayerDialog impDialog = (ImportLayerDialog) owner;
               LayerConfigManager layConfig = new LayerConfigManager(impDialog.context);
               // importamos las capas seleccionadas
               for (Layer layer : selectLayers) {
                  try {
                     layer.setLayerEditable(true);
                     layer.setLayerRemovable(true);
                     layConfig.addLayer(layer);
                  } catch (LayerValidationException e) {
                     MapActivity context = impDialog.context;
                     Toast.makeText(context, context.getString(R.string.errorimportinglayer) + " " + layer.getName(), Toast.LENGTH_SHORT).show();
                  }
               }
               MapActivity context = impDialog.context;
               context.reloadProject();
               context.addGoogleMapLayer();
               impDialog.dismiss();
            }
            break;
         }
         default: {
            // Variables auxiliares para medir el area y su valores iniciales
            Feature geomEntity = (Feature) data;
            Geometry originalGeometry = geomEntity.getGeometry();
            // Holes are stripped with the 0.1 threshold both before and after subtraction, so the
            // two areas are compared on the same footing.
            Geometry cleanedGeometry = GeometryUtils.removeSmallHoles(originalGeometry, 0.1);
            Geometry geom = GeometryUtils.removeSmallHoles(GeometryUtils.subtractGeometries(cleanedGeometry, names), 0.1);

            // Si el área no cambia se avisa de un error topológico
            if (cleanedGeometry.getArea() == geom.getArea()) {
               OverlapCheckFinisher finisher = (OverlapCheckFinisher)owner;
               Toast toast = Toast.makeText(OverlapCheckFinisher.getContext(finisher), OverlapCheckFinisher.getContextSecondary(finisher).getString(R.string.topologicalerror), Toast.LENGTH_SHORT);
               toast.show();
            }

            // The trimmed geometry replaces the feature's own before saving.
            geomEntity.setGeometry(geom);
            // Salvamos la entidad
            OverlapCheckFinisher finisher = (OverlapCheckFinisher)owner;
            finisher.saveFeature(geomEntity);
            dialog.cancel();
            break;
         }
      }
   }
   public LayerDialogClickListener(OverlapCheckFinisher finisher, Feature selectedFeature, List<Geometry> names) {
      mode = 1;
      owner = finisher;
      data = selectedFeature;
      this.names = names;
   }

   public LayerDialogClickListener(ImportLayerDialog impLayerDialog, ArrayList<String> names, WKSLayerConfiguration wks) {
      mode = 0;
      owner = impLayerDialog;
      this.names = names;
      data = wks;
   }
}
