package solver;

import app.photo.metadata.FieldComparator;
import app.photo.metadata.PhotoField;
import app.photo.metadata.PhotoMetadata;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.Order;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Compara fotos según los criterios de ordenación de un filtro, en su orden: el primero que
 * distingue dos fotos decide. Las propiedades que no son campos de foto no se tienen en cuenta.
 */
public final class FilterOrderComparator implements Comparator<PhotoMetadata> {

    private final List<FieldComparator> comparators = new ArrayList<FieldComparator>();

    public FilterOrderComparator(Filter filter) {
        if (filter.getSortOrder() != null) {
            for (Order order : filter.getSortOrder()) {
                PhotoField field = PhotoMetadata.fromName(order.getPropertyName());
                if (field != null) {
                    comparators.add(new FieldComparator(field, order.isAscending()));
                }
            }
        }
    }

    @Override
    public int compare(PhotoMetadata lhs, PhotoMetadata rhs) {
        for (FieldComparator comparator : comparators) {
            int result = comparator.compareFiles(lhs, rhs);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
