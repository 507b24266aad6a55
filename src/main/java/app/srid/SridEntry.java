package app.srid;

/**
 * Sistema de referencia de spatial_ref_sys: código EPSG y nombre.
 */
public final class SridEntry {

    public final int srid;
    public final String name;

    public SridEntry(int srid, String name) {
        this.srid = srid;
        this.name = name;
    }

    @Override
    public String toString() {
        return srid + " - " + name;
    }
}
