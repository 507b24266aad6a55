/*
 * Implements EditionDAO with methods that do nothing. Writes and deletes are ignored, and both
 * search methods and getPrimaryKeyName return null. Layer here is the class's own type parameter,
 * not the model class of that name, so the DAO can be created for any element type.
 */
package es.vellanor.ita.crtcyl.client.dao;

import es.vellanor.ita.crtcyl.core.model.Table;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implementación vacía de las operaciones CRUD (Create, Read, Update, Delete) de objetos de tipo Capa
 * <p/>
 * <p/>
 */
public class LayerDAO<Layer> extends AbstractDAO implements EditionDAO<Layer> {

    @Override
    public void delete(Filter filter) {

    }

    @Override
    public void insert(Layer object) {

    }

    @Override
    public void insertOrUpdate(Layer object) {

    }

    @Override
    public void insertOrUpdateById(Layer object) {

    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    @Override
    public List<Layer> search(Table table, Filter filter) {
        return null;
    }

    @Override
    public void update(Layer object) {

    }

    @Override
    public void delete(Layer object) {

    }

    @Override
    public void insert(Collection<Layer> objects) {

    }

    @Override
    public void insertOrUpdate(Collection<Layer> objects) {

    }

    @Override
    public void insertOrUpdateById(Collection<Layer> objs) {

    }

    /**
     * This overload is not part of EditionDAO. It takes an element in place of a Table and also
     * returns null.
     */
    public List<Layer> search(Layer object, Filter filter) {
        return null;
    }

    @Override
    public void update(Collection<Layer> objects) {

    }

    @Override
    public void delete(Collection<Layer> objects) {

    }

    @Override
    public void insertOrUpdate(Collection<Layer> objects, Filter filter) {

    }

    @Override
    public void update(Map<String, Object> values, Filter filter) {

    }

    @Override
    public void insertOrUpdate(Collection<Layer> objects, Collection<Layer> keys) {

    }

    @Override
    public String getPrimaryKeyName() {
        return null;
    }
}
