/*
 * Converts a packed Android color int to and from XML child elements. marshal splits the int into
 * "red", "green", "blue" and "alpha" children, each holding one channel as a decimal number.
 * unmarshal reads those children, or a single comma-separated "rgb" child, back into one int.
 * canConvert matches by class name, so the other style converters reach this code through
 * convertAnother with Color.class.
 */
package es.vellanor.ita.crtcyl.client.configure.utils;

import android.graphics.Color;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.ExtendedHierarchicalStreamWriterHelper;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Map;

public class AndroidColorConverter implements Converter {

	/**
	 * Opens a child named elem with int as its declared type, writes the decimal channel value,
	 * and closes it, so each channel becomes a flat sibling element.
	 */
	private void write(String elem, int c, HierarchicalStreamWriter writer) {
		ExtendedHierarchicalStreamWriterHelper.startNode(writer, elem,
				int.class);
		writer.setValue(String.valueOf(c));
		writer.endNode();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean canConvert(Class clazz) {
		return clazz.getName().equals("android.graphics.Color");
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		// The value must be a non-null Integer holding the color. For 0x80FF0000 the channels
		// written are red 255, green 0, blue 0 and alpha 128.
		int myColor = (Integer) value;
		write("red", Color.red(myColor), writer);
		write("green", Color.green(myColor), writer);
		write("blue", Color.blue(myColor), writer);
		write("alpha", Color.alpha(myColor), writer);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		
		// Children are collected by name in any order, and a repeated name keeps its last value.
		Map<String, String> map = new HashMap<String, String>();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			map.put(reader.getNodeName(), reader.getValue());
			reader.moveUp();
		}
		// Either the "rgb" child is read, in the form "r,g,b,a" (for example, "255,0,0,128" gives
		// red at alpha 128), or the separate "red", "green", "blue" and "alpha" children written by
		// marshal. Parsing throws if neither form is complete.
		String[] elements = map.containsKey("rgb") ? map.get("rgb").split(",")
				: new String[] { map.get("red"), map.get("green"), map.get("blue"), map.get("alpha") };

		// Color.argb takes alpha first, so index 3 of either form is passed before the red, green
		// and blue indexes.
		int e = Color.argb(Integer.parseInt(elements[3]), Integer.parseInt(elements[0]),
				Integer.parseInt(elements[1]), Integer.parseInt(elements[2]));
		return e;

	}
}
