package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import app.dialog.AddLayerMenu;
import app.dialog.AddProjectDialog;
import app.dialog.LoadProjectDialog;
import app.dialog.StockLayerDialog;
import app.dialog.TmsLayerGroup;
import app.dialog.WmsCatalogGroup;
import app.map.ui.LayerMenuHelper;
import app.util.PointUtils;
import app.zoom.ZoomDialogFragment;
import app.zoom.ZoomOption;

import com.vividsolutions.jts.util.MultiUseHelper;

import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

import java.util.List;

/**
 * Shared dialog listener. The code given with the owner picks the action:
 * <ul>
 * <li>0, 8, 12, 15, 17, 19: a cancel button, the dialog is cancelled.</li>
 * <li>1, 4, 13, 16, 18: a close or accept button on a message, the dialog is dismissed.</li>
 * <li>2: raster layer types of AddLayerMenu (file, WMS, TMS, stock layer).</li>
 * <li>3: vectorial layer types of AddLayerMenu (new layer, SQLite file, stock layer).</li>
 * <li>5: map types of the Google base layer (normal, satellite, terrain, hybrid).</li>
 * <li>6: import chooser of MultiUseHelper (RECFE file when offered, CSV file).</li>
 * <li>10: project menu of AddLayerMenu (load, new, open a project file).</li>
 * <li>11: magnifier zoom of ZoomDialogFragment.</li>
 * </ul>
 */
public final class CancelListener implements DialogInterface.OnClickListener {

    public final Object owner;
    public final int action;

    public CancelListener(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    /**
     * Asks the system for a file; the result comes back to the activity under requestCode.
     */
    public static void pickFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 2: {
                AddLayerMenu menu = (AddLayerMenu) this.owner;
                switch (which) {
                    case 0:
                        // MBTiles or RasterLite file, handled by MapActivity.onActivityResult
                        pickFile(menu.activity, 785657117);
                        break;
                    case 1:
                        new WmsCatalogGroup(menu.activity, menu.mapFragment).show();
                        break;
                    case 2:
                        new TmsLayerGroup(menu.activity, menu.mapFragment).show();
                        break;
                    default:
                        menu.showNewLayerDialog();
                        break;
                }
                return;
            }
            case 3: {
                AddLayerMenu menu = (AddLayerMenu) this.owner;
                switch (which) {
                    case 0:
                        menu.activity.startActivity(new Intent(menu.activity, AddNewVectorialLayerActivityDialog.class));
                        break;
                    case 1:
                        // SQLite file with spatial tables, handled by MapActivity.onActivityResult
                        pickFile(menu.activity, 780350117);
                        break;
                    default:
                        menu.showNewLayerDialog();
                        break;
                }
                return;
            }
            case 5: {
                LayerMenuHelper helper = (LayerMenuHelper) this.owner;
                // Items are normal, satellite, terrain and hybrid: GoogleMap types 1 to 4.
                int mapType = which + 1;
                SharedPreferences.Editor edit = ((SharedPreferences) helper.extras).edit();
                edit.putString("gmap_type_preference", String.valueOf(mapType));
                edit.commit();
                LayerMenuHelper.applyMapType(helper, mapType);
                return;
            }
            case 6: {
                MultiUseHelper chooser = (MultiUseHelper) this.owner;
                Activity activity = (Activity) chooser.c;
                String item = (String) ((List) chooser.d).get(which);
                if (activity.getString(R.string.importrecfefile).equals(item)) {
                    pickFile(activity, 711353137);
                } else {
                    pickFile(activity, 757753137);
                }
                return;
            }
            case 10: {
                AddLayerMenu menu = (AddLayerMenu) this.owner;
                switch (which) {
                    case 0:
                        new LoadProjectDialog(menu.activity, FileUtils2.listConfigFiles("crtdrdLayers\\.?.*\\.xml")).show();
                        break;
                    case 1:
                        new AddProjectDialog(menu.activity).show();
                        break;
                    default:
                        // Project file (.crtd), handled by MapActivity.onActivityResult
                        pickFile(menu.activity, 725353137);
                        break;
                }
                return;
            }
            case 11: {
                ZoomDialogFragment fragment = (ZoomDialogFragment) this.owner;
                ZoomOption option = (ZoomOption) fragment.options.get(which);
                // The first option turns the magnifier off.
                PointUtils.zoomAuto = which == 0;
                PointUtils.zoom = option.zoom;
                dialog.dismiss();
                return;
            }
            case 1:
            case 4:
            case 13:
            case 16:
            case 18:
                dialog.dismiss();
                return;
            default:
                dialog.cancel();
                return;
        }
    }
}
