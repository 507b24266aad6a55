/*
 * Single click listener shared by many screens, where mode chooses both the owner's type and the
 * action. The actions are: cancelling a handler, posting a dialog message, collapsing a toolbar,
 * toggling a calendar selector or the map's coordinate format, clearing or submitting layer
 * dialogs, zooming to a Sigpac search result, dismissing the welcome dialog, running a union, or
 * finishing a sketch gesture. The owner is cast inside each case, so a mode paired with the wrong
 * owner type throws ClassCastException. The two layer-submit cases validate in the same order and
 * show at most one toast per click.
 */
package app.geo.tree;

import app.dialog.AddGroupDialog;
import app.dialog.AddRasterLayerDialog;
import app.dialog.AddSqliteLayerDialog;
import app.dialog.ConfirmDialogClickListener;
import app.dialog.DataLoadTask;
import app.dialog.FragmentHelpers;
import app.dialog.SigpacSearchDialog;
import app.dialog.TableLoadTask;
import app.dialog.WelcomeDialog;
import app.edit.UnionFinisher;
import app.listeners.MapActivity;
import app.mapedit.SketchEditor;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.regex.Pattern;

public final class ClickListener implements View.OnClickListener {
    /**
     * Case label for onClick. Any value without its own case, 3 included, treats the owner as a
     * SketchEditor.
     */
    public final int mode;

    public final Object owner;

    public ClickListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (this.mode) {
            case 0: {
                final CancelHandler handler = (CancelHandler) owner;
                // A handler that is not cancelable ignores the click.
                if (handler.cancelable) {
                    handler.cancel();
                }
                break;
            }
            case 1: {
                final DialogController self = (DialogController) owner;
                // Posts message 1 with the dialog as its object to the controller's handler, so
                // the work happens later on that handler's thread rather than inside this click.
                self.handler.obtainMessage(1, self.dialog).sendToTarget();
                break;
            }
            case 2: {
                // Collapses the expanded action view, if the toolbar has one.
                ((Toolbar) owner).collapseActionView();
                break;
            }

            case 4: {
                final com.google.android.material.datepicker.DatePickerCalendar local =
                        (com.google.android.material.datepicker.DatePickerCalendar) owner;
                // Toggles selector between 1 and 2 through setSelector; any other value is left as
                // is.
                if (local.selector == 2) {
                    local.setSelector(1);
                } else if (local.selector == 1) {
                    local.setSelector(2);
                }
                break;
            }

            case 5: {
                {
                    MapActivity activity = (MapActivity)owner;
                    // The format flag flips first, then the current camera target is shown again
                    // so the displayed coordinates switch at once. With no map yet, only the flag
                    // changes.
                    activity.coordinatesInDms = !activity.coordinatesInDms;
                    CrtdrdMapFragment mapFragment = activity.mapFragment;
                    GoogleMap map = mapFragment.googleMap;
                    if(map!=null) {
                        CameraPosition pos = map.getCameraPosition();
                        activity.showCoordinates(pos.target);
                    }
                }
            } break;
            case 6: {
                final AddGroupDialog target = (AddGroupDialog) owner;
                target.textInput.setText("");
                break;
            }
            case 7: {
                final AddRasterLayerDialog target = (AddRasterLayerDialog) owner;
                // Puts the dialog into its loading state before validating; every user-fixable
                // outcome ends in setReadyState to undo it.
                target.setLoadingState();

                // get details from text input
                // -------------------------------
                final String layerName;
                final String layerKey;

                layerKey = target.nameText.getText().toString();
                layerName = target.nameText.getText().toString();

                final MapActivity context = target.context;
                // errorResource always holds the message to show. Each check overwrites it, and
                // inside the try it starts as the generic creation error so that an exception
                // reports that message.
                Integer errorResource = null;
                boolean errorUserFixable=true;
                boolean errorToastShown = false;
                // Checks run in order and stop at the first failure. For example, "ab" gives
                // error_id_tooshort, and "my-layer" gives error_allowed_characters_on_id because
                // matches() needs the whole string to be letters, digits or underscores. A valid
                // id with a name under 3 characters gives error_name_tooshort.
                if(layerKey == null || layerKey.length() < 3){
                    errorResource = R.string.error_id_tooshort;
                }
                else{
                    if (!Pattern.compile("^[a-zA-Z_0-9]+").matcher(layerKey)
                            .matches()) {
                        errorResource = R.string.error_allowed_characters_on_id;
                    }
                    else {
                        if(layerName == null || layerName.length() < 3){
                            errorResource = R.string.error_name_tooshort;
                        }
                        else {
                            errorResource = R.string.error_creating_raster_layer;
                            try {
                                String errorString = null;
                                String lyrFileName = layerKey + ".sqlite";

                                // check id availability
                                // ------------------------------------
                                if (target.fileHelper.hasLayer(layerKey)) {

                                    errorResource = R.string.error_already_existing_id;
                                    // An existing id gets its own toast with the file name
                                    // appended; for "roads" that adds " roads.sqlite".
                                    // errorToastShown then stops a second toast below.
                                    errorString = context.getString(errorResource)
                                            + " " + lyrFileName;
                                    errorUserFixable = true;

                                    Toast.makeText(context, errorString,
                                            Toast.LENGTH_LONG).show();
                                    errorToastShown = true;

                                } else {
                                    // Success is not user-fixable, so the dialog stays in its
                                    // loading state while the load task runs and the launch
                                    // activity is restarted with CLEAR_TOP.
                                    errorUserFixable = false;
                                    new TableLoadTask(target).execute(1);
                                    Intent mStartActivity = context.getBaseContext()
                                            .getPackageManager()
                                            .getLaunchIntentForPackage(
                                                    context.getBaseContext().getPackageName()
                                            );

                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(mStartActivity);
                                }
                            }
                            catch(Exception ex){
                                // Any exception, even one raised after the task was started, falls
                                // back to the generic creation error and re-enables the dialog.
                                errorUserFixable = true;
                            }
                        }
                    }
                }

                // Only fixable outcomes get the toast and the ready state; the success path skips
                // both.
                if (errorUserFixable) {
                    if (!errorToastShown) {
                        FragmentHelpers.showStringToastForHost(context
                                , errorResource
                                , context
                                , Toast.LENGTH_LONG);
                    }
                    target.setReadyState();
                }
            }
                break;
            case 8: {
                final AddSqliteLayerDialog target = (AddSqliteLayerDialog) owner;
                // Hides the form and accept button and shows the loading view before validating.
                target.addLayout.setVisibility(View.GONE);
                target.tableSpinner.setEnabled(false);
                target.disableFields();
                target.acceptButton.setVisibility(View.GONE);
                target.loadingView.setVisibility(View.VISIBLE);

                final String layerName;
                final String layerKey;

                layerKey = target.idText.getText().toString();
                layerName = target.nameText.getText().toString();

                final MapActivity context = target.hostActivity;
                Integer errorResource = null;
                boolean errorUserFixable = true;
                boolean errorToastShown = false;
                if(layerKey == null || layerKey.length() < 3){
                    errorResource = R.string.error_id_tooshort;
                }
                else{
                    if (!Pattern.compile("^[a-zA-Z_0-9]+").matcher(layerKey)
                            .matches()) {
                        errorResource = R.string.error_allowed_characters_on_id;
                    }
                    else {
                        if(layerName == null || layerName.length() < 3){
                            errorResource = R.string.error_name_tooshort;
                        }
                        else {
                            // Beyond the id and name checks, a symbology must be chosen; otherwise
                            // error_nosymbology is reported.
                            if (target.symbologyHolder == null) {
                                errorResource = R.string.error_nosymbology;
                            } else {
                                errorResource = R.string.error_creating_vectorial_layer;
                                try {
                                    String errorString = null;

                                    String lyrFileName = layerKey + ".sqlite";

                                    // check id availability
                                    // ------------------------------------
                                    if (target.resourceHelper.hasLayer(layerKey)) {

                                        errorResource = R.string.error_already_existing_id;
                                        errorString = context.getString(errorResource)
                                                + " " + lyrFileName;
                                        errorUserFixable = true;

                                        Toast.makeText(context, errorString,
                                                Toast.LENGTH_LONG).show();
                                        errorToastShown = true;

                                    } else {
                                        errorUserFixable=false;

                                        // A non-null warning must be confirmed in a dialog that
                                        // back and outside touches cannot cancel. Its accept and
                                        // no buttons carry ConfirmDialogClickListener modes 2 and
                                        // 1. A null warning starts the load task at once.
                                        String warningMessage = target.buildWarningMessage();
                                        if(warningMessage!=null){
                                            android.app.AlertDialog dialog = new AlertDialog.Builder(context)
                                                    .setTitle(context.getString(R.string.add_new_vectorial_layer_fromsqlite))
                                                    .setMessage(warningMessage)
                                                    .setPositiveButton(R.string.accept,new ConfirmDialogClickListener(target,2))
                                                    .setNegativeButton(R.string.no,new ConfirmDialogClickListener(target,1))
                                                    .create();
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setCancelable(false);
                                            dialog.show();

                                        }else{
                                            new DataLoadTask(target,0).execute(1);
                                        }
                                    }

                                } catch (Exception ex) {
                                    errorUserFixable = true;
                                }
                            }
                        }
                    }
                }

                if (errorUserFixable) {
                    if (!errorToastShown) {
                        FragmentHelpers.showStringToastForHost(context
                                , errorResource
                                , context
                                , Toast.LENGTH_LONG);
                    }
                    // On fixable errors only the fields are re-enabled here.
                    target.enableFields();
                }
            }
                break;
            case 9: {
                final SigpacSearchDialog target = (SigpacSearchDialog) owner;
                // zoom to the geometry of the found enclosure
                Geometry geometry = null;
                // A result without a recinto value, or one whose geometry is null, ends in the
                // sigpacsearch_norecinto toast.
                if(target.recintoValue!= null) {
                    geometry = target.recintoValue.geometry;
                }
                final MapActivity context = target.context;
                if(geometry != null) {
                    context.restoreFollowup();
                    // The selection is saved in static fields, so it is shared by every dialog
                    // instance and outlives this one after dismiss.
                    SigpacSearchDialog.selectedProvince = target.provinceValue;
                    SigpacSearchDialog.selectedMunicipality = target.municipalityValue;
                    SigpacSearchDialog.selectedAgrarian = target.agrarianValue;
                    SigpacSearchDialog.selectedZone = target.zoneValue;
                    SigpacSearchDialog.selectedPolygon = target.polygonValue;
                    SigpacSearchDialog.selectedParcel = target.parcelValue;
                    SigpacSearchDialog.selectedEnclosure = target.enclosureValue;


                    target.dismiss();
                    // The map is moved to the geometry's envelope, and the geometry is then
                    // flashed by the renderer with the arguments 6 and 150.
                    Envelope geometryEnvelope = geometry.getEnvelopeInternal();
                    CrtdrdMapFragment view = target.mapFragment;
                    view.moveToEnvelope(geometryEnvelope);
                    view.renderer.flashGeometry(geometry, 6, 150l);
                }
                else {
                    FragmentHelpers.showStringToastForHost(context
                            , R.string.sigpacsearch_norecinto
                            , context
                            , Toast.LENGTH_SHORT);
                }
            }
            break;
            case 10: {
                final WelcomeDialog target = (WelcomeDialog) owner;
                target.dismiss();
            }
            break;
            case 11: {

                final UnionFinisher target = (UnionFinisher) owner;
                target.runUnion();

            }
                break;
            default: {
                final SketchEditor instance
                        = (SketchEditor) owner;
                // finished starts true, so if gestureFinished throws, the error toast is shown and
                // the action mode is still finished. Only a false return keeps the mode open.
                boolean finished = true;
                try {
                    finished
                            = instance.sketchTool.gestureFinished();
                }
                catch(Exception ex) {
                    FragmentHelpers.showStringToast(instance.context
                            , R.string.error_executingoperation
                            , instance.context, Toast.LENGTH_SHORT);
                }

                if(finished) {
                    instance.actionMode.finish();
                }

            }
        }
    }
}
