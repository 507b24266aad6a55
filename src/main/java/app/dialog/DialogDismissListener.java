/*
 * Runs follow-up work when a dialog closes, with the target's type decided by the action code.
 * Code 0 expects a CopyPasteDialog and any other code a LocationTool, so a mismatched pair throws
 * ClassCastException. For the copy dialog it refreshes feedback and closes it once. For the
 * location tool it first makes sure the current action has a sketch with a geometry list and
 * symbology. It then finds the last vertex of the first geometry and starts the location service
 * with that position, the active layer and the tool.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import app.map.edit.LocationPathReceiver;
import app.map.edit.LocationTool;
import app.map.edit.MidpointSketch;
import map.sketch.tools.SketchTool;

import es.vellanor.ita.crtcyl.client.map.action.Action;
import es.vellanor.ita.crtcyl.client.map.sketch.Sketch;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.tools.location.LocationSketchService;

import java.util.ArrayList;
import java.util.Arrays;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final int actionId;
    private final Object target;

    public DialogDismissListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        final int actionId = this.actionId;

        switch (actionId) {

            case 0:

                // The initialized flag makes this run once. The copy listener sets it before
                // dismissing, and here it is set before calling dismiss again, so the nested
                // dismiss skips the refresh.
                if (!((CopyPasteDialog) target).initialized) {
                    ((CopyPasteDialog) target).initialized = true;
                    ((CopyPasteDialog) target).feedbackView.refresh();
                    ((CopyPasteDialog) target).dismiss();
                }

                break;

            default:

                //al cerrar el diálogo, cargar el servicio en segundo plano para la detección de
                //la ubicación
                LocationTool locationTool = (LocationTool) target;

                SketchManager sketchManager = locationTool.sketchManager;

                Action currentAction = locationTool.action;
                Sketch currentSketch = sketchManager.getSketch(currentAction);

                // With no sketch for the action, a MidpointSketch is created with vertices shown
                // and an empty geometry list, then registered for that action.
                if (currentSketch == null) {
                    MidpointSketch midpointSketch = new MidpointSketch();
                    currentSketch = midpointSketch;
                    midpointSketch.setMuestraVertices(true);
                    midpointSketch.setGeometrias(new ArrayList<Geometry>());
                    sketchManager.setSketch(currentAction, currentSketch);
                }

                //aseguramos que la lista de geometrías existe
                if (currentSketch.getGeometrias() == null) {
                    currentSketch.setGeometrias(new ArrayList<Geometry>());
                }

                //establecemos las propiedades de la línea
                if (currentSketch.getSimbologia() == null) {
                    currentSketch.setSimbologia("symbSketchLineOK");
                }

                //establecemos las propiedades del vértice
                if (currentSketch.getSimbologiaVertice() == null) {
                    currentSketch.setSimbologiaVertice("symbSketchVerticesOK");
                }

                SketchTool pathHandler = locationTool.pathHandler;
                // Read again from the manager, so the reference points to whatever sketch is now
                // registered for the action.
                currentSketch = locationTool.sketchManager.getSketch(currentAction);

                // Stays null when there is no geometry or no last vertex, and in that case it is
                // sent to the service as null.
                LatLng currentPosition = null;

                //conocemos el último vértice
                if (!currentSketch.getGeometrias().isEmpty()) {
                    Geometry geometry = currentSketch.getGeometrias().get(0);
                    // Only the first geometry is used. The vertex index comes from the path
                    // handler's own rule, applied to a list copy of its vertices.
                    Coordinate[] coordinates = pathHandler.getVertices(geometry);
                    ArrayList<Coordinate> coordinateList = new ArrayList<Coordinate>(Arrays.asList(coordinates));

                    int lastVertexIndex = pathHandler.lastVertexIndex(coordinateList);
                    // A negative index means no vertex was found, which leaves currentPosition
                    // null.
                    if (lastVertexIndex >= 0) {
                        Coordinate coordinate = coordinates[lastVertexIndex];
                        // Sketch coordinates hold longitude in x and latitude in y.
                        currentPosition = new LatLng(coordinate.y, coordinate.x);

                    }
                }

                //iniciar el servicio
                final Context context = locationTool.context;

                // The intent is stored on the tool rather than in a local variable, so it stays
                // reachable from the tool after this method returns.
                locationTool.serviceIntent = new Intent(context, LocationSketchService.class);
                locationTool.serviceIntent.setAction("ACTION_SERVICE_START");

                // The receiver is built around the tool and travels in the intent as the
                // "receiver" extra.
                LocationPathReceiver receiver = new LocationPathReceiver(locationTool);

                locationTool.serviceIntent.putExtra("receiver", receiver);
                locationTool.serviceIntent.putExtra("lastLatLong", currentPosition);
                locationTool.serviceIntent.putExtra("activeLayer", locationTool.helper.activeLayer.getId());
                // The tool is identified by its Action class, which is passed as a Serializable
                // Class object.
                locationTool.serviceIntent.putExtra("activeTool", currentAction.getClass());

                context.startService(locationTool.serviceIntent);

                break;
        }
    }
}
