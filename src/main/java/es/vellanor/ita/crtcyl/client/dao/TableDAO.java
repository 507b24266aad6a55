/*
 * A no-op EditionDAO: every write is ignored, and search and getPrimaryKeyName return null. Table
 * is a type parameter of this class and hides the model class of that name.
 */
package es.vellanor.ita.crtcyl.client.dao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TableDAO<Table> extends AbstractDAO implements
        EditionDAO<Table> {

    @Override
    public void delete(Filter filter) {

    }

    @Override
    public void insert(Table object) {

    }

    @Override
    public void insertOrUpdate(Table object) {

    }

    @Override
    public void insertOrUpdateById(Table object) {

    }

    /**
     * The fully qualified name is needed because a plain Table inside this class means the type
     * parameter. It is the model class that matches EditionDAO's search(Table, Filter).
     */
    @Override
    public List<Table> search(es.vellanor.ita.crtcyl.core.model.Table table, Filter filter) {
        return null;
    }

    @Override
    public void update(Table object) {

    }

    @Override
    public void delete(Table object) {

    }

    @Override
    public void insert(Collection<Table> objects) {

    }

    @Override
    public void insertOrUpdate(Collection<Table> objects) {

    }

    @Override
    public void insertOrUpdateById(Collection<Table> objs) {

    }

    /**
     * This overload takes an element of the type parameter and is not an interface method. It
     * returns null.
     */
    public List<Table> search(Table object, Filter filter) {
        return null;
    }

    @Override
    public void update(Collection<Table> objects) {

    }

    @Override
    public void delete(Collection<Table> objects) {

    }

    @Override
    public void insertOrUpdate(Collection<Table> objects, Filter filter) {

    }

    @Override
    public void update(Map<String, Object> values, Filter filter) {

    }

    @Override
    public void insertOrUpdate(Collection<Table> objects, Collection<Table> keys) {

    }

    @Override
    public String getPrimaryKeyName() {
        return null;
    }
}
