package app.export;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.dialog.FragmentHelpers;
import app.kml.KmlExporter;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;

import export.csv.CsvExporter;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes the export file (input ExportParams) with the exporter of its format, KML or GeoCSV, and
 * returns the content Uri to share it through the app's FileProvider.
 */
public final class ExportOperation extends AsyncTask2<ExportParams, Uri> {

    public static final Log LOG = LogFactory.getLog(ExportOperation.class);

    public final SymbologyFactory symbologyFactory;

    public ExportOperation(Context context, SymbologyFactory symbologyFactory) {
        super(context);
        this.symbologyFactory = symbologyFactory;
    }

    /**
     * The exporter for a format name, compared ignoring case: KML, anything else CSV.
     */
    public static Exporter exporterFor(String format) {
        return "KML".equalsIgnoreCase(format) ? KmlExporter.getInstance() : new CsvExporter();
    }

    @Override
    public final Uri run() throws ServiceException {
        if (this.input == null) {
            return null;
        }
        try {
            File file = exporterFor(this.input.format).exportToFile(this.input.columns, this.input.rows,
                    this.symbologyFactory, this.input.filePath);
            if (file == null) {
                return null;
            }
            return FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".provider", file);
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(LOG, "Error al exportar", e, e);
        }
    }
}
