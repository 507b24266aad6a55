package es.vellanor.ita.crtcyl.client.dao;

import es.vellanor.ita.crtcyl.core.model.Table;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interfaz que permite realizar operaciones CRUD (Create, Read, Update, Delete) de
 * objetos de tipo M
 * <p/>
 * @param <M>
 *            Entity Type
 */
public interface EditionDAO<M> {

    /**
     * Borra los elementos que cumplen el criterio indicado en el objeto filter.
     */
    public void delete(Filter filter);

    /**
     * Borra el elemento indicado
     */
    public void delete(M obj);

    /**
     * Borra los elementos
     */
    public void delete(Collection<M> objects);

    /**
     * Devuelve el nombre del campo que es clave primaria de la tabla. En el
     * caso de que la tabla no contenga ninguna, devolverá null
     */
    String getPrimaryKeyName();

    /**
     * Inserta los datos de la entidad o capa
     */
    public void insert(M Object) throws DAOException;

    /**
     * Inserta conjunto de datos de la entidad o capa
     */
    public void insert(Collection<M> Objects);

    /**
     * Inserta un elemento o en su defecto actualiza el ya existente
     */
    public void insertOrUpdate(M object);

    /**
     * Inserta los elementos que no estén guardados o en su defecto actualiza los
     * existentes (en función de los campos clave de las capas).
     */
    public void insertOrUpdate(Collection<M> objects);

    /**
     * Inserta los elementos que no estén guardados o en su defecto actualiza los
     * existentes (en función del filtro indicado).
     */
    public void insertOrUpdate(Collection<M> objects, Filter filter);

    /**
     * The keys are passed as instances of the same type M as the objects, instead of as a Filter
     * or through the key fields the other overloads rely on.
     */
    public void insertOrUpdate(Collection<M> objects, Collection<M> keys);

    /**
     * Inserta el elemento o en su defecto actualiza el ya existente en función
     * de los campos clave de las capas
     */
    public void insertOrUpdateById(M obj);

    /**
     * Inserta los elementos que no estén guardados o en su defecto actualiza los
     * existentes (en función de los campos clave de las capas).
     */
    public void insertOrUpdateById(Collection<M> objs);

    /**
     * Selecciona los elementos de la tabla que cumple el filtro indicado
     */
    public List<M> search(Table table, Filter filter) throws DAOException;

    /**
     * Realiza la actualización de los elementos de la tabla
     */
    public void update(M obj) throws DAOException;

    /**
     * Actualiza los atributos de una lista de objetos
     *
     * @param objects
     *            (M) lista de obejetos a actualizar
     */
    public void update(Collection<M> objects);

    /**
     * Updates from a map of values keyed by name rather than from M instances. It applies to
     * whatever the filter matches, not to objects the caller already holds, so no elements need to
     * be loaded first.
     */
    public void update(Map<String, Object> values, Filter filter);

}
