/*
 * Turns the dismissal of a dialog in ProjectImportActivity into a permission request. Action 0
 * asks for fine location. Any other action asks for file access: through the all-files-access
 * settings screen on API 30 and later, or through runtime storage permissions before that. Results
 * come back to the activity under the request codes passed here.
 */
package app.listeners;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import es.vellanor.ita.crtdrd.ProjectImportActivity;

import org.apache.commons.logging.Log;

public final class ProjectImportDismissListener implements DialogInterface.OnDismissListener {

    public final int action;
    public final ProjectImportActivity activity;

    public ProjectImportDismissListener(ProjectImportActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        switch (action) {
            // The location request goes through the activity's own activity field.
            case 0:                 {
                    // Solicitar el permiso de localización
                    ActivityCompat.requestPermissions(activity.activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            70347104);
                }
                return;
            default:                 {
                    // On API 30 and later, all-files access can only be granted in system
                    // settings, so a settings screen is opened instead of a runtime prompt. Both
                    // paths use the same request code, delivered to the activity's result callback
                    // or its permission-result callback respectively.
                    Log log = ProjectImportActivity.log;

                    // SDK 30
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            final Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory("android.intent.category.DEFAULT");
                            // The package: URI opens the settings page for this app only.
                            intent.setData(Uri.parse(String.format("package:%s", activity.getApplicationContext().getPackageName())));
                            activity.startActivityForResult(intent, 5708463);
                        } catch (Exception e) {
                            // If the per-app screen cannot be started, the general
                            // all-files-access screen is opened with the same request code.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            activity.startActivityForResult(intent, 5708463);
                        }

                    } else {

                        // Lanzar el diálogo de permisos para externalStorage
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                5708463);
                    }
                }
                return;
        }

    }
}
