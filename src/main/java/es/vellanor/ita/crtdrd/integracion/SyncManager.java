/*
 * Builds the sync components from the stored configuration. A SyncTaskExecutor with a
 * TaskStatusNotifier is created only if sync clients exist. A ConfigServiceImpl is created only if
 * sync resources exist, and its version check starts at once. synchronize makes sure a security
 * context exists and then delegates to the executor. onDestroy releases both services and nulls
 * them, so repeat calls do nothing. If the configuration reads as null, both services stay null
 * and synchronize does nothing beyond the security check.
 */
package es.vellanor.ita.crtdrd.integracion;

import android.content.Context;

import es.vellanor.ita.crtcyl.sync.config.SyncClient;
import es.vellanor.ita.crtcyl.sync.config.SyncConfiguration;
import es.vellanor.ita.crtcyl.sync.config.SyncResource;
import es.vellanor.ita.crtcyl.sync.service.ConfigService;
import es.vellanor.ita.crtcyl.sync.service.SyncService;
import es.vellanor.ita.crtdrd.integracion.utils.SyncUtils;

import java.util.List;
import java.util.Map;

import app.task.TaskListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SyncManager {

    protected static final Log LOGGER = LogFactory.getLog(SyncManager.class);
    private Context ctx;
    private TaskListener notifier;
    private SyncService syncService;
    private ConfigService configService;
    private SyncConfiguration config;

    public SyncManager(Context ctx, String app) {
        this.ctx = ctx;
        // Read once here; getConfig returns this same object.
        config = SyncUtils.readConfiguration();
        if (config != null) {
            List<SyncClient> syncClients = config.getSyncClients();
            if (syncClients != null && syncClients.size() > 0) {
                this.notifier = new TaskStatusNotifier(ctx);
                this.syncService = new SyncTaskExecutor(config, notifier, ctx, app);
            }
            Map<String, SyncResource> syncResources = config
                    .getSyncResources();
            if (syncResources != null && syncResources.size() > 0) {
                // Creating the service registers its download receiver, so onDestroy must be
                // called to unregister it.
                this.configService = new ConfigServiceImpl(config, ctx);
                checkConfiguration(syncResources);
            }
        }
    }

    /**
     * Initializes the security manager only when it has no security context yet, so repeated
     * synchronizations do not reinitialize it.
     */
    private void checkPermission() {
        es.vellanor.ita.crtcyl.client.security.SecurityManager securityManager = es.vellanor.ita.crtcyl.client.security.SecurityManager.getInstance();
        if (securityManager.getSecurityContext() == null)
            securityManager.init(ctx);
    }

    public void checkConfiguration(Map<String, SyncResource> syncResources) {
        if (configService != null) {
            configService.checkConfigFileVersion(syncResources);
        }
    }

    public SyncConfiguration getConfig() {
        return config;
    }

    public void onDestroy() {
        if (syncService != null) {
            syncService.onDestroy();
            syncService = null;
        }
        if (configService != null) {
            configService.onDestroy();
            configService = null;
        }
    }


    /**
     * The permission check runs even when no sync client is configured.
     */
    public void synchronize() {
        checkPermission();
        if (syncService != null) {
            syncService.synchronization();
        }
    }

}
