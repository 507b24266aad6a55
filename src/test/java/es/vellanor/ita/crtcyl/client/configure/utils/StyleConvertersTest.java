/*
 * Reads an estiloMarca XML element into a MarkStyle through an XStream set up with the project's
 * colour and mark-style converters, and checks the colour, rotation, image path and transparency
 * it yields, including when the image element is empty.
 */
package es.vellanor.ita.crtcyl.client.configure.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;

/** A symbology file's point style read through the project's XStream converters. */
@RunWith(RobolectricTestRunner.class)
public class StyleConvertersTest {

    private XStream reader() {
        XStream xstream = new XStream(new DomDriver());
        // XStream refuses types it has not been told to allow, so only MarkStyle is listed; the
        // alias maps the estiloMarca element to that class.
        xstream.allowTypes(new Class[] {MarkStyle.class});
        xstream.alias("estiloMarca", MarkStyle.class);
        xstream.registerConverter(new AndroidColorConverter());
        xstream.registerConverter(new MarkStyleConverter());
        return xstream;
    }

    @Test
    public void markStyleReadsColourRotationAndImage() {
        MarkStyle<?> style = (MarkStyle<?>) reader().fromXML("<estiloMarca>"
                + "<urlImagen>symbol/well.png</urlImagen><rotacion>45</rotacion>"
                + "<color><rgb>255,0,0,128</rgb></color><transparencia>0.5</transparencia>"
                + "</estiloMarca>");
        // The rgb text lists red, green, blue and alpha, so 255,0,0,128 becomes argb(128, 255, 0,
        // 0).
        assertEquals(Color.argb(128, 255, 0, 0), style.getColor());
        assertEquals(45.0, style.getRotation(), 0);
        assertEquals("symbol/well.png", style.getImageURL());
        assertEquals(0.5, style.getTransparency(), 0);
    }

    @Test
    public void blankImageIsNoImage() {
        MarkStyle<?> style = (MarkStyle<?>) reader().fromXML(
                "<estiloMarca><urlImagen></urlImagen><color><rgb>0,0,255,255</rgb></color></estiloMarca>");
        // A urlImagen element with no text yields a null image URL.
        assertNull(style.getImageURL());
        assertEquals(Color.BLUE, style.getColor());
    }
}
