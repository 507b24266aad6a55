package es.vellanor.ita.crtcyl.client.dao;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.core.model.Layer;

import java.util.Collection;

/**
 * Interfaz CRUD (Create, Read, Update, Delete) de objetos de tipo Navegacion
 * <p>
 * @param <L>
 *            Capa Listener Type indicado por clase
 * @see Layer
 */

public interface NavigationDAO<L extends Layer> {
    /**
     * Obtiene el MBR de las capas Vectoriales
     *
     * @param layer
     *            L capa de navegación
     * @param filter
     *            Filter
     * @return Geometry
     */
    public Geometry getMBR(L layer, Filter filter);

    /**
     * Obtiene las bandas de datos de una Capa Raster y actualiza la capa
     *
     * @param layer
     *            capa de navegación
     * @param filter {@link Filter}
     */
    void navigate(L layer, Filter filter) throws DAOException;

    /**
     * Actualiza el conjunto de la capas con su navegación asociada
     *
     * @param layers
     *            L capas de navegación
     * @param filter
     *            {@link Filter}
     */
    void navigate(Collection<L> layers, Filter filter);

}
