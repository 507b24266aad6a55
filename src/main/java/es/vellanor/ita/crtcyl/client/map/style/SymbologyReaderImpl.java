/*
 * Parses symbology XML into a SymbologyConfiguration with XStream. readSymbologies reads the whole
 * file into one string and passes it to readSymbologiesXML. That method registers element and
 * field aliases, then converters, on an XStream instance, and only then calls fromXML. The aliases
 * must be in place before parsing, or the element names used in the file would not map to the
 * model classes.
 */
package es.vellanor.ita.crtcyl.client.map.style;

import com.thoughtworks.xstream.XStream;

import es.vellanor.ita.crtcyl.client.configure.utils.AndroidColorConverter;
import es.vellanor.ita.crtcyl.client.configure.utils.BasicStrokeConverter;
import es.vellanor.ita.crtcyl.client.configure.utils.LineStyleConverter;
import es.vellanor.ita.crtcyl.client.configure.utils.MarkStyleConverter;
import es.vellanor.ita.crtcyl.client.configure.utils.PolygonStyleConverter;
import es.vellanor.ita.crtcyl.client.configure.utils.TextStyleConverter;
import es.vellanor.ita.crtcyl.client.configure.utils.XStreamConfiguration;
import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;
import es.vellanor.ita.crtcyl.core.model.style.BasicPolygonSymb;
import es.vellanor.ita.crtcyl.core.model.style.BasicSymb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.converter.SymbolStyleConverter;
import map.style.StyleValue;

public class SymbologyReaderImpl implements SymbologyReader {

	private static final Log LOGGER = LogFactory
			.getLog(SymbologyReaderImpl.class);

	/**
	 * Lines are appended without separators, so the XML reaches the parser as a single line. On an
	 * IOException the error is logged and whatever was read so far is returned, an empty string
	 * when the file could not be opened.
	 */
	private String readFile(String filePath) {
		StringBuffer XML = new StringBuffer();

		try {
			FileReader f = new FileReader(filePath);
			BufferedReader b = new BufferedReader(f);
			while (true) {
				String s = b.readLine();
				if (s == null)
					break;
				XML.append(s);
			}
			b.close();
		} catch (IOException e) {
			LOGGER.error(
					"No se ha podido leer el fichero de simbologías", e);
		}
		return XML.toString();
	}

	private void setAliasesXStream(XStream xstream) {
		// The root element symbologyConf maps to SymbologyConfiguration, whose styles and
		// symbologies fields are read from estilos and simbologias.
		xstream.alias("symbologyConf", SymbologyConfiguration.class);
		xstream.aliasField("estilos", SymbologyConfiguration.class, "styles");
		xstream.aliasField("simbologias", SymbologyConfiguration.class,
				"symbologies");

		// basica, linea, punto and foto all map to BasicSymb. Field aliases are kept per class,
		// not per element name, so every id, texto, style-id and scale alias listed for BasicSymb
		// is accepted inside any of these four elements.
		xstream.alias("basica", BasicSymb.class);
		xstream.aliasField("id", BasicSymb.class, "id");
		xstream.aliasField("texto", BasicSymb.class, "textStyleId");
		xstream.aliasField("idEstiloShape", BasicSymb.class, "shapeStyleId");
		xstream.aliasField("minEscalaTxt", BasicSymb.class, "txtMinScale");
		xstream.aliasField("maxEscalaTxt", BasicSymb.class, "txtMaxScale");
		xstream.aliasField("minEscala", BasicSymb.class, "shapeMinScale");
		xstream.aliasField("maxEscala", BasicSymb.class, "shapeMaxScale");

		// poligono maps to BasicPolygonSymb, with its own names for the style id and scale range,
		// and simbologiaHuecos for holeSymbologyId.
		xstream.alias("poligono", BasicPolygonSymb.class);
		xstream.aliasField("id", BasicPolygonSymb.class, "id");
		xstream.aliasField("texto", BasicPolygonSymb.class, "textStyleId");
		xstream.aliasField("idEstiloPoligono", BasicPolygonSymb.class,
				"shapeStyleId");
		xstream.aliasField("minEscalaPoligono", BasicPolygonSymb.class,
				"shapeMinScale");
		xstream.aliasField("maxEscalaPoligono", BasicPolygonSymb.class,
				"shapeMaxScale");
		xstream.aliasField("simbologiaHuecos", BasicPolygonSymb.class,
				"holeSymbologyId");

		xstream.alias("linea", BasicSymb.class);
		xstream.aliasField("id", BasicSymb.class, "id");
		xstream.aliasField("texto", BasicSymb.class, "textStyleId");
		xstream.aliasField("idEstiloLinea", BasicSymb.class, "shapeStyleId");
		xstream.aliasField("minEscalaLinea", BasicSymb.class, "shapeMinScale");
		xstream.aliasField("maxEscalaLinea", BasicSymb.class, "shapeMaxScale");

		xstream.alias("punto", BasicSymb.class);
		xstream.aliasField("id", BasicSymb.class, "id");
		xstream.aliasField("texto", BasicSymb.class, "textStyleId");
		xstream.aliasField("idEstiloPunto", BasicSymb.class, "shapeStyleId");
		xstream.aliasField("minEscalaPunto", BasicSymb.class, "shapeMinScale");
		xstream.aliasField("maxEscalaPunto", BasicSymb.class, "shapeMaxScale");

		xstream.alias("foto", BasicSymb.class);
		xstream.aliasField("id", BasicSymb.class, "id");
		xstream.aliasField("texto", BasicSymb.class, "textStyleId");
		xstream.aliasField("idEstiloFoto", BasicSymb.class, "shapeStyleId");
		xstream.aliasField("minEscalaFoto", BasicSymb.class, "shapeMinScale");
		xstream.aliasField("maxEscalaFoto", BasicSymb.class, "shapeMaxScale");

		// Style elements map to this package's style classes, except estiloFoto, which maps to
		// StyleValue.
		xstream.alias("estiloPoligono", PolygonStyle.class);
		xstream.alias("estiloLinea", LineStyle.class);
		xstream.alias("estiloMarca", MarkStyle.class);
		xstream.alias("estiloFoto", StyleValue.class);
		// StyleValue lies outside es.vellanor.ita, so the robust instance needs it allowed.
		xstream.allowTypes(new Class[]{StyleValue.class});
		xstream.alias("estiloTexto", TextStyle.class);

		// basicStroke and fuente map to BasicStroke and Font, and the font's name, size, bold and
		// italic fields are read from nombre, tamano, negrita and cursiva.
		xstream.alias("basicStroke", BasicStroke.class);
		xstream.alias("fuente", Font.class);
		xstream.aliasField("nombre", Font.class, "name");
		xstream.aliasField("tamano", Font.class, "size");
		xstream.aliasField("negrita", Font.class, "bold");
		xstream.aliasField("cursiva", Font.class, "italic");
	}

	/**
	 * Registered on the same instance as the aliases before fromXML runs, so parsing can use them
	 * for the types they accept.
	 */
	private void setConvertersXStream(XStream reader) {
		reader.registerConverter(new AndroidColorConverter());
		reader.registerConverter(new BasicStrokeConverter());
		reader.registerConverter(new MarkStyleConverter());
		reader.registerConverter(new SymbolStyleConverter());

		reader.registerConverter(new LineStyleConverter());
		reader.registerConverter(new PolygonStyleConverter());
		reader.registerConverter(new TextStyleConverter());

	}

	public SymbologyConfiguration readSymbologies(String filePath) {

		return readSymbologiesXML(readFile(filePath));
	}

	/**
	 * Configures the instance from getRobustXStreamInstance on every call, then casts the parsed
	 * root. A root element other than symbologyConf makes the cast throw ClassCastException, and
	 * any parse exception reaches the caller.
	 */
	public SymbologyConfiguration readSymbologiesXML(String XML) {
		SymbologyConfiguration symb = null;
		XStream xstream = XStreamConfiguration.getRobustXStreamInstance();

		setAliasesXStream(xstream);
		setConvertersXStream(xstream);

		try {
			symb = (SymbologyConfiguration) xstream.fromXML(XML);
		} catch (Exception e) {

			throw e;
		}

		return symb;
	}

}
