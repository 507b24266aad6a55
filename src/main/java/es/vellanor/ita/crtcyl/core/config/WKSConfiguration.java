package es.vellanor.ita.crtcyl.core.config;

import java.util.Map;

import model.Workspace;

/**
 * Workspace configuration, bound to a user and a role.
 */
public class WKSConfiguration {

    /** The environment. */
    protected Map environment = null;

    /** The id. */
    protected String id;

    /** The rol. */
    protected String rolId;

    /** The user. */
    protected String userId;

    /**
     * @return always null
     */
    public Workspace getWorkspace() {
        return null;
    }

    /**
     * Does nothing.
     */
    public void setWorkspace(Workspace workspace) {
    }

    /** The workspace. */
    protected Workspace workspace;

    /**
     * Gets the enviroment.
     * 
     * @return the enviroment
     */
    public Map getEnvironment() {
        return environment;
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the rol.
     * 
     * @return the rol
     */
    public String getRolId() {
        return rolId;
    }

    /**
     * Gets the user.
     * 
     * @return the user
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the enviroment.
     * 
     * @param enviroment
     *            the new enviroment
     */
    public void setEnvironment(Map enviroment) {
        // The map is stored as given, not copied.
        this.environment = enviroment;
    }

    /**
     * Sets the id.
     * 
     * @param id
     *            the new id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the rol.
     * 
     * @param rol
     *            the new rol
     */
    public void setRolId(String rol) {
        this.rolId = rol;
    }

    /**
     * Sets the user.
     * 
     * @param user
     *            the new user
     */
    public void setUserId(String user) {
        this.userId = user;
    }

    /**
     * Subclasses override this to append their own maps.
     */
    @Override
    public String toString() {
        // Only the environment is printed. The id, user and role are left out.
        return "@enviroment: " + environment;
    }

}
