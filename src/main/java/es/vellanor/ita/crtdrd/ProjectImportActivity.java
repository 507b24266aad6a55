/*
 * Entry activity that collects permissions step by step, then either imports a project file or
 * opens a map loader. onCreate checks fine location and, if it is missing, shows a dialog whose
 * listeners take over. Otherwise checkStorageAccess asks for all-files access on API 30 and later,
 * or for storage read/write below that. askForPermissions then requests network, Wi-Fi, wake-lock
 * and, on API 29, media-location permissions. On API 29 a document tree of primary storage must
 * also be granted. importProjectFromIntent downloads the intent's data URI into the app folder, or
 * starts a loader when there is none. Earlier still, attachBaseContext installs secondary dex
 * files on VMs without multidex support.
 */
package es.vellanor.ita.crtdrd;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;


import dex.DexInstaller;

import app.storage.StorageUriHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.listeners.AppConstants;
import app.listeners.ProjectImportClickListener;
import app.listeners.ProjectImportDismissListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.StorageUtils;

import app.download.FileDownloader;

import es.vellanor.ita.frmdrd.DefaultAlphaLoaderActivity;

public class ProjectImportActivity extends Activity {
    public static final Log log = LogFactory.getLog(ProjectImportActivity.class);
    public final ProjectImportActivity activity;


    public ProjectImportActivity() {
        super();
        new Handler();
        activity = this;
    }
    @Override
    public final void attachBaseContext(Context newBase){
        super.attachBaseContext(newBase);
        // Installs the secondary dex files unless the VM already supports multidex
        android.util.Log.i("MultiDex", "Installing application");
        String installMessage;
        // When the VM loads multiple dex files itself, nothing is installed and only the message
        // is logged.
        if (DexInstaller.vmMultidexCapable) {
            installMessage = "VM has multidex support, MultiDex support library is disabled.";
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e) {
                    android.util.Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e);
                    applicationInfo = null;
                }
                if (applicationInfo == null) {
                    android.util.Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    return;
                }
                DexInstaller.installSecondaryDexes(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir));
                installMessage = "install done";
            } catch (Exception e) {
                android.util.Log.e("MultiDex", "MultiDex installation failure", e);
                // Any other failure stops startup with a RuntimeException that carries only the
                // original message.
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
        }
        android.util.Log.i("MultiDex", installMessage);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A result of 0 is PackageManager.PERMISSION_GRANTED. Without fine location, the dialog's
        // click and dismiss listeners receive this activity and decide what happens next.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.backgroundLocationApp)
                    .setPositiveButton(R.string.close, new ProjectImportClickListener(this, 1));
            builder.setOnDismissListener(new ProjectImportDismissListener(this, 0));
            builder.create().show();

        }else {
            checkStorageAccess();

        }
    }
    /**
     * importStarted is set by importProjectFromIntent. resumedOnce marks the first resume after
     * that.
     */
    public boolean importStarted;
    public boolean resumedOnce;

    @Override
    public final void onResume() {
        super.onResume();

        if (importStarted) {
            // Example: the first resume after the import starts only sets resumedOnce. A later
            // resume with no data URI, such as returning from the started loader, finishes this
            // activity. With a data URI the activity stays open.
            if (resumedOnce && (getIntent().getData() == null)) {
                finish();
            }
            if (!resumedOnce) resumedOnce = true;

        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case  70347104:
                // Only the first result is checked before moving on to the storage step.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStorageAccess();
                }
                break;
            case 9387201:
                // Every requested permission must be granted. A single denial shows the
                // required-permissions dialog. An empty result array, as from a cancelled request,
                // does nothing.
                if (grantResults.length > 0) {
                    boolean allPermissionsGranted = true;
                    for (int i : grantResults) {
                        if (i != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false;
                            break;
                        }
                    }

                    if (allPermissionsGranted) {
                        if (Build.VERSION.SDK_INT == 29 ) {
                            requestStorageTree();
                        }
                        else importProjectFromIntent();

                    }  else {
                        showPermissionsRequiredDialog();
                    }
                }
                break;

            case 5708463:
                if (grantResults.length > 0) {
                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // The first two results must both be granted before the flow moves on to
                    // askForPermissions.
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (readPermission && writePermission) {
                        askForPermissions();
                    }
                }
        }
    }



    /**
     * Used on API 29. If StorageUriHelper already has a primary tree URI, the import goes ahead.
     * Otherwise the document-tree picker is opened on the primary volume, and its result arrives
     * with request code 44. A null StorageManager stops the flow silently.
     */
    public final void requestStorageTree() {

        if (StorageUriHelper.getPrimaryTreeUri(this) != null) {
            importProjectFromIntent();
        } else {
            StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            if (sm== null) return;

            StorageVolume volume = sm.getPrimaryStorageVolume();
            Intent intent = volume.createOpenDocumentTreeIntent();
            startActivityForResult(intent,44);
        }

    }



    public final void askForPermissions() {
        int bluetoothPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int networkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int wifiPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int wakelockPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);


        // Only permissions that are not yet granted are collected, so an empty list means nothing
        // needs asking.
        List<String> permissions = new ArrayList<>();

        if (bluetoothPermission != PackageManager.PERMISSION_GRANTED)  	{
            permissions.add(Manifest.permission.INTERNET);
        }

        if (networkPermission != PackageManager.PERMISSION_GRANTED)  	{
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (wifiPermission != PackageManager.PERMISSION_GRANTED)  	{
            permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (wakelockPermission != PackageManager.PERMISSION_GRANTED)  	{
            permissions.add(Manifest.permission.WAKE_LOCK);
        }

        if (android.os.Build.VERSION.SDK_INT == 29 )  	{
            int mediaPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION);
            if (mediaPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
            }
        }

        // When everything is already granted, the flow takes the same next step as a fully granted
        // 9387201 callback.
        if (permissions.size() > 0) {

                ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]),
                        9387201);
        }
        else {

            if (android.os.Build.VERSION.SDK_INT == 29 )  	{
                requestStorageTree();
            }else{
                importProjectFromIntent();
            }

        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Below API 29 the tree result is ignored. A missing URI is logged and returns without a
        // dialog. On success the grant is persisted and the import starts. A SecurityException or
        // a cancelled picker falls through to the required-permissions dialog.
        if (requestCode == 44) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) return;
            ContentResolver resolver = getContentResolver();

            Uri treeUri = null;
            if (resultData != null) {
                treeUri = resultData.getData();
            }
            if (treeUri == null) {
                log.error("No se encuentra la Uri");
                return;
            }
            boolean documentUri = DocumentsContract.isDocumentUri(this, treeUri);
            log.info("isDocumentUri="+documentUri);





            if (resultCode == Activity.RESULT_OK && requestCode == 44)  {
                try {

                        resolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        importProjectFromIntent();
                    return;
                }
                catch (SecurityException e) {
                    log.error("Error al coger permiso",e);
                }

            }

            showPermissionsRequiredDialog();

        } else if (requestCode == 5708463 && Environment.isExternalStorageManager()) {
            askForPermissions();
        }





    }


    public final void checkStorageAccess() {
        boolean requestMissingPermissions = false;
        // Below API 30 the dialog appears only when both read and write are denied. Example: read
        // granted and write denied gives false, so askForPermissions runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestMissingPermissions = !Environment.isExternalStorageManager();
        }
        else {

            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestMissingPermissions = readPermission != PackageManager.PERMISSION_GRANTED && writePermission != PackageManager.PERMISSION_GRANTED;
        }


        if (requestMissingPermissions) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.allFilesAccessPermission)
                    .setPositiveButton(R.string.close, new ProjectImportClickListener(this, 2));
            builder.setOnDismissListener(new ProjectImportDismissListener(this, 1));
            builder.create().show();


        } else {
            askForPermissions();
        }
    }


    public final void importProjectFromIntent() {


        Intent intent = getIntent();
        Uri data = intent.getData();
        // This is set before branching so that onResume can later finish the activity on either
        // path.
        importStarted=true;
        if (data != null)   {
            log.info("Ruta del fichero " + data.getPath());
            // The download goes to the app folder under the external storage path.
            String rutaAplicacion = StorageUtils.findExternalStoragePath() + File.separator + AppConstants.appFolder;
            FileDownloader.download(data, rutaAplicacion, this, true, true);

        }
        else   {
            // Started from the tables screen's launcher entry (alias TablesLauncher), its own loader.
            Intent cartodroid = new Intent(ProjectImportActivity.this, getComponentName().getClassName().endsWith(".TablesLauncher")
                    ? DefaultAlphaLoaderActivity.class : DefaultLoaderActivity.class);
            startActivity(cartodroid);
        }
    }

    /**
     * The dialog has only a positive button, whose listener receives this activity and index 0.
     */
    public final void showPermissionsRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProjectImportActivity.this);
        builder.setTitle(R.string.permissions);
        builder.setMessage(R.string.mustacceptallpermits)
                .setPositiveButton(R.string.accept, new ProjectImportClickListener(this, 0));
        builder.create().show();
    }
}
