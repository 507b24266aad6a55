package es.vellanor.ita.crtcyl.core.config;

import es.vellanor.ita.crtcyl.core.model.style.Style2D;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of the styles of the actions of a tool, by action id.
 */
public class ActionStyleConfig {

    /** The tool clazz. */
    private Class toolClazz;

    /** The id. */
    private String oid = "0";

    /** The styles by action id. */
    private Map<String, Style2D> styles = new HashMap<String, Style2D>();

    /**
     * Gets the action id.
     * 
     * @return the oid
     */
    public String getOid() {
        // Defaults to "0" until setOid is called.
        return oid;
    }

    /**
     * Gets the style of an action.
     * 
     * @return the style
     */
    public Style2D getStyle(String actionId) {
        // Returns null when no style is set for the action id.
        return styles.get(actionId);
    }

    /**
     * The styles by action id
     */
    public Map<String, Style2D> getStyles() {
        // Returns the live map, so changes made through it are seen by getStyle.
        return styles;
    }

    /**
     * Gets the tool clazz.
     * 
     * @return the toolClazz
     */
    public Class getToolClazz() {
        return toolClazz;
    }

    /**
     * Sets the action id.
     * 
     * @param oid
     *            the oid to set
     */
    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * Sets the style to actionid
     * 
     * @param actionId
     *            the action id
     * @param style
     *            the style
     */
    public void setStyle(String actionId, Style2D style) {
        // setStyles may have stored null, so the map is recreated here before the put.
        if (styles == null) {
            styles = new HashMap<String, Style2D>();
        }
        styles.put(actionId, style);
    }

    /**
     * Sets styles by action
     * 
     * @param styles
     *            the actions styles
     */
    public void setStyles(Map<String, Style2D> styles) {
        // The given map is kept as is, not copied. Passing null makes getStyle fail until setStyle
        // recreates the map.
        this.styles = styles;
    }

    /**
     * Sets the tool clazz.
     * 
     * @param toolClazz
     *            the toolClazz to set
     */
    public void setToolClazz(Class toolClazz) {
        this.toolClazz = toolClazz;
    }

}
