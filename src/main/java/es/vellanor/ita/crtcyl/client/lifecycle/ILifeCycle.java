package es.vellanor.ita.crtcyl.client.lifecycle;

/**
 * Implemented by objects whose resources must be released explicitly through destroy.
 */
public interface ILifeCycle  {

    /**
     * Releases the resources held by the object.
     */
    void destroy();
}
