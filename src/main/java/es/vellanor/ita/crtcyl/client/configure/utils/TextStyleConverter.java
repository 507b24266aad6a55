/*
 * Reads a TextStyle from XML. Each child element's name is matched, ignoring case, against the
 * five constants, and the matched values are set on a new TextStyle after the loop. The text color
 * and the font are delegated through convertAnother to the converters registered for Color and
 * Font. Rotation and transparency are parsed as doubles. marshal writes nothing, so a TextStyle
 * serialized through this converter yields an empty element.
 */
package es.vellanor.ita.crtcyl.client.configure.utils;

import android.graphics.Color;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import es.vellanor.ita.crtcyl.client.map.style.Font;
import es.vellanor.ita.crtcyl.client.map.style.TextStyle;

@SuppressWarnings("unchecked")
 public class TextStyleConverter implements Converter {

	public final static String TEXTSTYLE_ID = "id";
	public final static String TEXTSTYLE_ROTATION = "rotacion";
	public final static String TEXTSTYLE_TRANSPARENCY = "transparencia";
	public final static String TEXTSTYLE_FONT = "fuente";
	public final static String TEXTSTYLE_TEXT_COLOR = "colorTexto";
	
 	@Override
	public boolean canConvert(Class clazz) {

		return clazz.equals(TextStyle.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {

	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		TextStyle<Object, Object> result = new TextStyle<Object, Object>();

		// Defaults for absent children are an empty id, a null color and font, and 0 for rotation
		// and transparency.
		String id = "";
		Integer color = null;
		double rotation = 0;
		Font font = null;
		double transparency = 0;

		while (reader.hasMoreChildren()) {
			reader.moveDown();

			if (TEXTSTYLE_TEXT_COLOR.equalsIgnoreCase(reader.getNodeName())) 
				color = (Integer) context.convertAnother(result, Color.class);
			if (TEXTSTYLE_ROTATION.equalsIgnoreCase(reader.getNodeName())) 
				rotation = Double.parseDouble(reader.getValue());
			if (TEXTSTYLE_TRANSPARENCY.equalsIgnoreCase(reader.getNodeName())) 
				transparency = Double.parseDouble(reader.getValue());
			if (TEXTSTYLE_FONT.equalsIgnoreCase(reader.getNodeName())) 
				font = (Font) context.convertAnother(result, Font.class);
			if (TEXTSTYLE_ID.equalsIgnoreCase(reader.getNodeName())) 
				id = reader.getValue();

			reader.moveUp();
		}

		// Values are applied after the loop, so child order is free and a repeated child keeps its
		// last value.
		result.setId(id);
		result.setTransparency(transparency);
		result.setRotation(rotation);
		result.setColor(color);
		result.setFont(font);

		return result;

	}
}
