/*
 * Handles the accept button of two dialogs, chosen by the mode its constructor sets. Mode 0 serves
 * AddGroupDialog and creates or renames a group. Any other mode serves MoveToGroupDialog and moves
 * a layer into the group picked in the spinner. Both paths hide the dialog's form and disable its
 * input first. They restore the form on bad input; otherwise they restore sensor orientation,
 * dismiss the dialog and call the MapServiceRepositoryWriter got for the stored key, toasting and
 * logging an IOException.
 */
package app.dialog;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.configure.MapServiceRepositoryWriter;
import es.vellanor.ita.crtdrd.R;

import app.geom.LayerUtils;
import app.listeners.MapActivity;
import ogc.wms.WmsLayer;

import java.io.IOException;
import java.io.Serializable;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

public final class GroupDialogClickListener implements View.OnClickListener {

   /**
    * 0 picks the add/edit-group path and 1 the move path; only the constructors set it.
    */
   public final int mode;
   public final Dialog dialog;
   public final int actionId;
   public final MapActivity activity;
   /**
    * Holds the repository key passed to MapServiceRepositoryWriter.getInstance, not the name the
    * user types.
    */
   public final String groupName;
   /**
    * In mode 0 this is the dialog's starting text, used as the old name when editing; in mode 1 it
    * is the WmsLayer being moved.
    */
   public final Serializable extra;

   @Override
   public void onClick(View view) {
      switch (mode) {
         case 0: {
             AddGroupDialog foo = (AddGroupDialog) dialog;
            // The form is hidden and the field disabled while the name is checked; both come back
            // below if the check fails.
            foo.layout.setVisibility(View.GONE);
            EditText editText = foo.textInput;
            editText.setEnabled(false);
            String groupName = null;
            final String group = editText.getText().toString();
             final MapActivity activity = foo.activity;
            // El nombre del grupo debe tener al menos 3 caracteres alfanuméricos o '_'
            boolean isError;
            // matches() needs the whole string to fit the pattern. For example "ab" fails the
            // length test, "my group" fails because of the space, and "grp_1" passes.
            if (group != null && group.length() >= 3) {
               if (Pattern.compile("^[a-zA-Z_0-9]+").matcher(group).matches()) {
                  isError = false;
               } else {
                  FragmentHelpers.showToast(activity, R.string.error_allowed_characters_on_group, activity, Toast.LENGTH_LONG);
                  isError = true;
               }
            } else {
               FragmentHelpers.showToast(activity, R.string.error_group_tooshort, activity, Toast.LENGTH_LONG);
               isError = true;
            }
            if (isError) {
               foo.layout.setVisibility(View.VISIBLE);
               editText.setEnabled(true);
            } else {
               groupName = group;
            }
            // groupName is set only when validation passed, so an invalid name leaves the dialog
            // open with the field enabled again.
            if (groupName != null && !groupName.isEmpty()) {
               // Undoes the landscape lock that AddGroupDialog set when it was built.
               activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
               foo.dismiss();

               String oldName = (String) extra;
               String groupKey = this.groupName;

               // The new name is wrapped in an empty layer config, which is what the writer stores
               // for the group.
               WmsLayer layer = LayerUtils.createEmptyLayerConfig(groupName);
               try {
                  // The edit action replaces the group named oldName with the new config; any
                  // other action id adds a new group.
                  if (actionId == R.id.action_group_edit) {
                     MapServiceRepositoryWriter.getInstance(this.activity, groupKey).modifyGroup(foo.groupName, oldName, layer);
                  } else {
                     MapServiceRepositoryWriter.getInstance(this.activity, groupKey).addMSLayer(foo.groupName, layer);
                  }
               } catch (IOException e) {
                  int res = R.string.error_addingNewGroup;
                  if (actionId == R.id.action_group_edit) {
                     res = R.string.error_loadingGroup;
                  }
                  AddGroupDialog.LOG.error(res, e);
                  // Picks the same string as res: the edit action shows the loading-group error,
                  // and any other action shows the adding-group error.
                  int id = actionId == R.id.action_group_edit ? R.string.error_loadingGroup : R.string.error_addingNewGroup;
                  Toast.makeText(this.activity, id, Toast.LENGTH_SHORT).show();
               }
            }
            break;
         }
         default: {
             MoveToGroupDialog foo = (MoveToGroupDialog) dialog;
            foo.layout.setVisibility(View.GONE);
            Spinner spinner = foo.groupSpinner;
            spinner.setEnabled(false);
            String groupName = null;
            // A null or empty selection leaves the dialog open with the spinner enabled again.
            groupName = (String) spinner.getSelectedItem();
            if (groupName != null && !groupName.isEmpty()) {
               MapActivity context = foo.context;
               context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
               foo.dismiss();
               String groupKey = this.groupName;

               WmsLayer oldLayer = (WmsLayer) extra;
               Log log = LayerUtils.log;
               // The layer is cloned so the original keeps its old group; the old layer and the
               // copy both go to moveToMSLayer, and the copy is stored on the dialog as its
               // selection.
               WmsLayer newLayer = (WmsLayer) oldLayer.clone();
               newLayer.group = groupName;
               foo.selection = newLayer;
               try {
                  MapServiceRepositoryWriter.getInstance(activity, groupKey).moveToMSLayer(foo.groupKey, actionId, (WmsLayer) extra, foo.selection);
               } catch (IOException e) {
                  MoveToGroupDialog.LOG.error(R.string.error_movingToGroup, e);
                  Toast.makeText(activity, R.string.error_movingToGroup, Toast.LENGTH_SHORT).show();
               }
            } else {
               foo.layout.setVisibility(View.VISIBLE);
               spinner.setEnabled(true);
            }
            break;
         }
      }
   }

   public GroupDialogClickListener(AddGroupDialog addGroupDialog, int actionId, MapActivity activity, String groupKey, String group) {
      // Add/edit mode; the group argument is the dialog's starting text.
      mode = 0;
      dialog = addGroupDialog;
      this.actionId = actionId;
      this.activity = activity;
      this.groupName = groupKey;
      extra = group;
   }

   public GroupDialogClickListener(MoveToGroupDialog moveToGroupDialog, WmsLayer msLayerActionView, MapActivity activity, String groupKey, int actionId) {
      // Move mode; the WmsLayer argument is kept as extra and cloned on accept.
      mode = 1;
      dialog = moveToGroupDialog;
      extra = msLayerActionView;
      this.activity = activity;
      this.groupName = groupKey;
      this.actionId = actionId;
   }
}
