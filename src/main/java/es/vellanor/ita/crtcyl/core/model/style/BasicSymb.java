/*
 * Holds two style ids, one for shapes and one for labels, and gives each its own float scale
 * range. The ids can come from the constructor or the setters; the ranges come only from
 * setImageScale and setTextScale.
 */
package es.vellanor.ita.crtcyl.core.model.style;

/**
 * Simbología básica. Tiene 1 estilo para geometrías (shape) y otro para etiquetas.
 */
public class BasicSymb extends Symbology {

    protected String shapeStyleId;	// estilo geométrico

    protected String textStyleId;		// etiqueta

    // valable en el rango de escala
    protected float shapeMaxScale;
    protected float shapeMinScale;
    protected float txtMaxScale;
    protected float txtMinScale;

    public BasicSymb(String id, String txtSymbId, String geomSymbId) {
        super(id);
        this.textStyleId = txtSymbId;
        this.shapeStyleId = geomSymbId;
    }

    public BasicSymb(){
        super();
    }

    public String getShapeStyleId() {
        return shapeStyleId;
    }

    public String getTextStyleId() {
        return textStyleId;
    }

    @Override
    public boolean isScaleInRange(double scale, Style2D style){
        // A style passes when its id equals one of the two stored ids and the scale lies inside
        // that id's inclusive range. For example, with a text range of 0 to 5000, the text style
        // passes at scale 5000. Ranges that are never set stay at 0 to 0, so only scale 0 passes.
        // A null style, or a style whose id is null, throws NullPointerException.
        return (style.getId().equals(textStyleId) && scale>=txtMinScale && scale<=txtMaxScale) ||
                (style.getId().equals(shapeStyleId) && scale>=shapeMinScale && scale<=shapeMaxScale);
    }

    /**
     * Sets the shape range with the minimum first. Both values are stored as given.
     */
    public void setImageScale(float shapeMinScale, float shapeMaxScale) {
        this.shapeMinScale = shapeMinScale;
        this.shapeMaxScale = shapeMaxScale;
    }

    public void setShapeStyleId(String shapeStyleId) {
        this.shapeStyleId = shapeStyleId;
    }

    public void setTextScale(float txtMinScale, float txtMaxScale) {
        this.txtMinScale = txtMinScale;
        this.txtMaxScale = txtMaxScale;
    }

    public void setTextStyleId(String textStyleId) {
        this.textStyleId = textStyleId;
    }
}
