/*
 * Base for sync clients. It stores the connection settings (name, password, workspace, timeout and
 * endpoint), the data and temporary folders, and the list of files to sync. From SyncClient it
 * implements only getEndpoint, setDataFolder and setTmpFolder; the steps of a sync are left to
 * subclasses. The two folders have setters but no getters, so subclasses read the protected fields
 * directly.
 */
package es.vellanor.ita.crtcyl.sync.config;

import java.io.File;
import java.util.List;

public abstract class AbstractSyncClient implements SyncClient {

    protected String name;

    protected String password;

    protected String workspace;

    /**
     * Stays 0 until setTimeout is called.
     */
    protected int timeout;

    protected String endpoint;

    protected File dataFolder;

    protected File tmpFolder;

    protected List<SyncFile> files;

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    public List<SyncFile> getFiles() {
        return files;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getWorkspace() {
        return workspace;
    }

    @Override
    public void setDataFolder(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFiles(List<SyncFile> files) {
        this.files = files;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void setTmpFolder(File tmpFolder) {
        this.tmpFolder = tmpFolder;
    }

    public void setWorkspace(String workspace) {
        this.workspace = workspace;
    }

}
