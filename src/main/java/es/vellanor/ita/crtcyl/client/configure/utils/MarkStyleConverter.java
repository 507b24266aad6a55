/*
 * Reads a MarkStyle from XML. It scans the element's children for an image URL, rotation, color
 * and transparency, matching names without regard to case. Numbers are parsed from the child text,
 * and the color is handed to convertAnother, which uses the converter registered for Color. The
 * collected values are set on a new MarkStyle after the loop. Unlike the other style converters,
 * it never reads an id, and it keeps color as a primitive int. marshal writes nothing, so
 * serializing a MarkStyle through this converter gives an empty element.
 */
package es.vellanor.ita.crtcyl.client.configure.utils;

import android.graphics.Color;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MarkStyleConverter implements Converter {

    public final static String MARKSTYLE_URL = "urlImagen";
    public final static String MARKSTYLE_ROTATION = "rotacion";
    public final static String MARKSTYLE_COLOR = "color";
    public final static String MARKSTYLE_TRANSPARENCY = "transparencia";
    protected static final Log LOGGER = LogFactory
            .getLog(MarkStyleConverter.class);

    @Override
    public boolean canConvert(Class clazz) {

        return clazz.equals(MarkStyle.class);
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer,
                        MarshallingContext context) {
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader,
                            UnmarshallingContext context) {
        // A primitive int, so a style without a color child gets 0 rather than null.
        int color = 0;
        double transparency = 0;
        double rotation = 0;
        String imageUrl = null;

        MarkStyle result = new MarkStyle<Object>();

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if (reader.getNodeName().equalsIgnoreCase(MARKSTYLE_URL)) {
                // An empty or absent URL text leaves imageUrl null, so the style never receives an
                // empty string as its image URL.
                if (reader.getValue() != null && !"".equals(reader.getValue()))
                    imageUrl = reader.getValue();
            }
            if (reader.getNodeName().equalsIgnoreCase(MARKSTYLE_ROTATION)) {
                // Rotation and transparency text must parse as a double, such as "45" or "0.5".
                // Otherwise NumberFormatException aborts the read.
                rotation = Double.parseDouble(reader.getValue());
            }
            if (MARKSTYLE_COLOR.equalsIgnoreCase(reader.getNodeName())) {
                // The returned Integer is unboxed into the int, so the color converter must return
                // a value.
                color = (Integer) context.convertAnother(result, Color.class);
            }
            if (reader.getNodeName().equalsIgnoreCase(MARKSTYLE_TRANSPARENCY)) {
                transparency = Double.parseDouble(reader.getValue());
            }
            reader.moveUp();
        }

        // The id is always set to an empty string because no id child is read for marks.
        result.setId("");
        result.setTransparency(transparency);
        result.setColor(color);
        result.setImageURL(imageUrl);
        result.setRotation(rotation);

        return result;

    }
}
