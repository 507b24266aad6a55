/*
 * Builds a group-name dialog whose text field is prefilled with the given text, and wires its
 * accept button to a GroupDialogClickListener in add/edit mode. That listener validates the name
 * and writes the group through the repository writer. Touching outside the dialog does not close
 * it. Construction locks the activity to landscape, and the listener restores sensor orientation
 * only once a valid name is accepted.
 */
package app.dialog;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import es.vellanor.ita.crtdrd.R;

import app.geo.tree.ClickListener;
import app.listeners.MapActivity;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AddGroupDialog extends Dialog {

   public static final Log LOG = LogFactory.getLog(AddGroupDialog.class);

   public final MapActivity activity;
   public final String groupName;
   public final LinearLayout layout;
   public final EditText textInput;

   public AddGroupDialog(MapActivity activity, String text, String title, String groupKey, int actionId, String repositoryKey) {
      // Wrapping the activity in the Holo dialog theme styles this dialog apart from the
      // activity's own theme.
      super(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));
      setTitle(title);
      setCanceledOnTouchOutside(false);
      setContentView(R.layout.addgroup);

      this.activity = activity;
      // The group key is kept here because the listener passes it as the first argument to
      // addMSLayer or modifyGroup.
      groupName = groupKey;

      layout = (LinearLayout) findViewById(R.id.dialog_addgroup_layout);
      textInput = (EditText) findViewById(R.id.dialog_addgroup_group_text);
      // A null text becomes an empty string, so the field never shows "null".
      textInput.setText(text != null ? text : "");
      ImageView icon = (ImageView) findViewById(R.id.dialog_addgroup_group_x);
      icon.setOnClickListener(new ClickListener(this, 6));

      this.setOnKeyListener(new DialogKeyListener(this, 0));

      Button acceptButton = (Button) findViewById(R.id.dialog_addgroup_accept);
      acceptButton.setOnClickListener(new GroupDialogClickListener(this, actionId, activity, repositoryKey, text));
      layout.setVisibility(View.VISIBLE);
      textInput.setEnabled(true);

      // Landscape stays locked while the dialog is open; an invalid name leaves it locked.
      activity.lockLandscape();
   }
}
