/*
 * Shows a dialog listing stock layers read from the bundled asset stocklayers.json, keeping only
 * entries whose source type fits the requested kind, and turns the chosen entry into a Layer. The
 * constructor parses the array through parseStockLayerFor, which delegates to one parser per
 * source descriptor, each building on parseStockLayer for the shared fields. A
 * ServiceSpinnerListener gets the list, description view and download button, two
 * ServiceLinkClickListener instances handle the buttons, and createLayer builds a VectorialLayer
 * or RasterLayer from selectedLayer with fixed read-only permissions.
 */
package app.dialog;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import es.vellanor.ita.crtcyl.client.dao.source.RepoMBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoRasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoSpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.resource.SemaphoreLockImpl;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.layers.LayerConfigManager;
import app.listeners.MapActivity;
import app.model.ServiceItem;
import app.source.keys.ServiceKeyProvider;

/**
 * Lee de un JSON empaquetado en assets las capas de stock y permite descargarlas.
 */
public final class StockLayerDialog extends Dialog {
	public static final Log LOG=LogFactory.getLog(StockLayerDialog.class);
	public final LayerConfigManager layerDb;
	/**
	 * Built with codes 2, 1 and 0 and kept as public fields for the listeners that receive this
	 * dialog.
	 */
	public final ServiceKeyProvider vectorialOptions;
	public final ServiceKeyProvider rasterOptions;
	public final ServiceKeyProvider rasterAllOptions;
	public final MapActivity activity;
	/**
	 * Chosen stock entry; createLayer dereferences it without a null check, so it must be set
	 * before that call.
	 */
	public ServiceItem selectedLayer;
	
	/**
	 * type goes straight to parseStockLayerFor and must be "vectorial", "raster" or the empty
	 * string; other values yield an empty list.
	 */
	public StockLayerDialog(final MapActivity context,String type) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		vectorialOptions=new ServiceKeyProvider(2);
		rasterOptions=new ServiceKeyProvider(1);
		rasterAllOptions=new ServiceKeyProvider(0);
		// Each dialog builds its own LayerConfigManager over the activity.
		layerDb=new LayerConfigManager(context);
		setTitle(context.getString(R.string.add_stock_layer));
		// A touch outside the window does not close it.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.addstocklayer);
		activity=context;
		final TextView layerDescriptionView = (TextView) this.findViewById(R.id.dialog_addstocklayer_layerdescription);
		final Button downloadLayerButton = (Button) this.findViewById(R.id.dialog_addstocklayer_layerdownload);
		final Spinner spinner = (Spinner) this.findViewById(R.id.dialog_addstocklayer_layersspinner);
		
		//Poblar spinner
		ArrayList<ServiceItem> layerList = new ArrayList<ServiceItem>();
		// Declared outside the try so the finally block can close it even when opening or parsing
		// fails.
		InputStream is = null;
		try {
			is = context.getAssets().open("stocklayers.json");
			// The asset is read into a buffer sized by available() and decoded as UTF-8 before
			// parsing as a JSON array.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			JSONArray layers = new JSONArray(json);
			for (int i = 0; i < layers.length(); i++) {
				// Entries of other kinds or that fail to parse come back as null and are skipped,
				// so one bad entry does not drop the others.
				ServiceItem stockLayer = parseStockLayerFor(layers.getJSONObject(i),type);
				if(stockLayer!=null)
					layerList.add(stockLayer);
			}
		} catch (Exception e) {
			LOG.error("Error al leer el fichero de layers de stock",e);
		}
		finally {
			FileUtils2.closeInputStream(is);
		}
		// The adapter shows each ServiceItem through its toString.
		final ArrayAdapter<ServiceItem> dataAdapter = new ArrayAdapter<ServiceItem>(context,android.R.layout.simple_spinner_item, layerList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		// The listener receives the same list as the adapter, so spinner positions index into
		// layerList.
		spinner.setOnItemSelectedListener(new ServiceSpinnerListener(this,layerList,layerDescriptionView,downloadLayerButton));

		// Action 0 on the download button, action 1 on the accept button; both listeners act on
		// this dialog.
		downloadLayerButton.setOnClickListener(new ServiceLinkClickListener(this,0));
		final Button downloadLayerAndAcceptButton = (Button) this.findViewById(R.id.dialog_addstocklayer_accept);
		downloadLayerAndAcceptButton.setOnClickListener(new ServiceLinkClickListener(this,1));
	}
	
	/**
	 * @param json
	 * @return El objeto json convertido a ServiceItem
	 */
	public static ServiceItem parseStockLayer(JSONObject json) throws JSONException {
		// Reads the fields common to every source type; getString throws JSONException when a key
		// is missing, so all nine keys are required. Ranges stay strings here and are parsed to
		// ints in createLayer.
		if(json==null) return null;
		ServiceItem result=new ServiceItem();
		result.id=json.getString("id");
		result.type=json.getString("type");
		result.name=json.getString("name");
		result.description=json.getString("description");
		
		result.rangeMax=json.getString("rangeMax");
		result.rangeMin=json.getString("rangeMin");
		
		result.labelRangeMax=json.getString("labelRangeMax");
		result.labelRangeMin=json.getString("labelRangeMin");
					
		result.url=json.getString("url");
		return result;
	}
	
	/**
	 * @param json
	 * @param type tipo de capa pedido ("vectorial", "raster" o "" para todos)
	 * @return El objeto json convertido a ServiceItem, o null si no corresponde al tipo
	 */
	public static ServiceItem parseStockLayerFor(JSONObject json, String type) {
		// Picks a parser from the entry's type key, compared case-insensitively, and the requested
		// type, compared exactly. Example: type "" with source "RepoMBTilesServiceDescriptor" uses
		// parseMBTilesLayer; type "vectorial" with a RasterLite source returns null.
		ServiceItem result=null;
		if(json==null) return null;
		try {
			String sourceType=json.getString("type");
			if(
				(type.equals("vectorial")||type.equals(""))&&
				"RepoSpatiaLiteServiceDescriptor".equalsIgnoreCase(sourceType)
			)
				result=parseSpatiaLiteLayer(json);
			if(type.equals("raster")||type.equals("")) {
				if("RepoRasterLiteServiceDescriptor".equalsIgnoreCase(sourceType))
					result=parseRasterLiteLayer(json);
				else if("RepoMBTilesServiceDescriptor".equalsIgnoreCase(sourceType))
					result=parseMBTilesLayer(json);
			}
		}
		catch(Exception e) {
			// Any exception, such as a JSONException for a missing key, is logged and turns the
			// entry into null rather than failing the whole list.
			LOG.error("Error al leer la capa de stock",e);
		}
		return result;
	}

	public static ServiceItem parseMBTilesLayer(JSONObject json) throws JSONException {
		// Shared fields first; the MBTiles descriptor then needs resourceid, srid and version,
		// plus geometryType on the item.
		ServiceItem result=parseStockLayer(json);
		
		RepoMBTilesServiceDescriptor serviceDescriptor=new RepoMBTilesServiceDescriptor();
		serviceDescriptor.setResourceid(json.getString("resourceid"));
		serviceDescriptor.setSrid(json.getString("srid"));
		serviceDescriptor.setVersion(json.getString("version"));

		result.source=serviceDescriptor;
		result.geometryType=json.getString("geometryType");
		return result;
	}
	
	public static ServiceItem parseRasterLiteLayer(JSONObject json) throws JSONException {
		// As for MBTiles, plus rastersTable on the RasterLite descriptor.
		ServiceItem result=parseStockLayer(json);
		
		RepoRasterLiteServiceDescriptor serviceDescriptor=new RepoRasterLiteServiceDescriptor();
		serviceDescriptor.setResourceid(json.getString("resourceid"));
		serviceDescriptor.setSrid(json.getString("srid"));
		serviceDescriptor.setVersion(json.getString("version"));
		serviceDescriptor.setRastersTable(json.getString("rastersTable"));
		
		result.source=serviceDescriptor;
		result.geometryType=json.getString("geometryType");
		return result;
	}
	
	public static ServiceItem parseSpatiaLiteLayer(JSONObject json) throws JSONException {
		// SpatiaLite entries also carry symbology, later used as the symbology id, and the
		// descriptor needs dataTable and indexTable besides the common keys.
		ServiceItem result=parseStockLayer(json);
		
		result.symbology = json.getString("symbology");
		
		RepoSpatiaLiteServiceDescriptor serviceDescriptor=new RepoSpatiaLiteServiceDescriptor();
		serviceDescriptor.setResourceid(json.getString("resourceid"));
		serviceDescriptor.setSrid(json.getString("srid"));
		serviceDescriptor.setVersion(json.getString("version"));
		serviceDescriptor.setDataTable(json.getString("dataTable"));
		serviceDescriptor.setIndexTable(json.getString("indexTable"));
		
		result.source=serviceDescriptor;
		result.geometryType=json.getString("geometryType");
		return result;
	}

	
	/**
	 * @param stockLayerDialog
	 * @return La conversión de la capa seleccionada (ServiceItem) a Layer
	 */
	public static Layer createLayer(StockLayerDialog stockLayerDialog) {
		// Dispatches on geometryType, case-insensitive: the three vector types build a
		// VectorialLayer, MBTiles and RasterLite build a RasterLayer, and any other value returns
		// null. Requires selectedLayer to be set.
		Layer resultLayer=null;
		if(
			"GeometryTypeMultiPoint".equalsIgnoreCase(stockLayerDialog.selectedLayer.geometryType)
			||
			"GeometryTypePolyline".equalsIgnoreCase(stockLayerDialog.selectedLayer.geometryType)
			||
			"GeometryTypePolygon".equalsIgnoreCase(stockLayerDialog.selectedLayer.geometryType)
		) {
			resultLayer=new VectorialLayer();		
			resultLayer.setId(stockLayerDialog.selectedLayer.id);
			resultLayer.setName(stockLayerDialog.selectedLayer.name);
			resultLayer.setDescripcion(stockLayerDialog.selectedLayer.description);
			
			resultLayer.setSource(stockLayerDialog.selectedLayer.source);
			
			// 10: puntos, 20: líneas, 30: polígonos
			if("GeometryTypeMultiPoint".equalsIgnoreCase(stockLayerDialog.selectedLayer.geometryType))
				((VectorialLayer)resultLayer).setVectorialType(10);
			else if("GeometryTypePolyline".equalsIgnoreCase(stockLayerDialog.selectedLayer.geometryType))
				((VectorialLayer)resultLayer).setVectorialType(20);
			else if("GeometryTypePolygon".equalsIgnoreCase(stockLayerDialog.selectedLayer.geometryType))
				((VectorialLayer)resultLayer).setVectorialType(30);

			// symbology comes from the JSON entry through parseSpatiaLiteLayer.
			resultLayer.setSymbId(stockLayerDialog.selectedLayer.symbology);
		
			// The cast expects vector entries to carry a SpatiaLite descriptor, as
			// parseSpatiaLiteLayer gives them; srid values that are not plain integers fall back
			// to 25830.
			String srid=((RepoSpatiaLiteServiceDescriptor)stockLayerDialog.selectedLayer.source).getSrid();		
			try {
				resultLayer.setSrs(Integer.parseInt(srid));
			}
			catch(Exception e) {
				resultLayer.setSrs(25830);
			}
			
			resultLayer.setEnabled(true);
			resultLayer.setVisible(true);
			
			//stock layers son read only
			resultLayer.setEditable(false);
			resultLayer.setDeletable(false);
			// Vector stock layers can be identified, selected, searched, copied and restyled,
			// unlike the raster branches below.
			resultLayer.setIdentifiable(true);			
			resultLayer.setSelectable(true);
			resultLayer.setSearchable(true);
			resultLayer.setInspeccionable(false);
			resultLayer.setCanCreate(false);
			resultLayer.setCanCopy(true);
			resultLayer.setCanPaste(false);
			resultLayer.setLayerRemovable(true);
			resultLayer.setLayerEditable(true);
			resultLayer.setCanChangeSymbology(true);
			resultLayer.setCanDieCut(false);
			resultLayer.setCanEditVertices(false);
			resultLayer.setCanDeleteAll(false);
			resultLayer.setCanSanitize(false);
			
			// Integer.valueOf throws NumberFormatException on non-numeric strings and nothing here
			// catches it; for example "5" and "18" give Range(5, 18).
			int rangeMin=Integer.valueOf(stockLayerDialog.selectedLayer.rangeMin).intValue();
			int rangeMax=Integer.valueOf(stockLayerDialog.selectedLayer.rangeMax).intValue();
			Range range = new Range(rangeMin,rangeMax);
			resultLayer.setRange(range);
			
			// The label range is parsed the same way from its own two strings.
			int labelRangeMin=Integer.valueOf(stockLayerDialog.selectedLayer.labelRangeMin).intValue();
			int labelRangeMax=Integer.valueOf(stockLayerDialog.selectedLayer.labelRangeMax).intValue();
			Range labelRange = new Range(labelRangeMin,labelRangeMax);
			resultLayer.setLabelRange(labelRange);
			
			// Each created layer gets its own new lock.
			resultLayer.setResourceLock(new SemaphoreLockImpl());		
		
			((VectorialLayer)resultLayer).setAttributesClassName("es.vellanor.ita.crtdrd.client.dao.impl.DefaultSqliteDAO");
			((VectorialLayer)resultLayer).setAttributesClassName("es.vellanor.ita.crtdrd.data.MultiSqlite");
		} else if("GeometryTypeMBTiles".equalsIgnoreCase(stockLayerDialog.selectedLayer.geometryType)) {
			// MBTiles layers take id, name, description, source and srid as the vector branch
			// does, but get no symbology id and no vectorial type.
			resultLayer=new RasterLayer<>();
			
			resultLayer.setId(stockLayerDialog.selectedLayer.id);
			resultLayer.setName(stockLayerDialog.selectedLayer.name);
			resultLayer.setDescripcion(stockLayerDialog.selectedLayer.description);
			
			resultLayer.setSource(stockLayerDialog.selectedLayer.source);

			// The cast matches the descriptor built by parseMBTilesLayer.
			String srid=((RepoMBTilesServiceDescriptor)stockLayerDialog.selectedLayer.source).getSrid();		
			try {
				resultLayer.setSrs(Integer.parseInt(srid));
			}
			catch(Exception e) {
				resultLayer.setSrs(25830);
			}
			
			resultLayer.setEnabled(true);
			resultLayer.setVisible(true);
			
			//stock layers son read only
			resultLayer.setEditable(false);
			resultLayer.setDeletable(false);
			// Raster layers cannot be identified, selected, searched, copied or restyled; of the
			// permissions only layer removal and layer editing are granted.
			resultLayer.setIdentifiable(false);			
			resultLayer.setSelectable(false);
			resultLayer.setSearchable(false);
			resultLayer.setInspeccionable(false);
			resultLayer.setCanCreate(false);
			resultLayer.setCanCopy(false);
			resultLayer.setCanPaste(false);
			resultLayer.setLayerRemovable(true);
			resultLayer.setLayerEditable(true);
			resultLayer.setCanChangeSymbology(false);
			resultLayer.setCanDieCut(false);
			resultLayer.setCanEditVertices(false);
			resultLayer.setCanDeleteAll(false);
			resultLayer.setCanSanitize(false);
			
			// Range parsing matches the vector branch and fails the same way on bad strings.
			int rangeMin=Integer.valueOf(stockLayerDialog.selectedLayer.rangeMin).intValue();
			int rangeMax=Integer.valueOf(stockLayerDialog.selectedLayer.rangeMax).intValue();
			Range range = new Range(rangeMin,rangeMax);
			resultLayer.setRange(range);
			
			int labelRangeMin=Integer.valueOf(stockLayerDialog.selectedLayer.labelRangeMin).intValue();
			int labelRangeMax=Integer.valueOf(stockLayerDialog.selectedLayer.labelRangeMax).intValue();
			Range labelRange = new Range(labelRangeMin,labelRangeMax);
			resultLayer.setLabelRange(labelRange);
			
			resultLayer.setResourceLock(new SemaphoreLockImpl());		
		} else if("GeometryTypeRasterLite".equalsIgnoreCase(stockLayerDialog.selectedLayer.geometryType)) {
			// RasterLite follows the MBTiles branch; only the descriptor type cast for the srid
			// differs.
			resultLayer=new RasterLayer<>();
			
			resultLayer.setId(stockLayerDialog.selectedLayer.id);
			resultLayer.setName(stockLayerDialog.selectedLayer.name);
			resultLayer.setDescripcion(stockLayerDialog.selectedLayer.description);
			
			resultLayer.setSource(stockLayerDialog.selectedLayer.source);

			String srid=((RepoRasterLiteServiceDescriptor)stockLayerDialog.selectedLayer.source).getSrid();		
			try {
				resultLayer.setSrs(Integer.parseInt(srid));
			}
			catch(Exception e) {
				resultLayer.setSrs(25830);
			}
			
			resultLayer.setEnabled(true);
			resultLayer.setVisible(true);
			
			//stock layers son read only
			resultLayer.setEditable(false);
			resultLayer.setDeletable(false);
			resultLayer.setIdentifiable(false);			
			resultLayer.setSelectable(false);
			resultLayer.setSearchable(false);
			resultLayer.setInspeccionable(false);
			resultLayer.setCanCreate(false);
			resultLayer.setCanCopy(false);
			resultLayer.setCanPaste(false);
			resultLayer.setLayerRemovable(true);
			resultLayer.setLayerEditable(true);
			resultLayer.setCanChangeSymbology(false);
			resultLayer.setCanDieCut(false);
			resultLayer.setCanEditVertices(false);
			resultLayer.setCanDeleteAll(false);
			resultLayer.setCanSanitize(false);
			
			int rangeMin=Integer.valueOf(stockLayerDialog.selectedLayer.rangeMin).intValue();
			int rangeMax=Integer.valueOf(stockLayerDialog.selectedLayer.rangeMax).intValue();
			Range range = new Range(rangeMin,rangeMax);
			resultLayer.setRange(range);
			
			int labelRangeMin=Integer.valueOf(stockLayerDialog.selectedLayer.labelRangeMin).intValue();
			int labelRangeMax=Integer.valueOf(stockLayerDialog.selectedLayer.labelRangeMax).intValue();
			Range labelRange = new Range(labelRangeMin,labelRangeMax);
			resultLayer.setLabelRange(labelRange);
			
			resultLayer.setResourceLock(new SemaphoreLockImpl());		
		}
		// Null when geometryType matched none of the five accepted values.
		return resultLayer;
	}

}
