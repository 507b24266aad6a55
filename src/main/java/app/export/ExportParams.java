package app.export;

import java.util.List;

/**
 * What ExportOperation writes: the layer's columns, the features, the format (KML or GeoCSV) and
 * the file.
 */
public final class ExportParams {
    public List columns;
    public List rows;
    public String format;
    public String filePath;
}
