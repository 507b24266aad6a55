package db.spatial.meta;

/**
 * Descripción de una tabla de una base de datos SpatiaLite (TableInfo).
 */
public interface TableDescriptor {
}
