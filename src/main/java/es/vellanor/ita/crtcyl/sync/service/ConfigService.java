/*
 * Checks config file versions against a map of resources keyed by name, and has an onDestroy hook.
 */
package es.vellanor.ita.crtcyl.sync.service;

import es.vellanor.ita.crtcyl.sync.config.SyncResource;

import java.util.Map;

public interface ConfigService {

    void checkConfigFileVersion(Map<String, SyncResource> urls);

    void onDestroy();

}
