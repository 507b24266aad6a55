/*
 * Builds and configures the XStream instances used to read and write the application's XML
 * configuration. getRobustXStreamInstance creates a DOM-based instance that skips unknown elements
 * and accepts only a listed set of types. Each setAliases method then maps the element and field
 * names of one kind of file onto its model classes: forms, layers, security, sync, tables and
 * service descriptors. Aliases must be applied to an instance before it reads or writes. The
 * layer, sync and table sets each bind the root name "cartocyl" to a different class, so an
 * instance should receive only one of them. writeExampleFile uses this setup to write a
 * configuration out to a file.
 */
package es.vellanor.ita.crtcyl.client.configure.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.enums.EnumConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import es.vellanor.ita.crtcyl.client.dao.impl.WMSServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoSpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.WebServiceDescriptor;
import es.vellanor.ita.crtcyl.client.security.attributes.BasicUserAttResolver;
import es.vellanor.ita.crtcyl.client.security.attributes.TableUserAttResolver;
import es.vellanor.ita.crtcyl.client.security.authentication.NoOPAuthenticationProvider;
import es.vellanor.ita.crtcyl.client.security.authentication.TableAuthenticationProvider;
import es.vellanor.ita.crtcyl.client.security.credentials.BasicCredentialResolver;
import es.vellanor.ita.crtcyl.client.security.credentials.GoogleAccountCredentialResolver;
import es.vellanor.ita.crtcyl.client.security.credentials.UserPassCredentialResolver;
import es.vellanor.ita.crtcyl.core.config.WKSConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSLayerConfiguration;
import es.vellanor.ita.crtcyl.core.config.WKSTableConfiguration;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.style.ConditionalSymbology;
import es.vellanor.ita.crtcyl.security.config.SecurityConfiguration;
import es.vellanor.ita.crtcyl.sync.config.SyncClient;
import es.vellanor.ita.crtcyl.sync.config.SyncConfiguration;
import es.vellanor.ita.crtcyl.sync.config.SyncFile;
import es.vellanor.ita.crtcyl.sync.config.SyncResource;
import es.vellanor.ita.crtdrd.client.dao.source.SpatiaLiteQueryServiceDescriptor;
import es.vellanor.ita.crtdrd.service.values.KeyValuePair;
import es.vellanor.ita.frmdrd.client.ui.form.ChoicesQuery;
import es.vellanor.ita.frmdrd.client.ui.form.Field;
import es.vellanor.ita.frmdrd.client.ui.form.Form;
import es.vellanor.ita.frmdrd.client.ui.form.Tab;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class XStreamConfiguration {

    /**
     * Shared by the static methods and by the mapper inside each instance, which logs skipped
     * fields through getLogger.
     */
    private final static Log LOGGER = LogFactory
            .getLog(XStreamConfiguration.class);

    public static Log getLogger() {
        return LOGGER;

    }

    /**
     * Returns a new instance on each call, so aliases applied to one instance never leak into
     * another.
     */
    public static XStream getRobustXStreamInstance() {
        // DomDriver parses the whole document into a DOM before conversion starts.
        XStream xs = new XStream(new DomDriver()) {
            @Override
            protected MapperWrapper wrapMapper(MapperWrapper next) {
                return new MapperWrapper(next) {
                    @Override
                    public boolean shouldSerializeMember(@SuppressWarnings("rawtypes") Class definedIn, String fieldName) {
                        try {
                            // XStream asks with Object.class as the declaring class when an
                            // element matches no field of the target class. The name is then tried
                            // as a type alias or class name, and realClass throws when neither
                            // resolves.
                            if (definedIn == Object.class) {
                                return realClass(fieldName) != null;
                            }
                        } catch (CannotResolveClassException e) {
                            getLogger().error(
                                    "Error en el XML. Ignorado campo desconocido: "
                                            + fieldName);
                            // Returning false makes XStream skip the unknown element and its
                            // subtree instead of failing the whole document.
                            return false;
                        }
                        // Members that match a real field are always handled normally.
                        return true;
                    }
                };
            }
        };
        // NONE clears every permission first, and the calls below then allow only the listed
        // types. Null, primitives, arrays, String, collections, maps and classes under es.vellanor.ita
        // are accepted. Any other type in the XML is rejected, so a config class outside that
        // package needs its own allowance.
        xs.addPermission(NoTypePermission.NONE);
        xs.addPermission(NullPermission.NULL);
        xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xs.addPermission(ArrayTypePermission.ARRAYS);
        xs.allowTypes(new Class[]{String.class});
        xs.allowTypeHierarchy(Collection.class);
        xs.allowTypeHierarchy(Map.class);
        // The double asterisk matches classes in es.vellanor.ita and in all of its subpackages at
        // any depth.
        xs.allowTypesByWildcard(new String[]{"es.vellanor.ita.**"});
        return xs;

    }


    /**
     * Form aliases: aliasField exposes the field choicesFile as the element choicesByFile and the
     * field choicesQuery as choicesByQuery. The same name also aliases ChoicesQuery as a type. The
     * EnumConverter reads and writes enum constants by their name.
     */
    public static void setAliasesXMLForm(XStream xs) {
        xs.alias("form", Form.class);
        xs.alias("tab", Tab.class);
        xs.alias("field", Field.class);
        xs.alias("item", KeyValuePair.class);
        xs.aliasField("choicesByFile", Field.class, "choicesFile");
        xs.aliasField("choicesByQuery", Field.class, "choicesQuery");
        xs.alias("choicesByQuery", ChoicesQuery.class);
        xs.registerConverter(new EnumConverter());
    }

    /**
     * Layer file aliases map the Spanish element names to WKSLayerConfiguration and Layer fields.
     * Field aliases apply per declaring class, so "capas", "origenes" and similar names affect
     * only the class given. Aliases whose name equals the field name leave the element name as it
     * is.
     */
    public static void setAliasesXMLLayer(XStream xs) {
        xs.alias("cartocyl", WKSLayerConfiguration.class);
        xs.aliasField("entorno", WKSLayerConfiguration.class, "environment");
        xs.aliasField("capas", WKSLayerConfiguration.class, "layers");
        xs.aliasField("simbologias", WKSLayerConfiguration.class, "symbology");
        xs.alias("capa", Layer.class);
        xs.aliasField("origenes", Layer.class, "sources");
        xs.aliasField("id", Layer.class, "id");
        xs.aliasField("nombre", Layer.class, "name");
        xs.aliasField("descripcion", Layer.class, "descripcion");
        xs.aliasField("tipo", Layer.class, "layerType");
        xs.aliasField("unidades", Layer.class, "units");
        xs.aliasField("crs", Layer.class, "crs");
        xs.aliasField("srs", Layer.class, "srs");
        xs.aliasField("visible", Layer.class, "visible");
        xs.aliasField("transparencia", Layer.class, "transparency");
        xs.aliasField("rango", Layer.class, "range");
        xs.aliasField("orden", Layer.class, "zOrder");
        xs.aliasField("simbologia", Layer.class, "symbId");
        xs.aliasField("labels", VectorialLayer.class, "labels");
        xs.aliasField("geometrySizeRestriction", VectorialLayer.class, "geometrySizeRestriction");
        xs.alias("symbology", ConditionalSymbology.class);
        // These type aliases name the concrete classes, so when a field holds a subtype the XML
        // can give the short name instead of the full class name.
        xs.alias("RasterLayer", RasterLayer.class);
        xs.alias("VectorialLayer", VectorialLayer.class);
        xs.alias("SpatiaLiteServiceDescriptor", SpatiaLiteServiceDescriptor.class);
        xs.alias("RepoSpatiaLiteServiceDescriptor", RepoSpatiaLiteServiceDescriptor.class);
        xs.alias("SpatiaLiteQueryServiceDescriptor", SpatiaLiteQueryServiceDescriptor.class);
    }

    /**
     * Security aliases: "table" is used for the userTable field of two different classes, which
     * does not clash because field aliases are keyed by class. aliasType also applies each name to
     * subclasses of the given type.
     */
    public static void setAliasesXMLSecurity(XStream xs) {
        xs.alias("securityManager", SecurityConfiguration.class);
        xs.aliasField("table", TableAuthenticationProvider.class, "userTable");
        xs.aliasField("table", TableUserAttResolver.class, "userTable");
        xs.aliasField("authenticationProvider", SecurityConfiguration.class,
                "authProvider");
        xs.aliasType("TableAuthenticationProvider",
                TableAuthenticationProvider.class);
        xs.aliasType("NoOPAuthenticationProvider",
                NoOPAuthenticationProvider.class);
        xs.aliasType("GoogleAccountCredentialResolver",
                GoogleAccountCredentialResolver.class);
        xs.aliasType("BasicCredentialResolver", BasicCredentialResolver.class);
        xs.aliasType("UserPassCredentialResolver",
                UserPassCredentialResolver.class);
        xs.aliasType("BasicUserAttResolver", BasicUserAttResolver.class);
        xs.aliasType("TableUserAttResolver", TableUserAttResolver.class);
    }

    /**
     * Sync file aliases: the root, its client and resource lists, and each list entry's element
     * name.
     */
    public static void setAliasesXMLSync(XStream xs) {
        xs.alias("cartocyl", SyncConfiguration.class);
        xs.aliasField("syncservices", SyncConfiguration.class, "syncClients");
        xs.alias("client", SyncClient.class);
        xs.alias("file", SyncFile.class);
        xs.aliasField("syncresources", SyncConfiguration.class, "syncResources");
        xs.alias("resource", SyncResource.class);
    }

    /**
     * Table file aliases mirror the layer set: "symbology" again names ConditionalSymbology, and
     * "origenes", "id" and "nombre" are bound on Table.
     */
    public static void setAliasesXMLTable(XStream xs) {
        xs.alias("cartocyl", WKSTableConfiguration.class);
        xs.aliasField("tablas", WKSTableConfiguration.class, "tables");
        xs.aliasField("simbologias", WKSTableConfiguration.class, "symbology");
        xs.aliasField("urlAplicacion", WKSTableConfiguration.class, "urlApp");
        xs.aliasField("urlRest", WKSTableConfiguration.class, "urlRest");
        xs.alias("tabla", Table.class);
        xs.aliasField("origenes", Table.class, "sources");
        xs.aliasField("id", Table.class, "id");
        xs.aliasField("nombre", Table.class, "name");
        xs.alias("symbology", ConditionalSymbology.class);
    }

    /**
     * WMS and web service descriptor aliases, renaming each field to the element name used in the
     * XML, such as serverUrl to "url".
     */
    public static void setAliasesXStream(XStream xs) {
        xs.alias("wms", WMSServiceDescriptor.class);
        xs.aliasField("id", WMSServiceDescriptor.class, "id");
        xs.aliasField("url", WMSServiceDescriptor.class, "serverUrl");
        xs.aliasField("version", WMSServiceDescriptor.class, "wmsVersion");
        xs.aliasField("nombreCapa", WMSServiceDescriptor.class, "layerName");
        xs.aliasField("formato", WMSServiceDescriptor.class, "format");
        xs.aliasField("estilos", WMSServiceDescriptor.class, "styles");
        xs.aliasField("peticion", WMSServiceDescriptor.class, "request");
        xs.aliasField("calidadImg", WMSServiceDescriptor.class, "quality");
        xs.aliasField("transparente", WMSServiceDescriptor.class, "transparent");
        xs.aliasField("calidadImg", WMSServiceDescriptor.class, "quality");
        xs.alias("wkt", WebServiceDescriptor.class);
        xs.aliasField("id", WebServiceDescriptor.class, "id");
        xs.aliasField("listaEndpoints", WebServiceDescriptor.class, "urlEndpointList");
        xs.aliasField("endpointEfectivo", WebServiceDescriptor.class, "effectiveEndPoint");
        xs.aliasField("rutaWSDL", WebServiceDescriptor.class, "wsdlLocation");
    }

    /**
     * Only the service descriptor aliases are applied, so other classes in conf are written under
     * their full class names. The FileWriter replaces any existing file at path and uses the
     * platform's default charset.
     */
    public static void writeExampleFile(String path,
                                        WKSConfiguration conf) throws IOException {


        XStream xs = XStreamConfiguration.getRobustXStreamInstance();

        XStreamConfiguration.setAliasesXStream(xs);
        FileWriter fOut;
        fOut = new FileWriter(path);

        BufferedWriter bfOut = new BufferedWriter(fOut);

        // toXML builds the whole document as a String in memory. Closing the BufferedWriter
        // flushes it and closes the underlying FileWriter; without the close, the buffered text
        // may never reach the file.
        bfOut.write(xs.toXML(conf));
        bfOut.close();
    }
}
