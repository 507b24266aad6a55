/*
 * Turns a table from a SpatiaLite database file into a map layer. The constructor resolves the
 * database URI to a file, wires up the form, shows a loading view and starts a FileListTask on
 * that file through ModeTask; enableFields is the method that later reveals the form. Once a table
 * is held in layerSource, buildWarningMessage lists which of three repairs the table needs
 * (primary key, spatial index, multi-geometry type). buildLayer then applies those repairs to the
 * file and copies the form values, the chosen symbology and the table's metadata into a
 * VectorialLayer.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.config.AppConfig;
import geometry.GeometryTypeCodes;
import app.geo.sqlite.GeometryTables;
import app.geo.tree.ClickListener;
import app.layers.LayerConfigManager;
import app.listeners.MapActivity;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.cache.ListCache;
import app.schema.ColumnDef;
import app.symbology.SymbologyEntry;
import app.symbology.listener.SymbologyListener;
import app.task2.FileListTask;
import app.imports.DialogActionListener;

import db.spatial.meta.SpatialIndexedTable;
import db.spatial.meta.TableInfo;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.resource.SemaphoreLockImpl;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.core.model.style.Symbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.RasterCoverageRepository;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.io.File;
import java.util.ArrayList;

import jsqlite.Database;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import solver.GeometryTypeNames;

/**
 * State is split between view references bound once in the constructor and mutable fields read by
 * buildLayer; layerSource is never assigned in this class, so it must be set before
 * buildWarningMessage or buildLayer runs.
 */
public final class AddSqliteLayerDialog extends Dialog implements SymbologyListener
{
    public static final Log LOG = LogFactory.getLog(AddSqliteLayerDialog.class);

    public final MapActivity hostActivity;
    public final CrtdrdMapFragment mapFragment;
    public final LinearLayout addLayout;
    public final Spinner tableSpinner;
    public final EditText idText;
    public final EditText nameText;
    public final EditText descrText;
    public final Spinner minScaleSpinner;
    public final Spinner maxScaleSpinner;
    public final Spinner minLabelScaleSpinner;
    public final Spinner maxLabelScaleSpinner;
    public final ImageView symbologyButton;
    public final Button acceptButton;
    public final LinearLayout loadingView;
    public final LayerConfigManager resourceHelper;
    /**
     * Template image for the symbology preview; it is always copied before drawing, so each new
     * selection starts from a blank template.
     */
    public final Bitmap placeholderBitmap;

    /**
     * Stays null when the URI cannot be turned into a filesystem path.
     */
    public File databaseFile;
    public TableInfo layerSource;
    /**
     * Starts at 0 and is copied unchanged into the layer's vectorial type.
     */
    public int vectorialType;
    /**
     * Null until a symbology is picked; while null, buildLayer leaves the layer's symbology id
     * unset.
     */
    public SymbologyEntry symbologyHolder;

    public AddSqliteLayerDialog(MapActivity activity, CrtdrdMapFragment mapFragment, Uri databaseUri)
    {
        // The Holo dialog theme is applied through a wrapper context, so only this dialog gets the
        // theme and the activity keeps its own.
        super(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));
        this.databaseFile = null;
        this.vectorialType = 0;
        this.resourceHelper = new LayerConfigManager(activity);

        Object config = AppConfig.INSTANCE;
        setTitle(activity.getString(R.string.add_new_vectorial_layer_fromsqlite));
        setCanceledOnTouchOutside(false);
        this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_symbology_placeholder);
        setContentView(R.layout.addvectoriallayerfromsqlite);

        this.hostActivity = activity;
        this.mapFragment = mapFragment;
        // A failed resolution leaves databaseFile null, and that null is handed to the
        // FileListTask below.
        String path = FileUtils2.getPathFromUri(activity, databaseUri);
        if (path != null)
        {
            this.databaseFile = new File(path);
        }

        this.addLayout = (LinearLayout) findViewById(R.id.layerfromsqlite_addlayout);
        this.tableSpinner = (Spinner) findViewById(R.id.layerfromsqlite_layertable);
        this.idText = (EditText) findViewById(R.id.layerfromsqlite_id_text);
        this.nameText = (EditText) findViewById(R.id.layerfromsqlite_name_text);
        this.descrText = (EditText) findViewById(R.id.layerfromsqlite_descr_text);
        this.minScaleSpinner = (Spinner) findViewById(R.id.layerfromsqlite_minscale_spinner);
        this.maxScaleSpinner = (Spinner) findViewById(R.id.layerfromsqlite_maxscale_spinner);
        this.minLabelScaleSpinner = (Spinner) findViewById(R.id.layerfromsqlite_minlabelscale_spinner);
        this.maxLabelScaleSpinner = (Spinner) findViewById(R.id.layerfromsqlite_maxlabelscale_spinner);
        this.symbologyButton = (ImageView) findViewById(R.id.layerfromsqlite_symbology_button);
        this.acceptButton = (Button) findViewById(R.id.layerfromsqlite_accept);
        this.loadingView = (LinearLayout) findViewById(R.id.layerfromsqlite_loading);

        // The same listener class is reused for the min label scale spinner with mode 1 instead of
        // 0.
        this.tableSpinner.setOnItemSelectedListener(new SpatialTypeSpinnerListener(this, activity, 0));

        ArrayList<Integer> scales = new ArrayList<Integer>();

        // Builds the 22 zoom levels 0 to 21; this one list backs both the min scale and min label
        // scale spinners.
        for (int i = 0; i <= 21; ++i)
        {
            scales.add(Integer.valueOf(i));
        }

        ArrayAdapter<Integer> minScaleAdapter = new ArrayAdapter<Integer>(activity, R.layout.narrow_spinner_item, scales);
        minScaleAdapter.setDropDownViewResource(R.layout.spinner_item);
        this.minScaleSpinner.setAdapter(minScaleAdapter);

        // The max spinners get no adapter here, but buildLayer casts their selections to Integer,
        // so they must hold Integer items by the time it runs.
        this.maxScaleSpinner.setEnabled(false);
        this.minScaleSpinner.setOnItemSelectedListener(new androidx.appcompat.widget.SpinnerItemSelectedListener(this, 4));

        ArrayAdapter<Integer> minLabelAdapter = new ArrayAdapter<Integer>(activity, R.layout.narrow_spinner_item, scales);
        minLabelAdapter.setDropDownViewResource(R.layout.spinner_item);
        this.minLabelScaleSpinner.setAdapter(minLabelAdapter);

        this.minLabelScaleSpinner.setEnabled(false);
        this.minLabelScaleSpinner.setOnItemSelectedListener(new SpatialTypeSpinnerListener(this, activity, 1));

        this.symbologyButton.setOnClickListener(new DialogActionListener(this, activity, mapFragment, 5));
        this.acceptButton.setOnClickListener(new ClickListener(this, 8));

        this.setOnKeyListener(new DialogKeyListener(this, 3));
        // The dialog opens in a loading state: form hidden, table spinner and fields disabled,
        // accept button hidden, loading view shown. enableFields reverses each of these steps.
        this.addLayout.setVisibility(View.GONE);
        this.tableSpinner.setEnabled(false);
        this.disableFields();
        this.acceptButton.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        // Keeps the activity in landscape while the file is being read.
        activity.lockLandscape();

        // The task receives the database file as its input and runs through ModeTask, which holds
        // a reference to this dialog.
        FileListTask task = new FileListTask(activity);
        task.input = this.databaseFile;
        new ModeTask(this).execute(new AsyncTask2[] { task });
    }

    /**
     * Builds a newline-separated list with one line per requirement the table fails, in the same
     * order buildLayer repairs them. Example: a LINESTRING table with no primary key but with a
     * spatial index yields not_pass_requirements + "\n" + create_primary_key + "\n" +
     * change_to_multilinestring + "\n\n" + you_want_changes. Returns null when nothing is missing.
     */
    public final String buildWarningMessage()
    {
        ColumnDef primaryKey = this.layerSource.firstPrimaryKey();
        Context context = this.hostActivity;
        String message;

        if (primaryKey == null)
        {
            message = "\n" + context.getString(R.string.create_primary_key);
        }
        else
        {
            message = "";
        }

        // A null index name means the geometry column has no spatial index.
        if (((SpatialIndexedTable) this.layerSource).spatialIndexName() == null)
        {
            message = FragmentHelpers.newBuilder(message + "\n").append(context.getString(R.string.indexed_geometry)).toString();
        }

        String geometryType = ((SpatialIndexedTable) this.layerSource).geometryColumn.geometryType;

        // Only the single types LINESTRING and POLYGON are flagged, compared case-insensitively;
        // other geometry types add no line.
        if ("LINESTRING".equalsIgnoreCase(geometryType))
        {
            message = FragmentHelpers.newBuilder(message + "\n").append(context.getString(R.string.change_to_multilinestring)).toString();
        }
        else if ("POLYGON".equalsIgnoreCase(geometryType))
        {
            message = FragmentHelpers.newBuilder(message + "\n").append(context.getString(R.string.change_to_multipolygon)).toString();
        }

        // An empty message means every check passed, and null tells the caller that no repairs are
        // needed.
        if (message.isEmpty())
        {
            return null;
        }
        else
        {
            return context.getString(R.string.not_pass_requirements) + message + "\n\n"
                    + context.getString(R.string.you_want_changes);
        }
    }

    @Override
    public final void onSymbologySelected(SymbologyEntry entry)
    {
        // The entry is stored before the null checks, so passing null clears an earlier choice.
        this.symbologyHolder = entry;

        if (entry == null)
        {
            return;
        }

        Symbology symbology = entry.symbology;

        if (symbology == null)
        {
            return;
        }

        ListCache renderer = new ListCache(this.hostActivity, 4, 0);
        // The style is looked up through the map fragment's symbology factory by the symbology's
        // id.
        Style2D style = this.mapFragment.symbologyFactory.getStyle(symbology.getId());
        // The mutable ARGB_8888 copy is what gets drawn on. A style that is not a polygon, line or
        // mark style leaves this unmodified copy of the placeholder as the preview.
        Bitmap bitmap = this.placeholderBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (style instanceof PolygonStyle polygonStyle)
        {
            bitmap = this.placeholderBitmap.copy(Bitmap.Config.ARGB_8888, true);
            renderer.drawPolygon(bitmap, polygonStyle);
        }
        else if (style instanceof LineStyle lineStyle)
        {
            bitmap = this.placeholderBitmap.copy(Bitmap.Config.ARGB_8888, true);
            renderer.drawLine(bitmap, lineStyle);
        }
        else if (style instanceof MarkStyle markStyle)
        {
            bitmap = this.placeholderBitmap.copy(Bitmap.Config.ARGB_8888, true);
            renderer.drawMark(bitmap, markStyle);
        }

        this.symbologyButton.setImageBitmap(bitmap);
    }

    /**
     * Leaves the table spinner and the form layout as they are; the constructor disables and hides
     * those separately.
     */
    public final void disableFields()
    {
        this.idText.setEnabled(false);
        this.nameText.setEnabled(false);
        this.descrText.setEnabled(false);
        this.minScaleSpinner.setEnabled(false);
        this.maxScaleSpinner.setEnabled(false);
        this.minLabelScaleSpinner.setEnabled(false);
        this.maxLabelScaleSpinner.setEnabled(false);
        this.acceptButton.setEnabled(false);
    }

    /**
     * Besides enabling every field, this switches from the loading view to the form and shows the
     * accept button.
     */
    public final void enableFields()
    {
        this.addLayout.setVisibility(View.VISIBLE);
        this.tableSpinner.setEnabled(true);
        this.idText.setEnabled(true);
        this.nameText.setEnabled(true);
        this.descrText.setEnabled(true);
        this.minScaleSpinner.setEnabled(true);
        this.maxScaleSpinner.setEnabled(true);
        this.minLabelScaleSpinner.setEnabled(true);
        this.maxLabelScaleSpinner.setEnabled(true);
        this.acceptButton.setEnabled(true);
        this.acceptButton.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Static builder run against a filled dialog. It repairs the database before building the
     * layer: a missing primary key, a missing spatial index, and single LINESTRING or POLYGON
     * geometries. Each repair opens its own pooled connection by the file's absolute path.
     * Failures are logged and not rethrown, so the layer is still built after a failed repair.
     */
    public static VectorialLayer buildLayer(AddSqliteLayerDialog dialog, Integer primaryKeyFixPasses)
    {
        VectorialLayer layer = new VectorialLayer();
        layer.setId(dialog.idText.getText().toString());
        layer.setName(dialog.nameText.getText().toString());
        layer.setDescripcion(dialog.descrText.getText().toString());

        SpatiaLiteServiceDescriptor descriptor = new SpatiaLiteServiceDescriptor("1");
        descriptor.setDataTable(dialog.layerSource.tableName);

        Object resourceHelperInstance = RasterCoverageRepository.LOG;
        ColumnDef primaryKey = dialog.layerSource.firstPrimaryKey();
        File databaseFile = dialog.databaseFile;

        if (primaryKey == null)
        {
            TableInfo tableInfo = dialog.layerSource;
            Object logger = RasterCoverageRepository.LOG;
            String message = "Error al crear la clave primaria";

            try
            {
                // rebuildTable is given the table name only; a jsqlite.Exception logs a connection
                // message naming the file, and a DAOException logs the primary key message.
                Database database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(databaseFile.getAbsolutePath());
                new GeometryTables().rebuildTable(database, tableInfo.tableName);
            }
            catch (jsqlite.Exception exception2)
            {
                message = "Error al abrir la conexi\u00C3\u00B3n con la base de datos " + databaseFile.getName();
                ((Log) logger).error(message, exception2);
            }
            catch (DAOException exception)
            {
                ((Log) logger).error(message, exception);
            }

            primaryKeyFixPasses = primaryKeyFixPasses + 1;
        }

        if (((SpatialIndexedTable) dialog.layerSource).spatialIndexName() == null)
        {
            TableInfo tableInfo = dialog.layerSource;
            Object logger = RasterCoverageRepository.LOG;
            String message = "Error al crear el \u00C3\u00ADndice espacial";

            try
            {
                // The spatial index is created on the table, with failures logged the same way as
                // for the primary key step.
                Database database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(databaseFile.getAbsolutePath());
                new GeometryTables().createSpatialIndex(database, tableInfo.tableName);
            }
            catch (jsqlite.Exception exception2)
            {
                message = "Error al abrir la conexi\u00C3\u00B3n con la base de datos " + databaseFile.getName();
                ((Log) logger).error(message, exception2);
            }
            catch (DAOException exception)
            {
                ((Log) logger).error(message, exception);
            }

            primaryKeyFixPasses = primaryKeyFixPasses + 2;
        }

        String geoPackageType = ((SpatialIndexedTable) dialog.layerSource).geometryColumn.geometryType;

        if ("LINESTRING".equalsIgnoreCase(geoPackageType) || "POLYGON".equalsIgnoreCase(geoPackageType))
        {
            TableInfo tableInfo = dialog.layerSource;

            try
            {
                Database database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(databaseFile.getAbsolutePath());
                String tableName = tableInfo.tableName;
                // Derives the multi counterpart of the current type: type code, then the multi
                // type name for that code, then that name's code, with 0 when no multi name
                // exists.
                int conversionFix = GeometryTypeCodes.typeCode(((SpatialIndexedTable) tableInfo).geometryColumn.geometryType);
                String fixedGeometryType = org.xmlpull.mxp1.TypeCodeNames.multiTypeName(conversionFix);
                int fixedConversionFix = fixedGeometryType == null ? 0 : GeometryTypeCodes.typeCode(fixedGeometryType);
                String geometryColumn = ((SpatialIndexedTable) tableInfo).geometryColumn.columnName;

                // Conversion runs only when the current type is not already multi and a multi type
                // with a nonzero code was found; otherwise the table is left unchanged.
                if (!org.xmlpull.mxp1.TypeCodeNames.isMultiType(conversionFix) && fixedGeometryType != null && fixedConversionFix != 0)
                {
                    // names come from the opened database file, so they are escaped before being put into SQL
                    String tableLiteral = "'" + String.valueOf(tableName).replace("'", "''") + "'";
                    // Embedded double quotes are doubled. Example: table my"tab becomes "my""tab".
                    String tableIdentifier = "\"" + String.valueOf(tableName).replace("\"", "\"\"") + "\"";
                    String columnIdentifier = "\"" + String.valueOf(geometryColumn).replace("\"", "\"\"") + "\"";
                    String integerToSpatialiteGeometryName = GeometryTypeNames.spatialiteName(fixedConversionFix);
                    // First rewrites the registered type in geometry_columns for the table, then
                    // casts every row's geometry with the function for the multi type, so the
                    // metadata and the stored values agree.
                    database.exec("update geometry_columns set geometry_type=" + integerToSpatialiteGeometryName + " where f_table_name = " + tableLiteral, null);
                    String geoPackageFunctionName = org.xmlpull.mxp1.TypeCodeNames.castFunctionName(fixedConversionFix);
                    database.exec("update " + tableIdentifier + " set " + columnIdentifier + " = " + geoPackageFunctionName + "(" + columnIdentifier + ")", null);
                }
            }
            catch (jsqlite.Exception exception)
            {
                RasterCoverageRepository.LOG.error("No se ha podido convertir. ", exception);
            }
            finally
            {
                SQLiteUtils.closeStmt(null);
            }

            primaryKeyFixPasses.intValue();
        }

        // Follows the SpatiaLite R*Tree naming idx_<table>_<column>. Example: table roads with
        // column geom gives idx_roads_geom.
        descriptor.setIndexTable("idx_" + dialog.layerSource.tableName + "_" + ((SpatialIndexedTable) dialog.layerSource).geometryColumn.columnName);
        descriptor.setDbURL(databaseFile.getAbsolutePath());
        layer.setSource(descriptor);
        layer.setVectorialType(dialog.vectorialType);

        SymbologyEntry symbologyHolder = dialog.symbologyHolder;

        if (symbologyHolder != null)
        {
            layer.setSymbId(symbologyHolder.id);
        }

        // The layer's SRS comes from the geometry column's SRID.
        layer.setSrs(((SpatialIndexedTable) dialog.layerSource).geometryColumn.srid);
        // Every capability flag is switched on for layers created here.
        layer.setEnabled(true);
        layer.setVisible(true);
        layer.setEditable(true);
        layer.setDeletable(true);
        layer.setIdentifiable(true);
        layer.setSelectable(true);
        layer.setSearchable(true);
        layer.setInspeccionable(true);
        layer.setCanCreate(true);
        layer.setCanCopy(true);
        layer.setCanPaste(true);
        layer.setLayerRemovable(true);
        layer.setLayerEditable(true);
        layer.setCanChangeSymbology(true);
        layer.setCanDieCut(true);
        layer.setCanEditVertices(true);
        layer.setCanDeleteAll(true);
        layer.setCanSanitize(true);

        // Each selection is unboxed from Integer, so each scale spinner needs an Integer item
        // selected. Example: min 5 and max 18 give Range(5, 18).
        int minScaleValue = (Integer) dialog.minScaleSpinner.getSelectedItem();
        int maxScaleValue = (Integer) dialog.maxScaleSpinner.getSelectedItem();
        layer.setRange(new Range(minScaleValue, maxScaleValue));

        int minLabelScaleValue = (Integer) dialog.minLabelScaleSpinner.getSelectedItem();
        int maxLabelScaleValue = (Integer) dialog.maxLabelScaleSpinner.getSelectedItem();
        layer.setLabelRange(new Range(minLabelScaleValue, maxLabelScaleValue));
        // Each layer gets its own new lock instance.
        layer.setResourceLock(new SemaphoreLockImpl());

        // The attribute access class is named by its fully qualified class name as a string.
        String defaultDaoClassName = "es.vellanor.ita.crtdrd.client.dao.impl.DefaultSqliteDAO";
        layer.setAttributesClassName(defaultDaoClassName);
        layer.setZOrder(0);
        return layer;
    }
}
