/*
 * Fetches raster images for layers whose source is a WMSServiceDescriptor. getURL builds a request
 * URL from the descriptor's endpoint and settings plus the extent, size and SRS held in a
 * NavigationFilter. Subclasses turn that URL into an image of type T through readRasterImage, and
 * the result is stored on the layer.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import es.vellanor.ita.crtcyl.client.dao.AbstractDAO;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.NavigationDAO;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.WMSServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.util.EndPointSelector;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

/**
 * Abstract Class for reading an image from RASTER layers defined by
 * Navigation DAO
 */
public abstract class AbstractWMSDAO<T> extends AbstractDAO implements
		NavigationDAO<RasterLayer<T>> {

	/** WMS assigned timeout 10000 milliseconds */
	private static int TIMEOUT = 10000;

	@Override
	public void navigate(final RasterLayer<T> layer, final Filter filter) throws DAOException {
		if (layer == null)
			return;

		// The URL is built before the old image is cleared. A malformed URL therefore propagates
		// as DAOException and leaves the layer's previous image in place.
		final URL destinationURL = getURL(layer, filter);

        T rasterImg = null;
        // Clearing first means a failed read leaves the layer with null rather than a stale image.
        layer.setRasterImg(null);
        try {
			// Any exception from the read is logged and not rethrown, so callers see only the null
			// image.
			rasterImg = readRasterImage(destinationURL, TIMEOUT);
        } catch (Exception e) {
        	LOGGER.error("No se ha podido leer la imagen Raster de la capa " + layer.getId());
        }
        layer.setRasterImg(rasterImg);
	}

	/**
	 * Each layer is read on its own, so a failing layer is logged, left with a null image, and the
	 * pass goes on with the remaining layers.
	 */
	@Override
	public void navigate(final Collection<RasterLayer<T>> layers, final Filter filter) {
		if (layers == null)
			return;
		Iterator<RasterLayer<T>> iter = layers.iterator();
		while (iter.hasNext()) {
			RasterLayer<T> layer = iter.next();
			try{
				// Here the image is cleared before the URL is built, so a URL error also leaves
				// this layer with null, and the catch below swallows it like a read failure.
				layer.setRasterImg(null);
				URL destinationURL = getURL(layer, filter);
				T Image = readRasterImage(destinationURL, TIMEOUT);
	            layer.setRasterImg(Image);
	        } catch (Exception e) {
	        	LOGGER.error("No se ha podido leer la imagen Raster ", e);
	        }
		}
	}

	/**
	 * Returns null when the layer or the filter is null. Otherwise the filter must be a
	 * NavigationFilter and the source a WMSServiceDescriptor, or the casts throw.
	 */
	private URL getURL(RasterLayer layer, Filter filter)
			throws DAOException {
		if (layer == null || filter == null)
			return null;

		WMSServiceDescriptor source = (WMSServiceDescriptor) layer.getSource();

		final NavigationFilter navFilter = (NavigationFilter) filter;
		StringBuffer buffer = new StringBuffer();

		// Each fragment except styles carries its own trailing "&", so the parameters below can be
		// appended directly one after another.
		final String url = EndPointSelector.selectWeightedEndPoint(source.getEndPointList()).getURL()+ "&";
		final String version =  source.getRequest() + "&";
		final String services =  source.getWmsVersion() + "&";
		final String layerName = source.getLayerName() + "&";
		final String format =source.getFormat() + "&" ;
		final String styles = source.getStyles();
		final String quality = source.getQuality() + "&";
		final boolean isTransparent = source.isTransparent();

		final int width = navFilter.getImgWidth();
		final int height = navFilter.getImgHeight();

		final double minx = navFilter.getMinx();
		final double miny= navFilter.getMiny();
		final double maxx = navFilter.getMaxx();
		final double maxy = navFilter.getMaxy();
		final int srs = navFilter.getSrs();

		// 1. Defima la URL de la petición
		buffer.append(url);
		if (isTransparent) {
			buffer.append("TRANSPARENT=true&");
		}
		// 2. Añada los parámetros de la petición

		buffer.append("VERSION=" + services);
		// The value after VERSION= comes from getWmsVersion, and the value after REQUEST= comes
		// from getRequest.
		buffer.append("REQUEST=" + version);

		// 2.1 Añada los parámetros dependientes del servicio
		buffer.append("layers=" + layerName);
		buffer.append("srs=EPSG:"+srs+"&");
		// With srs 4326 and an extent from -5.0, 40.0 to -4.0, 41.0, this appends "srs=EPSG:4326&"
		// and "bbox=-5.0,40.0,-4.0,41.0&".
		final String bbox= "bbox="+ minx + "," + miny + ","  + maxx+ "," + maxy;
		buffer.append(bbox + "&");


		buffer.append("WIDTH=" + width + "&");
		buffer.append("HEIGHT=" + height  + "&");
		buffer.append("FORMAT=" + format);
		buffer.append("QUALITY=" + quality);
		// STYLES comes last with no trailing "&", so the URL ends with the styles value.
		buffer.append("STYLES=" + styles);
	

		LOGGER.info(buffer.toString());

		try {
			return new URL(buffer.toString());
		} catch (MalformedURLException e) {
			LOGGER.error("Error al generar la URL de la petición", e);
			// The single-layer navigate lets this exception reach its caller, while the collection
			// form catches and logs it.
			throw new DAOException("Error al generar la URL de la petición", e);
		}

	}

	/**
	 * Called with the class's 10000 ms timeout. Whatever it returns, null included, is stored on
	 * the layer, and any exception it throws is caught and logged by both navigate methods.
	 */
	public abstract T readRasterImage(URL url, int TIMEOUT2);

}
