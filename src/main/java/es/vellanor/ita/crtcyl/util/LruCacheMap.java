package es.vellanor.ita.crtcyl.util;

import app.geo.tree.CacheConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Clase para controlar la caché de estructuras de almacenamiento en memoria:
 * descarta la entrada más antigua al superar el tamaño máximo configurado.
 */
public final class LruCacheMap<K, V> extends LinkedHashMap<K, V> {
    public final CacheConfig cache;

    public LruCacheMap(CacheConfig cacheConfig, int capacity) {
        // The true flag orders entries by access, so the eldest entry is the least recently used.
        super(capacity, 0.75F, true);
        cache = cacheConfig;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        int size = this.size();
        CacheConfig cache = this.cache;
        // One entry is dropped per insertion once the size exceeds maxSize.
        if (size > cache.maxSize) {
            synchronized (cache) {
            }
            return true;
        } else {
            return false;
        }
    }
}
