/*
 * Runs a user-confirmed synchronization of every configured sync client on a background task.
 * synchronization locks the screen to landscape, which needs ctx to be a MapActivity, and asks for
 * confirmation. On yes, SynchronizationTask runs only if account permission has not been denied.
 * For each client the task sets the context, notifier and folders, then checks connectivity:
 * mobile data or Wi-Fi enabled, an active connected network, and a reachable server. Unreachable
 * clients get an error on the notifier and are skipped; the rest run prepareSync and then
 * synchronization. A slow-connection warning is shown after the task ends.
 */
package es.vellanor.ita.crtdrd.integracion;

import app.dialog.FragmentHelpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.sync.config.SyncClient;
import es.vellanor.ita.crtcyl.sync.config.SyncConfiguration;
import es.vellanor.ita.crtcyl.sync.service.SyncService;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.File;
import java.lang.reflect.Method;

import app.listeners.MapActivity;

import app.task.TaskListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.UrlUtils;

public class SyncTaskExecutor
        implements SyncService {

    private static final int LAPSE_SECS = 5;
    private static final long MAX_WAIT_MIN = 10;
    /**
     * Ten minutes in milliseconds: 60 × 1000 × 10 = 600000.
     */
    private static final long MAX_WAIT_MS = 60
            * 1000 * MAX_WAIT_MIN ;
    protected static final Log LOGGER = LogFactory
            .getLog(SyncTaskExecutor.class);
    /**
     * Both folders are set once in the constructor and handed to every client before it is
     * initialized.
     */
    protected File tmpFolder;
    protected File dataFolder;
    protected SyncConfiguration config;
    protected Context ctx;
    protected String application;
    protected TaskListener notifier;

    public SyncTaskExecutor(SyncConfiguration config,
                            TaskListener notifier, Context ctx, String app) {
        this.notifier = notifier;
        this.config = config;
        this.ctx = ctx;
        application = app;
        init();
    }

    /**
     * Calls buildFilePath with an empty file name, which gives the temp and data directory paths
     * themselves.
     */
    private void configurePaths() {
        String tmpDir = FileUtils2.buildFilePath("",
                "temp");
        tmpFolder = new File(tmpDir);
        String dataDir = FileUtils2.buildFilePath("",
                "data");
        dataFolder = new File(dataDir);
    }

    private void init() {
        configurePaths();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void synchronization() {
        ((MapActivity) ctx).lockLandscape();
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx);
        alt_bld.setTitle(ctx.getString(R.string.synchronization));
        alt_bld.setMessage(ctx.getString(R.string.sync_confirm));
        alt_bld.setPositiveButton(ctx.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Checked when the user answers, not when the dialog opens, so the current
                        // permission state applies.
                        boolean properAccountPermissions = !es.vellanor.ita.crtcyl.client.security.SecurityManager
                                .getInstance().isAccountPermissionDenied();
                        if (properAccountPermissions) {
                            new SynchronizationTask().execute();
                        } else {
                            FragmentHelpers.showStringToast(ctx, R.string.must_acceptaccountaccess, ctx, Toast.LENGTH_LONG);
                        }
                    }
                });
        alt_bld.setNegativeButton(ctx.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }



    public class SynchronizationTask
            extends AsyncTask<String, Integer, Boolean> {
        String errorMessage;
        String warnMessage;
        AlertDialog warningDialog;

        @Override
        public Boolean doInBackground(String... params) {
            // Stays true when there are no clients, since the loop then never runs.
            Boolean isOk = true;

            for (SyncClient client : config.getSyncClients()) {
                client.setContext(ctx);
                client.setNotifier(notifier);
                client.setTmpFolder(tmpFolder);
                client.setDataFolder(dataFolder);
                client.init();
                ((TaskStatusNotifier) notifier).setClient(client);

                // Keeps the part of the endpoint before the first "/cnt/rest". If the marker is
                // absent, the whole endpoint is used as the URL to probe.
                String url = client.getEndpoint().split("/cnt/rest")[0];
                // Progress is sent as the enum ordinal, and onProgressUpdate passes it on as a
                // long.
                publishProgress(SyncStates.CHECKING_CONNECTIVIY.ordinal());

                boolean reachable = true;

                ConnectivityManager dataConnectivityMgr = (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean mobileDataEnabled = false;
                try {
                    // the mobile data state is only reachable through a hidden method
                    Method getMobileDataEnabled = Class.forName(dataConnectivityMgr.getClass().getName())
                            .getDeclaredMethod("getMobileDataEnabled");
                    getMobileDataEnabled.setAccessible(true);
                    // Any reflection failure leaves mobileDataEnabled false, so only Wi-Fi can
                    // then pass this check.
                    mobileDataEnabled = (Boolean) getMobileDataEnabled.invoke(dataConnectivityMgr);
                } catch (Exception e) {
                    // mobile data is treated as disabled
                }
                boolean wifiEnabled = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE))
                        .isWifiEnabled();
                // This only checks whether the radios are switched on; the active network is
                // checked next.
                if (!mobileDataEnabled && !wifiEnabled) {
                    String msg = ctx.getString(R.string.connectivity_disabled);
                    notifier.notifyError(null, null, msg);
                    reachable = false;
                } else {
                    ConnectivityManager connectivityMgr = (ConnectivityManager) ctx
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
                    // A null NetworkInfo means no active network and counts as not connected.
                    boolean isConnected = networkInfo != null
                            && networkInfo.isConnected();
                    if (!isConnected) {
                        String msg = ctx
                                .getString(R.string.no_connectivity) + " "
                                + ctx.getString(R.string.connection_check);
                        notifier.notifyError(null, null, msg);
                        reachable = false;
                    } else {
                        try {
                            // An exception during the probe counts as unreachable, the same as a
                            // false result.
                            reachable = UrlUtils.isUrlReachable(url);
                        } catch (Exception e) {
                            UrlUtils.log
                                    .error("Error al intentar comprobar si la url es accesible");
                            reachable = false;
                        }
                        if (reachable) {
                            // Speed is judged only for reachable servers and only produces a
                            // warning, never a skip.
                            boolean isFast = false;
                            ConnectivityManager conMgr = (ConnectivityManager) ctx
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo info = conMgr
                                    .getActiveNetworkInfo();
                            if (info != null && info.isConnected()) {
                                int type = info.getType();
                                int subType = info.getSubtype();
                                // mobile network types considered fast enough
                                boolean isFastMobile;
                                // Subtypes not listed, including any unknown ones, count as slow.
                                switch (subType) {
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        isFastMobile = true;
                                        break;
                                    default:
                                        isFastMobile = false;
                                        break;
                                }
                                // Example: Wi-Fi is always fast. A mobile network on LTE is fast,
                                // while a mobile network with an unlisted subtype is slow.
                                isFast = type == ConnectivityManager.TYPE_WIFI
                                        || (type == ConnectivityManager.TYPE_MOBILE && isFastMobile);
                            }
                            if (!isFast) {
                                String msg = ctx
                                        .getString(R.string.slow_connection);
                                // Shown only after all clients finish. A later slow client
                                // overwrites the earlier message with the same text.
                                warnMessage = msg;
                            }
                        } else {
                            String msg = ctx
                                    .getString(R.string.no_reachable_url);
                            notifier.notifyError(null, null, msg);
                            reachable = false;
                        }
                    }

                }
                if (!reachable) {
                    // Ends the notifier's task with -1, marks the run as failed and moves on to
                    // the next client without syncing this one.
                    notifier.taskEnd(-1l);
                    isOk = false;
                    continue;
                }
                publishProgress(SyncService.SyncStates.COMPRESSING_FILE.ordinal());

                Boolean partialRes = client.prepareSync();
                // synchronization runs only if prepareSync succeeded.
                if (partialRes) {
                    partialRes = client.synchronization();
                }
                isOk = partialRes;
            }
            return isOk;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // values[0] is a SyncStates ordinal sent by publishProgress.
            notifier.updateProgress(null, values[0].longValue());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a slow connection leads to a dialog here. Errors were already reported through
            // the notifier during doInBackground.
            if (warnMessage != null) {
                AlertDialog.Builder warn_bld = new AlertDialog.Builder(ctx);
                warn_bld.setTitle(ctx.getString(R.string.synchronization));
                warn_bld.setMessage(warnMessage);
                warn_bld.setNeutralButton(android.R.string.ok, null);
                warningDialog = warn_bld.create();
                warningDialog.show();
            }
        }
    }
}
