/*
 * Layer wrapping a raster image of any type T, with a low-resolution preload flag that starts
 * true; its reported type is always LAYER_RASTER.
 */
package es.vellanor.ita.crtcyl.core.model;

public class RasterLayer<T> extends Layer {

	private T rasterImg = null;
	private boolean preloadLowRes = true;

	@Override
	public int getLayerType() {
		return Layer.LAYER_RASTER;
	}

	public T getRasterImg() {
		return this.rasterImg;
	}

	public boolean isPreloadLowRes() {
		return preloadLowRes;
	}

	public void setPreloadLowRes(boolean preloadLowRes) {
		this.preloadLowRes = preloadLowRes;
	}

	public void setRasterImg(T rasterImg) {
		this.rasterImg = rasterImg;
	}


}
