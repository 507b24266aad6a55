/*
 * Holds the configured sync clients and sync resources. Clients are returned as the stored list,
 * while resources are indexed by name anew on each call.
 */
package es.vellanor.ita.crtcyl.sync.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncConfiguration {

    private List<SyncClient> syncClients = null;

    private List<SyncResource> syncResources = null;

    /**
     * @return the syncClients
     */
    public List<SyncClient> getSyncClients() {
        return syncClients;
    }

    /**
     * @return the syncResources
     */
    public Map<String, SyncResource> getSyncResources() {
        // Builds a fresh HashMap on every call, keyed by getName(). It returns null when no list
        // was set and an empty map for an empty list. When two resources share a name, the later
        // one wins: [a, b, a'] gives {a→a', b→b}.
        Map<String, SyncResource> resources = null;
        if (syncResources != null) {
            resources = new HashMap<String, SyncResource>();
            for (SyncResource resource : syncResources) {
                resources.put(resource.getName(), resource);
            }
        }
        return resources;
    }

    /**
     * @param syncClients
     *            the syncClients to set
     */
    public void setSyncClients(List<SyncClient> syncClients) {
        this.syncClients = syncClients;
    }

    /**
     * @param syncResources
     *            the syncResources to set
     */
    public void setSyncResources(List<SyncResource> syncResources) {
        this.syncResources = syncResources;
    }

}
