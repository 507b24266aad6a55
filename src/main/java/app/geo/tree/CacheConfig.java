package app.geo.tree;

/**
 * Tamaño máximo de una caché en memoria (crtcyl.util.LruCacheMap).
 */
public final class CacheConfig {

    public final int maxSize;

    public CacheConfig(int maxSize) {
        this.maxSize = maxSize;
    }
}
