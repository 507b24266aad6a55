/*
 * Writes a layers XML and a symbology XML into the config folder under a temporary root, then
 * reads them with ConfigurationReaderLayerImpl. The first test follows the parsed layer to its
 * SpatiaLite source and then, through its symbology id, to the polygon, text and photo styles. The
 * second test truncates the layers XML and expects a ConfigurationException that carries a cause.
 * setUp points AppConstants at the temporary folder before writeConfig builds any path.
 */
package es.vellanor.ita.crtcyl.client.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.listeners.AppConstants;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.map.style.BasicStroke;
import es.vellanor.ita.crtcyl.client.map.style.Font;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.client.map.style.TextStyle;
import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.core.config.SymbologyConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSLayerConfiguration;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.style.BasicPolygonSymb;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import map.style.StyleValue;

/** A project's layers and symbology files, in the config folder, read by the project's readers. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationReaderLayerImplTest {

    /**
     * A new folder is created for each test and removed after it.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    /**
     * A single polygon layer (vectorialType 30, SRS 25830, range 5–21). The &gt; in its definition
     * query is read back as a plain ">".
     */
    private static final String LAYERS = "<cartocyl><id>demo</id><capas><entry><string>parcelas</string>"
            + "<VectorialLayer><id>parcelas</id><nombre>Parcelas</nombre><tipo>1</tipo><srs>25830</srs>"
            + "<visible>true</visible><orden>10</orden><vectorialType>30</vectorialType>"
            + "<simbologia>parcelaSymb</simbologia><rango><min>5</min><max>21</max></rango>"
            + "<definitionQuery>superficie &gt; 0</definitionQuery>"
            + "<origenes><SpatiaLiteServiceDescriptor><id>parcelas</id><dbURL>parcelas.sqlite</dbURL>"
            + "<dataTable>parcelas</dataTable><indexTable>idx_parcelas_geometry</indexTable>"
            + "</SpatiaLiteServiceDescriptor></origenes></VectorialLayer></entry></capas></cartocyl>";

    /**
     * Colours are given as r,g,b,a. The symbology parcelaSymb refers to the parcelaStyle and
     * etiqueta styles by id, and fotoStyle is not referenced by any symbology.
     */
    private static final String SYMBOLOGIES = "<symbologyConf><estilos>"
            + "<entry><string>parcelaStyle</string><estiloPoligono><id>parcelaStyle</id>"
            + "<colorRelleno><rgb>0,255,0,128</rgb></colorRelleno><colorLinea><rgb>255,0,0,255</rgb></colorLinea>"
            + "<trazo><anchura>2</anchura></trazo></estiloPoligono></entry>"
            + "<entry><string>etiqueta</string><estiloTexto><id>etiqueta</id><colorTexto><rgb>0,0,0,255</rgb></colorTexto>"
            + "<fuente><nombre>Sans</nombre><tamano>14</tamano><negrita>true</negrita></fuente></estiloTexto></entry>"
            + "<entry><string>fotoStyle</string><estiloFoto><color><rgb>0,0,255,255</rgb></color></estiloFoto></entry>"
            + "</estilos><simbologias><entry><string>parcelaSymb</string><poligono><id>parcelaSymb</id>"
            + "<idEstiloPoligono>parcelaStyle</idEstiloPoligono><texto>etiqueta</texto></poligono></entry>"
            + "</simbologias></symbologyConf>";

    @Before
    public void setUp() {
        // Every config path written in a test resolves under this root.
        AppConstants.setRootPath(storage.getRoot().getAbsolutePath());
    }

    private String writeConfig(String name, String content) throws IOException {
        File file = new File(FileUtils2.buildFilePath(name, "config"));
        // The config folder does not exist in a fresh temporary folder.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file.getPath();
    }

    @Test
    public void readsLayersAndSymbologiesOfTheProject() throws Exception {
        ConfigurationReaderLayerImpl reader = new ConfigurationReaderLayerImpl();
        // readConfiguration returns a general type, hence the cast to the WKS form.
        WKSLayerConfiguration layers = (WKSLayerConfiguration) reader.readConfiguration(
                writeConfig(AppConstants.layersFile, LAYERS));
        SymbologyConfiguration symbologies = reader.readSymbologyConfiguration(
                writeConfig(AppConstants.symbologiesFile, SYMBOLOGIES));

        VectorialLayer layer = (VectorialLayer) layers.retrieveLayer("parcelas");
        assertEquals("Parcelas", layer.getName());
        assertEquals(25830, layer.getSrs());
        assertEquals(30, layer.getVectorialType());
        assertEquals(21, layer.getRange().getMax());
        assertEquals("superficie > 0", layer.getDefinitionQuery());
        SpatiaLiteServiceDescriptor source = (SpatiaLiteServiceDescriptor) layer.getSource();
        assertEquals("parcelas.sqlite", source.getDbURL());
        assertEquals("idx_parcelas_geometry", source.getIndexTable());

        // Layer → symbology id → symbology → style ids → styles: the same chain a renderer has to
        // follow.
        BasicPolygonSymb symbology = (BasicPolygonSymb) symbologies.getSymbologies().get(layer.getSymbId());
        PolygonStyle<?, ?, ?> fill = (PolygonStyle<?, ?, ?>) symbologies.getStyles().get(symbology.getShapeStyleId());
        // "0,255,0,128" puts alpha last, so it becomes argb(128, 0, 255, 0).
        assertEquals(Color.argb(128, 0, 255, 0), fill.getFillColor());
        // "255,0,0,255" is opaque red.
        assertEquals(Color.RED, fill.getColor());
        assertEquals(2f, ((BasicStroke) fill.getStroke()).getLineWidth(), 0);
        TextStyle<?, ?> label = (TextStyle<?, ?>) symbologies.getStyles().get(symbology.getTextStyleId());
        assertEquals(14f, ((Font) label.getFont()).getSize(), 0);
        // The photo style's colour "0,0,255,255" is stored as a StyleValue holding opaque blue.
        assertEquals(Color.BLUE, ((StyleValue) symbologies.getStyles().get("fotoStyle")).value);
    }

    @Test
    public void malformedLayersFileIsAConfigurationError() throws Exception {
        // Cutting the string at its midpoint leaves the XML unclosed.
        String path = writeConfig(AppConstants.layersFile, LAYERS.substring(0, LAYERS.length() / 2));
        try {
            new ConfigurationReaderLayerImpl().readConfiguration(path);
            // Reached only if reading succeeds, which would fail the test.
            fail();
        } catch (ConfigurationException expected) {
            // The parse error has to be kept as the cause of the configuration error.
            assertTrue(expected.getCause() != null);
        }
    }
}
