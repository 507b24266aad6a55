/*
 * Shows the attributes of one tapped map feature in a dialog. performAction accepts exactly one
 * feature. When the feature has a table, it packs the feature and the table's identify SQL (or
 * "*") into a FeatureRecord and runs a FindFeatureCommand through a ModeTask; only a table-less
 * feature goes straight to showFeatureInfo. showFeatureInfo walks the feature's data fields in
 * order and turns each into a labelled line by name rules (timestamps, area, references, flags,
 * measures, files). It then builds an AlertDialog from those lines, with an optional thumbnail and
 * picture button, and fills pictureUuid before handing this tool to the picture button's handler.
 */
package app.map.tools2;

import app.dialog.DialogClickHandler;
import app.dialog.FragmentHelpers;
import app.geom.BitmapLoader;
import app.geom.GeometryUtils;
import app.layer.LayerTocController;
import app.listeners.MapActivity;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.FeatureRecord;
import app.task2.FindFeatureCommand;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.widget.ImageView;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.util.DataUtils;

import app.feedback.FeedbackView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class IdentifyTool extends MapTool {

    /**
     * Logger de la clase
     */
    public static final Log log = LogFactory.getLog(IdentifyTool.class);

    /**
     * Filled from the "c_uuid" field when no thumbnail is shown. It is cleared before each such
     * lookup, so a feature without that field leaves it null.
     */
    public String pictureUuid = null;

    public Feature selectedFeature;

    /**
     * Sets the button title and icon from resources, enables click, map and gesture handling, and
     * registers four action codes in actionCodes.
     */
    public IdentifyTool(Context context, MapActivity activity, FeedbackView view, LayerTocController toc, SelectionManager selector)
    {
        super(context, activity, view, toc, selector);
        this.itemId = 13714;
        this.title = context.getResources().getString(R.string.tool_buttons_info);
        this.icon = R.drawable.ic_tool_info;
        context.getResources().getString(R.string.tool_buttons_info_desc);
        this.clickEnabled = true;
        this.mapEnabled = true;
        this.gestureEnabled = true; 
        this.actionCodes.add(10);
        this.actionCodes.add(20);
        this.actionCodes.add(30);
        this.actionCodes.add(40);
  
        
    }

    @Override
    public final void stopAction() { 
    }  
    
    @Override
    public final boolean isMapEvent() { 
        return true;
    } 
      
    @Override
    public final void gestureFinally() {
    }   
      
    @Override
    public final boolean gestureFinished() {      
        return true;
    }
    
    @Override
    public final boolean isClickEvent() { 
        return true;
    }  

    @Override
    public final void gestureFinally(boolean obtenida) {
    }
  
    @Override
    public final void performAction(Layer layerpass, List<Feature> features, ActionMode actionMode)
    {
        // Si es null, salimos
        if (features == null) return;
        // Anything other than exactly one feature, an empty list included, only shows the size
        // error toast and leaves selectedFeature unchanged.
        if (features.size() != 1) {
            Toast.makeText(context, 
                    context.getResources().getString(R.string.operation_error_size),
                    Toast.LENGTH_SHORT).show();
            return;
        }
    
        final Feature feature = features.get(0);
        // Stored before the task is built, so the record below and any later reader of this field
        // see the same feature.
        selectedFeature = feature;

        if (feature != null) {
            // Obtenemos la tabla a la que pertenece
            Table table = feature.getLayer();
            
            boolean actionPerformed = false; 
            // A feature with a table is always identified asynchronously; only the table-less path
            // shows the dialog from here.
            if (table != null) {

                // Defaults to "*" and is replaced by the table's identify SQL when it has one; it
                // travels in rec.title, while rec.description carries the feature id.
                String sql= "*";

                
                // Le mandamos ese nodo a identificar
                String ident = table.getSqlIdentify();
                
                if (ident != null)
                    sql= ident;
                
                FeatureRecord rec = new FeatureRecord();
                rec.description = selectedFeature.getId(); 
                rec.feature = selectedFeature;
                rec.title = sql;

                // Now launch the task
                AsyncTask2 task = new FindFeatureCommand(context);
                task.input = rec;
                // The command runs inside a ModeTask built with this tool and the code 20, so its
                // result arrives after this method has returned.
                new ModeTask(this, 20).execute(new AsyncTask2[]{task});
                actionPerformed = true;
            }
            // si no, mostraremos la información de la feature
            if (!actionPerformed) {
            	// Reached only when the feature has no table, so the dialog is built from the data
            	// already on the feature.
            	showFeatureInfo(selectedFeature);
            }
        }
    }

    /**
     * A null feature shows nothing. Fields are handled in array order, so the dialog lines follow
     * the data's field order; each non-null field either adds one line or sets the thumbnail or
     * file, and null fields are skipped.
     */
    public final void showFeatureInfo(Feature feature)
    {
        if (feature==null) return;
        
    	List<String> values = new ArrayList<String>();

    	String title = context.getString(R.string.operation_identify_title);
    	// With a layer name the title becomes the identify title, a space, the "of" string, a
    	// space and the name; otherwise the bare identify title is used.
    	if ((feature.getLayer() != null) && (feature.getLayer().getName() != null)) {
    		title = FragmentHelpers.newBuilderPair(title, " ").append(context.getString(R.string.of)).append(" ").append(feature.getLayer().getName()).toString();
    	}

        DataField[] fields = null;
        EntityData data = feature.getData();
        if (data != null) {
            fields = data.getDataFields();
        }
        Bitmap bitmap = null;
        // Set by the image_file and file fields below; together they decide whether a clickable
        // thumbnail is attached.
        File photoFile = null;
        if (fields != null) {
        	for (int i=0;i < fields.length; i++) {
        		DataField field = fields[i];
        		if (field != null) {
                    // Any name starting with f_ in any case is read as a timestamp in seconds: the
                    // value is parsed as a double, truncated to long and multiplied by 1000 for
                    // Date, so 1.5E9 becomes 1500000000000 milliseconds.
                    if (field.getFieldName().toLowerCase().startsWith("f_")) {
                         try {
                         	// Three known date fields get Spanish labels; any other f_ field keeps
                         	// its own name as the label.
                         	if (field.getFieldName().equalsIgnoreCase("f_creacion")) {
                         		values.add("Fecha creaci\u00f3n: "+DataUtils.DATE_FORMAT.format(new Date(Double.valueOf(field.getFieldValue()).longValue() * 1000)));    								 
                         	} else {
                         		if (field.getFieldName().equalsIgnoreCase("f_actuacion")) {
                         			values.add("Fecha actuaci\u00f3n: "+DataUtils.DATE_FORMAT.format(new Date(Double.valueOf(field.getFieldValue()).longValue() * 1000)));     								
                         		} else {
                         			if (field.getFieldName().equalsIgnoreCase("f_insp")) {
                         				values.add("Fecha inspecci\u00f3n: "+DataUtils.DATE_FORMAT.format(new Date(Double.valueOf(field.getFieldValue()).longValue() * 1000)));     								
                         			} else {
                         				values.add(field.getFieldName()+": "+DataUtils.DATE_FORMAT.format(new Date(Double.valueOf(field.getFieldValue()).longValue() * 1000)));    								
                         			}    							
                         		}
                         	}                 	
                         } catch (Exception ex){
                         	// A null or non-numeric value makes the parse throw, and the same
                         	// label is then shown with the raw value instead of a formatted date.
                         	if (field.getFieldName().equalsIgnoreCase("f_insp")) {
                         		values.add("Fecha inspecci\u00f3n: "+field.getFieldValue());    						
                         	} else {
                         		if (field.getFieldName().equalsIgnoreCase("f_actuacion")) {
                         			values.add("Fecha actuaci\u00f3n: "+field.getFieldValue());        						
                         		} else {
                         			if (field.getFieldName().equalsIgnoreCase("f_creacion")) {
                         				values.add("Fecha creaci\u00f3n: "+field.getFieldValue());        								
                         			} else {
                         				values.add(field.getFieldName()+": "+field.getFieldValue());
                         			}    							
                         		}
                         	}
                         }
					} else {
                        // AREA is matched case-insensitively and formatted according to the
                        // map_units_preference setting, whose default "0" selects hectares.
                        if (field.getFieldName().toLowerCase().equalsIgnoreCase("AREA")) {
                            //Ordenamos los valores de AREA dependiendo del tipo de area

                            // obtenemos las preferencias
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                            if (sharedPref.getString("map_units_preference","0").equalsIgnoreCase("0"))
                            {
                                //pasamos de m^2 a Ha
                                String areastring = field.getFieldValue();


                                try {
                                    // Square metres are divided by 10000, so 25000 becomes 2.5
                                    // before formatting; a null or unparsable value falls back to
                                    // the raw name and value.
                                    double ha = Double.valueOf(areastring) / 10000;
                                    values.add(context.getResources().getString(R.string.area) + ": " + GeometryUtils.formatNumber(ha) + " ha");
                                } catch (NumberFormatException | NullPointerException e)
                                {
                                    values.add(field.getFieldName() + ": " + field.getFieldValue());
                                }
                            }
                            else
                            {
                                //no hace falta realizar conversion de unidades
                                try {
                                    // Any other preference value shows the number unchanged with
                                    // an m2 suffix.
                                    values.add(context.getResources().getString(R.string.area) + ": " + GeometryUtils.formatNumber(Double.valueOf(field.getFieldValue())) + " m2");
                                }
                                catch (NumberFormatException | NullPointerException e)
                                {
                                    values.add(field.getFieldName()+": "+field.getFieldValue());
                                }
                            }

                        }else{

                            if ((field.getFieldName().toLowerCase().equalsIgnoreCase("c_refrec"))
                                    || (field.getFieldName().toLowerCase().equalsIgnoreCase("Referencia"))){
                                // Only a 23-character value made entirely of digits is
                                // reformatted; anything else, null included, is shown raw under
                                // the Referencia label.
                                if(field.getFieldValue() != null && field.getFieldValue().toString().length() ==23){
                                    Pattern pattern = Pattern.compile("\\d+");
                                    Matcher matcher = pattern.matcher(field.getFieldValue());
                                    // Check if pattern matches
                                    if (matcher.matches()) {
                                        // Splits the digits into widths 2, 3, 3, 2, 3, 5 and 5 and
                                        // parses each piece, which drops leading zeros:
                                        // 01002003040050000600007 becomes 1/2/3/4/5/6/7. No piece
                                        // is longer than five digits, so Integer.valueOf cannot
                                        // overflow.
                                        String refrec = field.getFieldValue() == null ? null : Integer.valueOf(field.getFieldValue().toString().substring(0,2)) + "/"
                                                + Integer.valueOf(field.getFieldValue().toString().substring(2,5)) + "/"
                                                + Integer.valueOf(field.getFieldValue().toString().substring(5,8)) + "/"
                                                + Integer.valueOf(field.getFieldValue().toString().substring(8,10)) + "/"
                                                + Integer.valueOf(field.getFieldValue().toString().substring(10,13)) + "/"
                                                + Integer.valueOf(field.getFieldValue().toString().substring(13,18)) + "/"
                                                + Integer.valueOf(field.getFieldValue().toString().substring(18,23));


                                        values.add("Referencia: " + refrec);

                                    } else values.add("Referencia: "+field.getFieldValue());
                                } else values.add("Referencia: "+field.getFieldValue());

                            }else{

                                // This uses contains, not startsWith, so any name with b_ anywhere
                                // matches; those that also contain insp get the Inspeccionado
                                // label.
                                if(field.getFieldName().toLowerCase().contains("b_")){
                                    if(field.getFieldName().toLowerCase().contains("insp")){
                                        values.add("Inspeccionado: "+field.getFieldValue());
                                    }else values.add(field.getFieldName()+": "+field.getFieldValue());
                                }else{
                                    if(field.getFieldName().toLowerCase().equalsIgnoreCase("d_observa")){
                                        values.add("Observaciones: "+field.getFieldValue());
                                    }else{
                                        // PERIMETER and LENGTH are parsed as doubles and shown
                                        // with a metres suffix under localized labels, falling
                                        // back to the raw name and value when parsing fails.
                                        if (field.getFieldName().toLowerCase().equalsIgnoreCase("PERIMETER".toLowerCase())) {


                                            try {
                                                double lHas = Double.parseDouble(field.getFieldValue());
                                                values.add(context.getResources().getString(R.string.perimeter) + ": " + GeometryUtils.formatNumber(lHas) + " m");
                                            }catch(NumberFormatException | NullPointerException e) {
                                                values.add(field.getFieldName()+": "+field.getFieldValue());
                                            }

                                        } else {
                                            if (field.getFieldName().toLowerCase().equalsIgnoreCase("LENGTH".toLowerCase())) {

                                                try {
                                                    double lHas = Double.parseDouble(field.getFieldValue());
                                                    values.add(context.getResources().getString(R.string.length) + ": " + GeometryUtils.formatNumber(lHas) + " m");
                                                } catch (NumberFormatException | NullPointerException e) {
                                                    values.add(field.getFieldName()+": "+field.getFieldValue());
                                                }

                                            } else {
                                                if (field.getFieldName().toLowerCase().equalsIgnoreCase("image_file")) {
                                                    String foto_path = field.getFieldValue();
                                                    // An image_file field adds no text line; it only
                                                    // loads a thumbnail from the stored path, and a
                                                    // later image_file field replaces an earlier one.
                                                    bitmap = BitmapLoader.loadOrientedBitmap(new File(foto_path), 75, 75);
                                                } else if (field.getFieldName().toLowerCase().equalsIgnoreCase("file")) {
                                                    String audio_path = field.getFieldValue();
                                                    // A file field is kept as a File for the thumbnail's
                                                    // click action and is listed only by its name.
                                                    photoFile = new File(audio_path);
                                                    values.add("filename: " + photoFile.getName());
                                                } else values.add(field.getFieldName() + ": " + field.getFieldValue());

                                            }


                                        }
                                    }
                                }
                            }
                        }
					}
        		}
        	}
        }
        // No dialog appears when no field produced a line, even if a thumbnail was loaded.
        if (values.size() > 0) {
            String[] items = values.toArray(new String[values.size()]);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setTitle(title);
            if ((bitmap != null)&&(dialog!=null)&&(photoFile!=null)) {
                final Context wrapperContext = dialog.getContext();
                final ImageView imageView = new ImageView(wrapperContext);
                imageView.setImageBitmap(bitmap);
                final File clickedFile = photoFile;
                imageView.setOnClickListener(v -> {
                    // Abre el fichero con el visor del sistema
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(clickedFile), "image/*");
                    context.startActivity(intent);
                });
                dialog.setView(imageView);
             }
            // List items get a listener built with code 1, and the close button one built with
            // code 0.
            dialog.setItems(items, new CancelClickListener(1)).setPositiveButton(R.string.close,
                           new CancelClickListener(0));
            
            // The picture button is offered only when there is no thumbnail. The uuid scan keeps
            // the last c_uuid field it finds, and the button appears if that uuid or the feature's
            // picture label is present.
            if ((bitmap == null)&&(data != null)&&(data.getDataFields() != null)) {
				this.pictureUuid = null;
				for (DataField field : data.getDataFields()){
					if ((field != null)&&("c_uuid".equalsIgnoreCase(field.getFieldName()))) {
						this.pictureUuid = field.getFieldValue();
					}
				}
				if ((this.pictureUuid != null)||(feature.getPictureLabel() != null)) {
					dialog.setNeutralButton(R.string.viewpictures, new DialogClickHandler(6, this, feature));  
				}
            }
            dialog.create().show();
        }
    }
}
