/*
 * Converts a PolygonStyle to and from XML. unmarshal walks the children, matching names against
 * the constants without regard to case, and collects an id, a fill color, a border color, a
 * transparency and a stroke. Colors and the stroke are delegated through convertAnother to the
 * converters registered for Color and BasicStroke. marshal writes only the fill color and the
 * transparency, so the id, border color and stroke do not survive a write and read back. The
 * background image constant is never read or written here.
 */
package es.vellanor.ita.crtcyl.client.configure.utils;

import android.graphics.Color;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import es.vellanor.ita.crtcyl.client.map.style.BasicStroke;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PolygonStyleConverter implements Converter {

	protected static final Log LOGGER = LogFactory
			.getLog(PolygonStyleConverter.class);

	public final static String POLYGONSTYLE_ID = "id";
	public final static String POLYGONSTYLE_FILL_COLOR = "colorRelleno";
	public final static String POLYGONSTYLE_BORDER_COLOR = "colorLinea";
	public final static String POLYGONSTYLE_STROKE = "trazo";
	public final static String POLYGONSTYLE_TRANSPARENCY = "transparencia";
	public final static String POLYGONSTYLE_URL = "imagenFondo";

	@SuppressWarnings("unchecked")
	@Override
	public boolean canConvert(Class clazz) {
		return clazz.equals(PolygonStyle.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {

		PolygonStyle s = (PolygonStyle) value;

		// The fill color is nested inside "colorRelleno" as the red, green, blue and alpha
		// children that unmarshal later reads back through the Color converter.
		writer.startNode(POLYGONSTYLE_FILL_COLOR);
		// Calls the color converter directly rather than through the context, so the channel
		// layout is fixed to AndroidColorConverter's form. getFillColor must return a non-null
		// Integer, because that converter unboxes it.
		new AndroidColorConverter().marshal(s.getFillColor(), writer, context);
		writer.endNode();

		// Spelled as a literal, but it is the same name as POLYGONSTYLE_TRANSPARENCY, which
		// unmarshal matches.
		writer.startNode("transparencia");
		writer.setValue(Double.toString(s.getTransparency()));
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {

		PolygonStyle<Object, Object, Object> result = new PolygonStyle<Object, Object, Object>();

		String id = "";
		// Both colors and the stroke stay null, the id stays empty and transparency stays 0 when
		// their children are missing.
		Integer fillColor = null;
		Integer borderColor = null;
		double transparency = 0;
		BasicStroke stroke = null;

		while (reader.hasMoreChildren()) {
			reader.moveDown();

			if (POLYGONSTYLE_FILL_COLOR.equalsIgnoreCase(reader.getNodeName())) 
				fillColor = (Integer) context.convertAnother(result, Color.class);
			if (POLYGONSTYLE_BORDER_COLOR.equalsIgnoreCase(reader.getNodeName())) 
				borderColor = (Integer) context.convertAnother(result, Color.class);
			if (POLYGONSTYLE_TRANSPARENCY.equalsIgnoreCase(reader.getNodeName())) 
				transparency = Double.parseDouble(reader.getValue());
			if (POLYGONSTYLE_STROKE.equalsIgnoreCase(reader.getNodeName())) 
				stroke = (BasicStroke) context.convertAnother(result, BasicStroke.class);
			if (POLYGONSTYLE_ID.equalsIgnoreCase(reader.getNodeName())) 
				id = reader.getValue();

			reader.moveUp();
		}

		result.setId(id);
		result.setTransparency(transparency);
		// The "colorLinea" child becomes the style's main color, and "colorRelleno" becomes its
		// fill color.
		result.setColor(borderColor);
		result.setFillColor(fillColor);
		result.setStroke(stroke);

		return result;

	}
}
