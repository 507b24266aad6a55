/*
 * Serves as one dialog click listener that runs one of several actions chosen by kind. Target and
 * argument are untyped and cast per kind, so the creator must pass the pair that kind expects. The
 * actions cover removing fields or layers, filling a query box, switching project and restarting,
 * canceling with a result flag, downloading a file, opening pictures, deleting a photo and
 * deleting a table.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.renranex.PictureAdapter;
import app.layer.LayerDeleteTask;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.map.tools2.IdentifyTool;
import app.photo.metadata.PhotoLayerManager;
import app.photo.metadata.PhotoManager;
import app.photo.metadata.PhotoMetadata;
import app.schema.ColumnDef;
import app.download.FileDownloader;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;
import es.vellanor.ita.crtdrd.photos.model.LinkVectorialLayer;
import es.vellanor.ita.frmdrd.PictureListActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Kinds 0 to 7 have their own branch; any other kind falls to the table-deletion branch.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;


    public DialogClickHandler(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The context is stored in argument and the path in target, which is the order case 5 reads
     * them back.
     */
    public DialogClickHandler(Context context, String path) {
        this.kind = 5;
        this.argument = context;
        this.target = path;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0: {
                AddNewVectorialLayerActivityDialog layerDialog = (AddNewVectorialLayerActivityDialog) target;
                ColumnDef column = (ColumnDef) argument;
                if (column != null) {
                    boolean removed = false;
                    // Removes every selected field whose name matches case-insensitively, not only
                    // the first, and skips null entries. With [id, NAME, geom] and column "name",
                    // the list becomes [id, geom] and the fields are redrawn. With no match
                    // nothing is redrawn.
                    for (Iterator it = layerDialog.selectedFields.iterator(); it.hasNext(); ) {
                        ColumnDef selected = (ColumnDef) it.next();
                        if (selected == null || !selected.name.equalsIgnoreCase(column.name)) {
                            continue;
                        }
                        it.remove();
                        removed = true;
                    }
                    if (removed) {
                        layerDialog.showFields(layerDialog.selectedFields);
                    }
                }

                return;
            }
            case 1: {
                DefinitionQueryDialog queryDialog = (DefinitionQueryDialog) target;
                CharSequence[] queries = (CharSequence[]) argument;
                // which is the position in the array built for the history list. This only fills
                // the text box; the query is applied later by the accept button.
                queryDialog.textInput.setText(queries[which]);
                return;
            }
            case 2: {
                LoadProjectDialog projectDialog = (LoadProjectDialog) target;
                LinearLayout projectView = (LinearLayout) argument;
                MapActivity activity = projectDialog.context;
                activity.restoreFollowup();
                // The project name comes from the tapped view's tag.
                String projectName = projectView.getTag().toString();
                LoadProjectDialog.LOG.debug("Se cargará el proyecto " + projectName);
                SharedPreferences.Editor editor = activity.getSharedPreferences("selectedProject", Context.MODE_PRIVATE).edit();
                editor.putString("name", projectName);
                // commit writes the preference synchronously, so it is stored before the relaunch
                // below starts.
                editor.commit();
                projectDialog.dismiss();
                Intent launchIntent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                // With CLEAR_TOP, activities above an existing instance of the launch activity in
                // the task are finished.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(launchIntent);
                return;
            }
            case 3: {
                Layer linkedLayer = null;
                try {
                    LayerTocController controller = (LayerTocController) target;
                    Layer layer = (Layer) argument;
                    if (layer != null) {
                        // The search runs before any removal and takes the first
                        // LinkVectorialLayer whose linked id equals the layer's id, ignoring case.
                        for (Layer candidate : controller.mapFragment.mapController.getLayers()) {
                            if (candidate instanceof LinkVectorialLayer && layer.getId().equalsIgnoreCase(((LinkVectorialLayer) candidate).getLinkedTo())) {
                                linkedLayer = candidate;
                                break;
                            }
                        }
                    }
                    app.layer.LayerTocController.removeLayer((LayerTocController) target, (Layer) argument);
                    if (linkedLayer != null) {
                        app.layer.LayerTocController.removeLayer((LayerTocController) target, linkedLayer);
                    }
                } catch (Exception exception) {
                    // One toast covers a failure in either removal. If the first removal throws,
                    // the linked layer stays.
                    FragmentHelpers.showStringToastForHost(((LayerTocController) target).mainActivity, R.string.error_deletinglayer, ((LayerTocController) target).mainActivity, Toast.LENGTH_SHORT);
                }
                return;
            }
            case 4: {
                ((StringBuffer) argument).append("false");
                dialogInterface.cancel();
                return;
            }
            case 5: {
                FileDownloader.download((Context) argument, (String) target);
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                IdentifyTool tool = (IdentifyTool) target;
                Intent pictureIntent = new Intent(tool.context, PictureListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("LABEL_KEY", ((Feature) argument).getPictureLabel());
                bundle.putString("UUID_KEY", tool.pictureUuid);
                bundle.putBoolean("EDITABLE_KEY", false);
                pictureIntent.putExtras(bundle);
                tool.context.startActivity(pictureIntent);
                return;
            }
            case 7: {
                File file = (File) argument;
                if (file != null && file.exists()) {
                    PhotoLayerManager.getInstance();
                    boolean removedFromIndex = false;
                    if (!file.isDirectory()) {
                        // Buscamos la foto en el índice de fotografías
                        PhotoMetadata metadata = null;
                        // The labeled break leaves both loops at the first photo whose file
                        // matches. Managers registered under an empty key are skipped.
                        search:
                        for (Object element : PhotoLayerManager.managersById.entrySet()) {
                            Map.Entry entry = (Map.Entry) element;
                            if (((String) entry.getKey()).isEmpty()) {
                                continue;
                            }
                            for (Object item : ((PhotoManager) entry.getValue()).photos) {
                                if (file.equals(((PhotoMetadata) item).file)) {
                                    metadata = (PhotoMetadata) item;
                                    break search;
                                }
                            }
                        }
                        if (metadata != null) {
                            // La foto está en el índice
                            removedFromIndex = metadata.index.removePhoto(metadata);
                        }
                    }
                    // Directories are never looked up in the index, so they always go to
                    // file.delete. A file goes there when it was not found in the index or when
                    // index removal returned false.
                    if (!removedFromIndex) { // Si falla borrado de indice intento el borrado de fichero
                        file.delete();
                    }
                    PictureAdapter adapter = (PictureAdapter) target;
                    // After deletion the media store is rescanned, the list refreshed and the
                    // first 20 cached views cleared, so viewCache must hold at least 20 slots.
                    FileUtils2.scanMediaFile(adapter.activity, file);
                    adapter.activity.refreshList();
                    for (int count = 0; count < 20; count++) {
                        adapter.viewCache[count] = null;
                    }
                }

                break;
            }
            default: {
                // The table is removed from the layer service, then from the screen's table
                // configuration by id, then the map is redrawn. Any exception stops the remaining
                // steps and shows a toast.
                try {
                    ((LayerDeleteTask) target).layerService.removeTable((Table) argument);
                    // The screen's own list of tables (what it shows and Save writes) loses it too.
                    ((LayerDeleteTask) target).activity.tableConfiguration.getTables().remove(((Table) argument).getId());
                    ((LayerDeleteTask) target).mapView.refresh();
                } catch (Exception exception) {
                    Context context = ((LayerDeleteTask) target).context;
                    FragmentHelpers.showStringToast(context, R.string.error_deletinglayer, context, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
