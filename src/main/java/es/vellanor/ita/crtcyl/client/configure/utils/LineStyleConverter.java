/*
 * Reads a LineStyle from XML by walking its children and matching each name, ignoring case,
 * against the four constants. The id and transparency are read as text. The color and the stroke
 * are handed to convertAnother, which uses the converters registered for Color and BasicStroke.
 * AndroidColorConverter and BasicStrokeConverter accept exactly those classes. The collected
 * values are set on the new style only after the loop ends. marshal writes nothing, so a LineStyle
 * serialized through this converter produces an empty element.
 */
package es.vellanor.ita.crtcyl.client.configure.utils;

import android.graphics.Color;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import es.vellanor.ita.crtcyl.client.map.style.BasicStroke;
import es.vellanor.ita.crtcyl.client.map.style.LineStyle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LineStyleConverter implements Converter {

	protected static final Log LOGGER = LogFactory
			.getLog(LineStyleConverter.class);

	public final static String LINESTYLE_ID = "id";
	public final static String LINESTYLE_COLOR = "colorLinea";
	public final static String LINESTYLE_STROKE = "trazo";
	public final static String LINESTYLE_TRANSPARENCY = "transparencia";

	@SuppressWarnings("unchecked")
	@Override
	public boolean canConvert(Class clazz) {
		return clazz.equals(LineStyle.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {

	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {

		LineStyle result = new LineStyle<Object, Object>();

		// Defaults for absent children are an empty id, a null color and stroke, and transparency
		// 0.
		String id = "";
		Integer color = null;
		double transparency = 0;
		BasicStroke stroke = null;

		while (reader.hasMoreChildren()) {
			reader.moveDown();

			if (LINESTYLE_ID.equalsIgnoreCase(reader.getNodeName())) 
				id = reader.getValue();
			if (LINESTYLE_COLOR.equalsIgnoreCase(reader.getNodeName())) 
				color = ((Integer) context.convertAnother(result, Color.class));
			if (LINESTYLE_TRANSPARENCY.equalsIgnoreCase(reader.getNodeName())) 
				transparency = Double.parseDouble(reader.getValue());
			if (LINESTYLE_STROKE.equalsIgnoreCase(reader.getNodeName())) 
				stroke = (BasicStroke) context.convertAnother(result, BasicStroke.class);

			reader.moveUp();
		}

		// Setting the values after the loop means the order of children in the XML does not
		// matter, and a repeated child keeps its last value.
		result.setId(id);
		result.setTransparency(transparency);
		result.setColor(color);
		result.setStroke(stroke);


		return result;

	}
}
