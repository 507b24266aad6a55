/*
 * Keeps the map's current ground extent and a browsable history of extents, and converts between
 * screen pixels and world coordinates using the map size read from MapGraphicContext.
 * setInitEnvelope or setCurrEnvelope must run first, because getCurrEnvelope returns null on an
 * empty history and the scale, move and zoom methods read it. Every extent stored is first widened
 * to the map's aspect ratio by ajustaProporciones. moveEnvelope and zoomEnvelope return new
 * envelopes without recording them; only setCurrEnvelope adds to the history.
 */
package es.vellanor.ita.crtcyl.client.map;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.core.model.Point2D;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewPortImpl implements ViewPort<Point2D>{

	
	
	/**
	 * Log
	 */
	private static final Log LOGGER = LogFactory.getLog(ViewPortImpl.class);
	
	
	/**
	 * Envelope maximo
	 */
	private Envelope initEnvelope;
	
	
	/**
	 * historico de las extensiones pedidas
	 */
	private List<Envelope> listaEnvelopes = null;
	
	/**
	 * Define en que extension estamos, es un indice sobre la
	 * listaEnvelopes, el primero es el indice 1
	 */
	private Integer indiceEnvelope = 0;
	
	
	/**
	 * Contexto grafico del mapa
	 */
	private MapGraphicContext mapContext;
	
	
	/**
	 * Projects both points to pixels in the current extent and subtracts them: with minX 0, width
	 * 100 and a 200 px map the scale is 2, so x 10 and 20 give 20 and 40 px, a shift of 20.
	 */
	@Override
	public int[] getDisplacement(Coordinate pt1, Coordinate pt2){
		int[] trans = new int[2];
		Envelope env = getCurrEnvelope();
		double escalaX = this.getMapWidth() / env.getWidth();
		double escalaY = this.getMapHeight() / env.getHeight();
		
		// Coordenadas de pantalla de ambos puntos
		int x1 = (int) ((pt1.x - env.getMinX()) * escalaX);
		// Screen y grows downward, so it is measured from maxY and a larger world y yields a
		// smaller pixel y.
		int y1 = (int) ((env.getMaxY() - pt1.y) * escalaY);
		int x2 = (int) ((pt2.x - env.getMinX()) * escalaX);
		int y2 = (int) ((env.getMaxY() - pt2.y) * escalaY);
		
		trans[0] = x2 - x1;
		trans[1] = y2 - y1;
		return trans;
	}
	
	@Override
	public double getEscalaGeometria(double width, double heigth, double anchoMapa, double altoMapa){
		double referenciaPixeles = 0.0002d;
		// Ratio of the ground diagonal to the map diagonal in pixels times 0.0002: a 1000 by 750
		// extent on an 800 by 600 map gives 1250 / 0.2 = 6250.
		double escala = Math.sqrt(Math.pow(width, 2.0) + Math.pow(heigth, 2.0))
				/ Math.sqrt(Math.pow(anchoMapa * referenciaPixeles, 2.0)
						+ Math.pow(altoMapa * referenciaPixeles, 2.0));
		return escala;
	}
	
	@Override
	public double getEscalaGeometria(Geometry geom, double width, double heigth){
		return getEscalaGeometria(geom.getEnvelopeInternal().getWidth(), geom.getEnvelopeInternal().getHeight(),
				width, heigth);
	}
	
	
	
	public ViewPortImpl(
			MapGraphicContext map) {
		listaEnvelopes = new ArrayList<Envelope>();
		this.mapContext = map;
	}


	/**
	 * ajusta aspectRatio MAP con aspectRatio ENVELOPE
	 * @param env
	 * @return envelope ajustado, o el mismo si los aspect ratio coinciden
	 */
	@Deprecated
	private Envelope ajustaAspectRatios(Envelope env) {

		double aspectRatioMapa = (this.getMapWidth() + 0.0) / this.getMapHeight();
		double aspectRatioEnv = env.getWidth() / env.getHeight();
		if (aspectRatioMapa == aspectRatioEnv) {
			return env;
		}
		Envelope newEnv = new Envelope(env);

		if (aspectRatioMapa < aspectRatioEnv) {
			newEnv.expandToInclude(env.centre().x, env.getWidth() * 0.5 / aspectRatioMapa + env.centre().y);
			newEnv.expandToInclude(env.centre().x, env.centre().y - env.getWidth() * 0.5 / aspectRatioMapa);
		}

		if (aspectRatioMapa > aspectRatioEnv) {
			newEnv.expandToInclude(env.centre().x, env.centre().y - env.getWidth() * 0.5 / aspectRatioMapa);
			newEnv.expandToInclude(env.centre().x, env.getWidth() * 0.5 / aspectRatioMapa + env.centre().y);
		}
	
		return newEnv;
	}
	
	


	/**
	 * Grows the short side of the extent, keeping its centre, until it matches the map's aspect
	 * ratio: on an 800 by 600 map a 200 by 100 extent gets incY 25 and becomes 200 by 150, while a
	 * 100 by 100 one becomes about 133.3 by 100.
	 */
	@Override
	public Envelope ajustaProporciones(Envelope env){
		double incX = 0D;
		double incY = 0D;
		
		double xenv = env.getWidth();
		double yenv = env.getHeight();
		
		//obtener el aspect ratio en función de las propiedades del mapa
		double aspectRatio = new Double(getMapWidth()) / new Double(getMapHeight());
				
		//se ajusta el tamaño de las coordenadas de partida
		//la extensión real es demasiado ancha
		if ((xenv/yenv) > aspectRatio){
			incY = ((xenv/aspectRatio) - yenv) / 2D;
		}
		else {
			//la extensión real es demasiado alta
			incX = ((yenv * aspectRatio) - xenv) / 2D;
		}

		// expandBy changes the passed envelope itself, and that same instance is returned.
		env.expandBy(incX, incY);


		return env;
		
	}

	
	@Override
	public void destroy() {
		if(mapContext != null)
			mapContext = null;
	}


	@Override
	public Envelope getCurrEnvelope() {
		// The index is 1-based, with 0 meaning an empty history.
		return (this.listaEnvelopes.size() > 0) ? this.listaEnvelopes.get(this.indiceEnvelope-1): null;
	}


	@Override
	public double getEscala() {
		return getEscalaGeometria(getCurrEnvelope().getWidth(), getCurrEnvelope().getHeight(),
				getMapWidth(), getMapHeight());
	}


	@Override
	public Envelope getInitEnvelope() {
		return initEnvelope;
	}


	@Override
	public int getMapHeight() {
		return mapContext.getMapHeight();
	}


	@Override
	public int getMapWidth() {
		return mapContext.getMapWidth();
	}


	/**
	 * The index is not bounds-checked; moving past either end makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	@Override
	public Envelope getNextEnvelope() {
		indiceEnvelope++;
		return this.listaEnvelopes.get(indiceEnvelope-1);
	}


	@Override
	public Envelope getPreEnvelope() {
		indiceEnvelope--;
		return this.listaEnvelopes.get(indiceEnvelope-1);
	}


	@Override
	public boolean isNextEnvelope() {
		// True when the current extent is the last entry in the history.
		return indiceEnvelope == this.listaEnvelopes.size();
	}


	@Override
	public boolean isPreEnvelope() {
		// True when the current extent is the first entry.
		return indiceEnvelope == 1;
	}


	/**
	 * Translates a copy of the current extent by the vector from pBase to pt; a null pBase uses
	 * the centre, so the result is centred on pt.
	 */
	@Override
	public Envelope moveEnvelope(Coordinate pBase, Coordinate pt) {
		Envelope newEnvelope = new Envelope(getCurrEnvelope());
		//Move envelope
		
		if(pBase == null)
			pBase = newEnvelope.centre();
		
		//pBase punto origen, pt punto destino, vector
		
		double x = pt.x - pBase.x;
		double y = pt.y - pBase.y;
		
		newEnvelope.translate(x, y);
		return newEnvelope;
	}


	@Override
	public void removeEnvelope(int pos) {
		LOGGER.debug("########## BORRADO ENVELOPE " + pos);
		// The index is left as is, so only entries after the current one can be removed without
		// invalidating it.
		listaEnvelopes.remove(pos);		
	}


	/**
	 * With history [A, B, C] and index 1, a new D removes C and then B, appends D and sets the
	 * index to 2; an extent equal to the current one is ignored.
	 */
	@Override
	public void setCurrEnvelope(Envelope env) {
		
		Envelope env2 = ajustaProporciones(env);
		
		//Si ya es la extension actual no se anade
		if (this.listaEnvelopes.size()> 0){
			if (this.listaEnvelopes.get(this.indiceEnvelope-1).equals(env2))
				return;
		}
		
		
		if (this.indiceEnvelope != this.listaEnvelopes.size()){ //Borrado de los mas altos
			// Removal runs from the end down, so earlier positions do not shift while the loop
			// runs.
			for(int i = this.listaEnvelopes.size()-1;i>= this.indiceEnvelope;i--){
				this.removeEnvelope(i);
			}
		
		}
		this.indiceEnvelope++;
		
		this.listaEnvelopes.add(env2);
	}


	@Override
	public void setInitEnvelope(Envelope env) {
		this.initEnvelope = ajustaProporciones(env);
		//Añadimos el incial
		setCurrEnvelope(this.initEnvelope);
	}


	/**
	 * Converts the screen point to world coordinates, recentres the current extent on it and grows
	 * each side by factor times its size.
	 */
	@Override
	public Envelope zoomEnvelope(Point2D pPant, double factor) {
		
		
		double x = (pPant.getX() * (getCurrEnvelope().getWidth() / getMapWidth())) 
					+ getCurrEnvelope().getMinX();
		
		double y = getCurrEnvelope().getMaxY() -   
				pPant.getY() * (getCurrEnvelope().getHeight() / getMapHeight());
		
		Coordinate centerCoord = new Coordinate(x, y);
		
		Envelope newEnvelope = moveEnvelope(null, centerCoord);
		// Width becomes w·(1 + 2·factor): factor 0.5 doubles it and -0.25 halves it.
		newEnvelope.expandBy(
			newEnvelope.getWidth()*factor, 
			newEnvelope.getHeight()*factor);
	
		return newEnvelope;
	}
}
