/*
 * Handles the two buttons of the dialog that NavigateGuidedTool opens. The action is chosen by the
 * which value fixed at construction, not by the button id passed to onClick, and the tool supplies
 * both the NavigationManager holding the target and the context used to start the navigator.
 */
package app.map.tools2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import app.dialog.FragmentHelpers;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtcyl.client.map.NavigationManager;

public final class NavigationDialogListener implements android.content.DialogInterface.OnClickListener {
    
    public final int which;

    public final NavigateGuidedTool tool;
	
	public NavigationDialogListener(NavigateGuidedTool tool, int which) {
	      this.which = which;
	      this.tool = tool;

    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) {
      // 0 only cancels; any other value, 1 included, first tries the external navigator and then
      // cancels.
      switch (which) {
          case 0: {
            dialog.cancel();
            break;}
          default: {

              //dialogClickhandler for map navigation

              final NavigationManager navigationManager = tool.navigationManager;
              LatLng target = navigationManager.getTarget();
              // With no target set, the dialog simply closes.
              if (target != null) {

                  LatLng targetLatlng = new LatLng(target.latitude,target.longitude);
                  // The target becomes a google.navigation query; latitude 41.5 and longitude
                  // -4.25 give google.navigation:q=41.5,-4.25. NEW_TASK is added so the start also
                  // works when the tool's context is not an activity.
                  Intent intent = new Intent(Intent.ACTION_VIEW,
                          Uri.parse("google.navigation:q="+targetLatlng.latitude+","+targetLatlng.longitude+""));
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  // If no app handles that scheme, a toast is shown instead, and the dialog is
                  // still cancelled below.
                  try {
                      tool.context.startActivity(intent);
                  } catch (ActivityNotFoundException e) {
                      FragmentHelpers.showToast(tool.context, R.string.error_opennavigator, tool.context, Toast.LENGTH_SHORT);
                  }
              }

            dialog.cancel();
        	break;}

      }
    }
}
