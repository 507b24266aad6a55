package es.vellanor.ita.crtcyl.client.dao.impl;

import com.google.android.gms.maps.model.TileProvider;

import es.vellanor.ita.crtcyl.client.dao.source.MBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.TMSServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;

/**
 * Crea el {@link TileProvider} de una capa raster según el tipo de su origen: WMS, TMS remoto
 * (baseURI http/https) o local, MBTiles o RasterLite.
 */
public class TileProviderFactory {

    /** Tamaño de tesela en píxeles. */
    public static final int TILE_SIZE = 256;

    /** Zoom máximo del mapa, límite de las MBTiles sin rango. */
    public static final int MAX_ZOOM = 21;

    /**
     * @param layer capa raster
     * @param faded pedir las imágenes con calidad reducida
     * @return el proveedor de teselas, o null si el origen no es de teselas
     */
    public TileProvider getTileProvider(Layer layer, boolean faded) {
        SourceDescriptor source = layer.getSource();
        if (source instanceof WMSServiceDescriptor) {
            return new WMSTileProvider((WMSServiceDescriptor) source, TILE_SIZE, TILE_SIZE, faded);
        } else if (source instanceof TMSServiceDescriptor) {
            TMSServiceDescriptor tms = (TMSServiceDescriptor) source;
            String baseURI = tms.getBaseURI();
            if (baseURI != null && (baseURI.toLowerCase().startsWith("http://")
                    || baseURI.toLowerCase().startsWith("https://"))) {
                return new TMSRemoteTileProvider(tms);
            }
            return new TMSTileProvider(tms);
        } else if (source instanceof MBTilesServiceDescriptor) {
            // Las MBTiles se piden en el rango de zoom de la capa; fuera de sus niveles se recortan
            // teselas del nivel superior.
            Range range = layer.getRange();
            int minZoom = range != null ? range.getMin() : 0;
            int maxZoom = range != null ? range.getMax() : MAX_ZOOM;
            return new MBTilesTileProvider((MBTilesServiceDescriptor) source, minZoom, maxZoom,
                    TILE_SIZE, TILE_SIZE);
        } else if (source instanceof RasterLiteServiceDescriptor) {
            return new RasterTileProvider((RasterLiteServiceDescriptor) source, TILE_SIZE, TILE_SIZE, faded);
        }
        return null;
    }
}
