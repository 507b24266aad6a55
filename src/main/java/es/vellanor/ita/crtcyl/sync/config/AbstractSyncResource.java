package es.vellanor.ita.crtcyl.sync.config;

/**
 * Common state for sync resources; download control and the server modification time are left to
 * subclasses.
 */
public abstract class AbstractSyncResource implements SyncResource {

    /**
     * Every flag starts as false and every string as null until its setter runs.
     */
    protected boolean active;

    protected boolean background;

    protected String destinationFolder;

    protected String endpoint;

    /**
     * Local modification time; 0 until set.
     */
    protected long lastTimeModified;

    protected String name;

    protected boolean backup;

    /**
     * @return the destinationFolder
     */
    public String getDestinationFolder() {
        return destinationFolder;
    }

    /**
     * @return the endpoint
     */
    public String getEndpoint() {
        return endpoint;
    }

    /*
     * (non-Javadoc)
     * @see
     * es.vellanor.ita.crtcyl.sync.config.SyncResource#getLastTimeModified()
     */
    @Override
    public long getLastTimeModified() {
        return lastTimeModified;
    }

    /*
     * (non-Javadoc)
     * @see es.vellanor.ita.crtcyl.sync.config.SyncResource#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the active
     */
    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * @return the background
     */
    public boolean isBackground() {
        return background;
    }

    /**
     * @return the backup
     */
    public boolean isBackup() {
        return backup;
    }

    /**
     * @param active
     *            the active to set
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @param background
     *            the background to set
     */
    public void setBackground(boolean background) {
        this.background = background;
    }

    /**
     * @param backup
     *            the backup to set
     */
    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    /**
     * @param destinationFolder
     *            the destinationFolder to set
     */
    public void setDestinationFolder(String destinationFolder) {
        this.destinationFolder = destinationFolder;
    }

    /**
     * @param endpoint
     *            the endpoint to set
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /*
     * (non-Javadoc)
     * @see
     * es.vellanor.ita.crtcyl.sync.config.SyncResource#setLastTimeModified(long)
     */
    @Override
    public void setLastTimeModified(long lastTimeModified) {
        this.lastTimeModified = lastTimeModified;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

}
