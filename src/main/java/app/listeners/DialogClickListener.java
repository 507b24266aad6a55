/*
 * Turns a dialog choice on the map screen into work on MapActivity. The sketch menus build a
 * creation tool from the activity's map fragment, layer panel, feature selector and sketch
 * manager, and pass it to startOperation. The load-error choices either close the screen, or
 * rewrite the project's configuration files and then relaunch the application so they are read
 * again.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.sketch.tools.CircleSketchTool;
import app.sketch.tools.CircleSketchTool2;
import app.sketch.tools.LineSketchTool;
import app.sketch.tools.PolygonSketchTool;

import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.File;
import java.io.IOException;

/**
 * Dialog handler of the map screen. Actions: 0 line creation menu (item 0 line, item 1 circle
 * line), 1 polygon creation menu (item 0 polygon, item 1 circle), 2 and 3 the load-error dialog
 * (cancel closes the map; accept restores the last working copy, the empty default project or
 * the base project, whichever showLoadError offered, and starts the application again).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final MapActivity activity;
    /**
     * Picks the branch of onClick, while the which argument there is the index of the clicked
     * item.
     */
    public final int action;

    public DialogClickListener(MapActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MapActivity a = this.activity;
        // Actions 0 and 1 hand over a tool, 2 closes the map, and every other value, 3 included,
        // falls to the restore branch.
        switch (action) {
            case 0:
                // A which other than 0 or 1 starts no tool and simply returns.
                if (which == 0) {
                    a.startOperation(new LineSketchTool(a, a, a, a.mapFragment, a.layerPanel, a.featureSelector, a.mapFragment.getSketchManager(), a));
                } else if (which == 1) {
                    a.startOperation(new CircleSketchTool(a, a, a, a.mapFragment, a.layerPanel, a.featureSelector, a.mapFragment.getSketchManager(), a));
                }
                return;
            case 1:
                if (which == 0) {
                    a.startOperation(new PolygonSketchTool(a, a, a, a.mapFragment, a.layerPanel, a.featureSelector, a.mapFragment.getSketchManager(), a));
                } else if (which == 1) {
                    a.startOperation(new CircleSketchTool2(a, a, a, a.mapFragment, a.layerPanel, a.featureSelector, a.mapFragment.getSketchManager(), a));
                }
                return;
            case 2:
                dialog.dismiss();
                a.finish();
                return;
            default:
                dialog.dismiss();
                // The backup and the live file share the name in AppConstants.layersFile and
                // differ only in the folder, "bak" against "config".
                File layerBackup = new File(FileUtils2.buildFilePath(AppConstants.layersFile, "bak"));
                if (layerBackup.exists()) {
                    // Última versión que cargó bien
                    try {
                        // The symbology backup is copied only after the layers copy has succeeded.
                        // An IOException is logged and skips the remaining copy, but the relaunch
                        // below still runs.
                        FileUtils2.copyFile(a, layerBackup, new File(FileUtils2.buildFilePath(AppConstants.layersFile, "config")));
                        File symbologyBackup = new File(FileUtils2.buildFilePath(AppConstants.symbologiesFile, "bak"));
                        if (symbologyBackup.exists()) {
                            FileUtils2.copyFile(a, symbologyBackup, new File(FileUtils2.buildFilePath(AppConstants.symbologiesFile, "config")));
                        }
                    } catch (IOException e) {
                        MapActivity.LOG.error("Error al recuperar la copia de seguridad del proyecto", e);
                    }
                } else if ("crtdrdLayers.xml".equalsIgnoreCase(AppConstants.layersFile)) {
                    // Proyecto por defecto vacío
                    FileUtils2.copyAssetToFile(a, "crtdrdLayersEMPTY.xml", null, AppConstants.layersFile, "config");
                    FileUtils2.copyAssetToFile(a, "crtdrdSymbologiesEMPTY.xml", null, AppConstants.symbologiesFile, "config");
                } else {
                    // Proyecto base
                    a.getSharedPreferences("selectedProject", Context.MODE_PRIVATE).edit().remove("name").commit();
                }
                // FLAG_ACTIVITY_CLEAR_TOP brings the launcher activity back to the top of the
                // task. Finishing the map afterwards means the fresh start reads whichever files
                // this branch just restored.
                Intent launchIntent = a.getBaseContext().getPackageManager().getLaunchIntentForPackage(a.getBaseContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                a.startActivity(launchIntent);
                a.finish();
                return;
        }
    }
}
