package es.vellanor.ita.crtcyl.core.model.style;

/**
 * Superclase para los diferentes estilos utilizados por las geometrías
 *
 */
public abstract class Style2D {
 
	/**
	 * Starts at 0 when never set; the setter accepts any value without a range check.
	 */
	protected double transparency = 0;
	private String id;
 
	public String getId() {
		return id;
	}
	public double getTransparency() {
		return transparency;
	}
	
	
	public void setId(String id){
		this.id=id;
	}
	public void setTransparency(double transparency) {
		this.transparency = transparency;
	}
	
}
