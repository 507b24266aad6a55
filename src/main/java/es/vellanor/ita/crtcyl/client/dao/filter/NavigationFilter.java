package es.vellanor.ita.crtcyl.client.dao.filter;

import es.vellanor.ita.crtcyl.client.dao.Filter;

/**
 * Filtro de navegación: la extensión visible (minx, miny, maxx, maxy) en el sistema de referencia
 * srs y, para las capas raster, el tamaño en píxeles de la imagen pedida.
 */
public class NavigationFilter extends Filter {

	private static final long serialVersionUID = -4476187457826519027L;
	private int srs;
	private double minx;
	private double miny;
	private double maxx;
	private double maxy;
	private int imgWidth;
	private int imgHeight;

	public NavigationFilter() {
		this.filterType = FLT_TYPE_NAVIGATION;
	}

	public NavigationFilter(int srs, double minx, double miny, double maxx, double maxy) {
		this();
		this.srs = srs;
		this.minx = minx;
		this.miny = miny;
		this.maxx = maxx;
		this.maxy = maxy;
	}

	public int getSrs() {
		return srs;
	}

	public double getMinx() {
		return minx;
	}

	public double getMiny() {
		return miny;
	}

	public double getMaxx() {
		return maxx;
	}

	public double getMaxy() {
		return maxy;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public void setSrs(int srs) {
		this.srs = srs;
	}

	public void setMinx(double minx) {
		this.minx = minx;
	}

	public void setMiny(double miny) {
		this.miny = miny;
	}

	public void setMaxx(double maxx) {
		this.maxx = maxx;
	}

	public void setMaxy(double maxy) {
		this.maxy = maxy;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}
}
