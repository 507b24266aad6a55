/*
 * Converts a BasicStroke to and from XML that holds only its line width. marshal writes one
 * "anchura" child with the width as float text, and unmarshal builds a new stroke from that child.
 */
package es.vellanor.ita.crtcyl.client.configure.utils;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import es.vellanor.ita.crtcyl.client.map.style.BasicStroke;

public class BasicStrokeConverter implements Converter {

	public final static String STROKE_WIDTH = "anchura";

	@SuppressWarnings("unchecked")
	@Override
	public boolean canConvert(Class clazz) {
		return clazz.equals(BasicStroke.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		BasicStroke s = (BasicStroke) value;
		writer.startNode(STROKE_WIDTH);
		writer.setValue(Float.toString(s.getLineWidth()));
		writer.endNode();

	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {

		// Stays 0 when no width child is present. Children with other names are skipped, and a
		// repeated width child keeps the last value.
		float width = 0;

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			// The name match ignores case, so "Anchura" is also read.
			if (reader.getNodeName().equalsIgnoreCase(STROKE_WIDTH)) {
				width = Float.parseFloat(reader.getValue());
			} 
			reader.moveUp();
		}
		BasicStroke result = new BasicStroke(width);

		return result;

	}
}
