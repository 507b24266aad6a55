/*
 * Holds two configuration strings, a manager class name and a path, on top of the inherited source
 * description.
 */
package es.vellanor.ita.crtdrd.photos.dao.source;

import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

/**
 * Configuración del servicio de fotos
 */

public class PhotoServiceDescriptor extends SourceDescriptor {
    /**
     * Read and written only through getClassNameManager and setClassNameManager, and stored as
     * given with no null check.
     */
    private String classManager;
    private String path;

    public String getClassNameManager() {
        return classManager;
    }
    public String getPath(){
        return path;
    }

    public void setClassNameManager(String classNameManager){
        this.classManager = classNameManager;
    }
    public void setPath(String path){
        this.path = path;
    }
}
