/*
 * Reads a StyleValue back from XStream XML. canConvert claims only StyleValue, and unmarshal walks
 * the element's children: it parses numbers from "rotacion" and "transparencia", and it hands
 * "color" to whatever converter the context has for Color. The results are copied onto a fresh
 * StyleValue. marshal writes nothing, so this converter only serves reading.
 */
package app.converter;

import android.graphics.Color;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import es.vellanor.ita.crtcyl.client.configure.utils.MarkStyleConverter;

import map.style.StyleValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SymbolStyleConverter implements Converter {

    public static final Log LOG = LogFactory
            .getLog(MarkStyleConverter.class);

    @Override
    public final boolean canConvert(@SuppressWarnings("rawtypes") Class c) {

        // The check is for the exact class, so subclasses of StyleValue are not claimed by this
        // converter.
        return c.equals(StyleValue.class);
    }

    @Override
    public final void marshal(Object arg0, HierarchicalStreamWriter arg1,
                              MarshallingContext arg2) {

    }

    @Override
    public final Object unmarshal(HierarchicalStreamReader reader,
                                  UnmarshallingContext context) {
        StyleValue stylevalue = new StyleValue();
        double size = 0;
        int color = 0;
        double transparency = 0;

        // Children are matched case-insensitively and in any order. Unknown tags are skipped, a
        // missing tag leaves its value at 0, and a repeated tag overwrites the earlier one.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if (reader.getNodeName().equalsIgnoreCase("rotacion")) {
                size = Double.parseDouble(reader.getValue());
            }
            if ("color".equalsIgnoreCase(reader.getNodeName())) {
                // The nested result is cast to Integer, so the Color converter has to return one.
                // The stylevalue being built is passed as the parent object.
                color = (Integer) context.convertAnother(stylevalue, Color.class);
            }
            if (reader.getNodeName().equalsIgnoreCase("transparencia")) {
                // Non-numeric text makes parseDouble throw NumberFormatException, which ends the
                // whole unmarshal.
                transparency = Double.parseDouble(reader.getValue());
            }
            reader.moveUp();
        }
        stylevalue.setId("");
        stylevalue.setTransparency(transparency);
        stylevalue.value = color;
        stylevalue.size = size;
        return stylevalue;
    }
}
