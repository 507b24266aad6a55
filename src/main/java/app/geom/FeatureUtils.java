/*
 * Helpers for finishing feature edits and for validating imported geometries by area. finishEdit
 * rebuilds a feature in its layer's SRS with recalculated data and inserts it through the DAO.
 * checkAreaRestriction parses each error feature's formatted area back into a number, checks it
 * against a range, and shows a toast when one falls outside.
 */
package app.geom;

import android.content.Context;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.RangeExtended;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import app.finisher.ImportStats;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FeatureUtils {
	// Fields whose values are cleared when the feature is stored again
	public static final ArrayList skippedFields = new ArrayList();
	static {
		skippedFields.add("c_uuid");
		skippedFields.add("f_creacion");
		skippedFields.add("f_actuacion"); 
		skippedFields.add("f_sincro");
	}
	public static final Log log = LogFactory.getLog(FeatureUtils.class);
	
	/**
	 * Returns false for a feature without geometry or layer, or when the DAO reports an error. The
	 * DAO must also be a BaseSpatiaLiteFeatureDAO for the data calculation cast.
	 */
	public static boolean finishEdit(Feature feature, OverlapFeatureDAO dao) {
		if (feature == null || feature.getGeometry() == null || feature.getLayer() == null)
			return false;
		
		VectorialLayer layer = feature.getLayer();
		
		try {
			Feature newFeature = new Feature();
			newFeature.setId(feature.getId());
			
			// The feature's geometry is expected in EPSG:4326 and is reprojected to the layer's
			// SRS before storage.
			newFeature.setGeometry(GeometryUtils.transformGeometry(feature.getGeometry(), 4326, layer.getSrs()));
			
			newFeature.setLayer(layer);
			newFeature.setTable(layer);
			
			FeatureData data = ((BaseSpatiaLiteFeatureDAO)dao).calculateFeatureData(layer, feature.getData());

			
			if (data != null) {
				for (DataField df: data.getDataFields()) {
					// The primary key is nulled along with the skipped fields, so the inserted
					// values carry no key taken from the edited feature.
					if (skippedFields.contains(df.getFieldName()) || dao.getPrimaryKeyName().equalsIgnoreCase(df.getFieldName())) {
						df.setFieldValue(null);
					}
				}	
			}
	
			if (data != null) newFeature.setData(data);

			dao.insert(newFeature);
			
			
		} catch (DAOException e) {
			log.error("Error al finalizar la edición", e);
			return false;
		}
		
		return true;
	}
	
	public static boolean checkAreaRestriction(ImportStats import_s, RangeExtended rangeext, Context context) {
		boolean ret = true;
		
		// A range with both min and max at 0 means no restriction and returns true without
		// checking anything; a max of 0 alone means no upper bound.
		if (rangeext != null && (rangeext.getMax() != 0 || rangeext.getMin() != 0)) {
			
			for (Feature fragmentedFeature: (java.util.List<Feature>) import_s.errors) {
				String format_a = GeometryUtils.formatArea(fragmentedFeature.getGeometry(), "m2");
				boolean valid = false;
				
				if (format_a != null) {
					
					
					// formatArea writes values like "1.234,56 m2". The regex takes the number, the
					// dots are removed and the comma becomes a decimal point, so Double.valueOf
					// gets 1234.56.
					Pattern pa = Pattern.compile("([0-9]+(\\.[0-9]{3})*(,[0-9]{0,2})?)");
					Matcher ma = pa.matcher(format_a);
					
					if (ma != null) {	
						if (ma.find()) {
							format_a = ma.group(0);
						}
						
						format_a = format_a.replaceAll("\\.", "");
						format_a = format_a.replace(",", ".");
						
						if (format_a != null && !format_a.isEmpty()) {
							double area = Double.valueOf(format_a);
							
							boolean gen_ok = area >= rangeext.getMin();
							boolean max_ok = rangeext.getMax() == 0 || area <= rangeext.getMax();
							
							valid = gen_ok && max_ok;
						}
					}
				}
				
				// The first feature out of range stops the scan, as does a feature with no
				// geometry, since formatArea then returns null.
				if (!valid) {
					ret = false;
					break;
				}
			}		


			if (!ret) {
				// The bounds are rounded to whole square metres for the message, and a maximum of
				// 0 is shown as the infinite string.
				String m = String.valueOf(Math.round(rangeext.getMax()));
				String g = String.valueOf(Math.round(rangeext.getMin()));
				Toast.makeText(context, context.getString(R.string.geometry_size_restriction) + " " + g + " " + context.getString(R.string.and) + " " + (m.equalsIgnoreCase("0") ? context.getString(R.string.infinite) : m) + " m2", Toast.LENGTH_LONG).show(); 
			}
		}

		return ret;
	}
}
