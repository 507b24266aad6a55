/*
 * Supplies tiles to a Google Maps layer by turning each tile x, y and zoom into a WMS request URL.
 * getTileUrl delegates to getURL. getURL picks one endpoint from the descriptor's list and fixes
 * the query separator on its address. It then appends key=value parameters joined by ampersands,
 * taking the bounding box from GeometryUtils.getTileBounds. The descriptor, tile size and fade
 * flag are fixed at construction and shared by every request.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import com.google.android.gms.maps.model.UrlTileProvider;

import es.vellanor.ita.crtcyl.core.model.source.EndPoint;
import es.vellanor.ita.crtcyl.util.EndPointSelector;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.GeometryUtils;
import solver.GeometryTypeNames;

public class  WMSTileProvider extends UrlTileProvider {

    private static final String PARAM_SEP="&";
    private static final String QUERY_SEP="?";
    private final WMSServiceDescriptor descriptor;
    protected final int tileWidth;
    protected final int tileHeight;
    /**
     * When true, the quality parameter is always 50, whatever the descriptor holds.
     */
    protected final boolean faded;
    protected static final Log LOGGER =
            LogFactory.getLog(WMSTileProvider.class);

    public WMSTileProvider(WMSServiceDescriptor descriptor, int tileWidth,
                            int tileHeight, boolean faded) {
        super(tileWidth, tileHeight);
        this.descriptor = descriptor;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.faded = faded;
    }

    /**
     * Mirrors a row index within the 2^zoom rows of a zoom level: at zoom 2 there are 4 rows, so
     * row 0 becomes 3 and row 3 becomes 0.
     */
    public static int gmaps2tms(int tile, int zoom) {
        return (1 << zoom) - tile - 1;
    }

    /**
     * Synchronized so concurrent tile requests build URLs one at a time. A malformed URL is logged
     * and then null is returned, so no tile is drawn for that request.
     */
    @Override
    public synchronized URL getTileUrl(int x, int y, int z){
        try {
            URL tileUrl = this.getURL(descriptor, x, y,z);
            return tileUrl;
        } catch (MalformedURLException ex) {
            LOGGER.error("Error en la URL",ex);

            return null;
        }
    }

    public URL getURL(WMSServiceDescriptor descriptor, int x, int y, int z) throws MalformedURLException{
        StringBuffer url=new StringBuffer();
        EndPoint auxEndPoint   = EndPointSelector.selectWeightedEndPoint(descriptor.getEndPointList());

        StringBuilder baseURV=new StringBuilder();
        baseURV.append(auxEndPoint.getURL());

        String invertedAxisOrient   =   descriptor.getInvertAxisOrientation();
        // If the base has no ?, one is added; if it already has a query not ending in &, an & is
        // added, so ...?map=a becomes ...?map=a& while ...?map=a& stays as is.
        if (!baseURV.toString().contains(QUERY_SEP)) {
            baseURV.append(QUERY_SEP);
        } else if (baseURV.lastIndexOf(PARAM_SEP) < baseURV.length() - 1) {
            baseURV.append(PARAM_SEP);
        }
        String requestType = descriptor.getRequest() + PARAM_SEP;
        // La versión "1.1.x" se normaliza a "1.1.1"
        String wmsVersion = descriptor.getWmsVersion().equals("1.1.x") ?"1.1.1" : descriptor.getWmsVersion();
        wmsVersion=GeometryTypeNames.appendWithSeparator(new StringBuilder(),wmsVersion, PARAM_SEP).toString();

        String layers = descriptor.getLayerName()+PARAM_SEP;
        String s_servicio = descriptor.getService() + PARAM_SEP;
        String format =descriptor.getFormat()+PARAM_SEP;


        // This groups as faded ? 50 : ("" + quality), so an unfaded provider whose descriptor has
        // no quality set sends the text null.
        String calidad = (faded) ? "50" : "" + descriptor.getQuality();
        boolean trans = descriptor.isTransparent();

        double[] tileBBox = GeometryUtils.getTileBounds(x,y,z);

        //WMS
        url.append(baseURV);

        if(trans) url.append("TRANSPARENT=true&");
        url.append("VERSION="+wmsVersion);
        url.append("SERVICE="+s_servicio);
        url.append("REQUEST="+requestType);
        url.append("layers="+layers);

        // This tests the raw descriptor version, so 1.1.x and every value other than 1.3.0 get
        // srs=.
        url.append(((descriptor.getWmsVersion().equals(WMSServiceDescriptor.WMS_1_3_0))? "crs=EPSG:" : "srs=EPSG:")+descriptor.getEPSG()+PARAM_SEP);
        StringBuilder swb=new StringBuilder();
        swb.append("bbox=");
        // Caso especial: WMS 1.3.0 con ejes invertidos
        if (descriptor.getWmsVersion().equals(WMSServiceDescriptor.WMS_1_3_0) && invertedAxisOrient.equalsIgnoreCase("Y")) {
            swb.append(tileBBox[1]);swb.append(",");
            swb.append(tileBBox[0]);swb.append(",");
            swb.append(tileBBox[3]);swb.append(",");
            swb.append(tileBBox[2]);
        }
        else{
            swb.append(tileBBox[0]);swb.append(",");
            swb.append(tileBBox[1]);swb.append(",");
            swb.append(tileBBox[2]);swb.append(",");
            swb.append(tileBBox[3]);
        }

        url.append(swb.toString()+PARAM_SEP);
        url.append("WIDTH="+tileWidth+PARAM_SEP);
        url.append("HEIGHT="+tileHeight+PARAM_SEP);
        // format already ends in &, so only its slashes are escaped: image/png& becomes
        // image%2Fpng&.
        url.append("FORMAT="+format.replace("/","%2F"));
        url.append("QUALITY=" +calidad + PARAM_SEP);
        // STYLES is always sent empty and closes the URL with no trailing &.
        url.append("STYLES=");
        LOGGER.debug(url.toString());
        return new URL(url.toString());
    }

}
