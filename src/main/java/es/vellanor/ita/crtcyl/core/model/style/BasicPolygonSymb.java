/*
 * Adds one more style id, for polygon holes, to the basic symbology. Neither constructor sets it,
 * so it stays null until setHoleSymbologyId is called.
 */
package es.vellanor.ita.crtcyl.core.model.style;

public class BasicPolygonSymb extends BasicSymb{


    private String holeSymbologyId;

    public BasicPolygonSymb(){
        super();
    }

    public BasicPolygonSymb(String id, String txtSymbId, String geomSymbId) {
        super(id, txtSymbId, geomSymbId);
    }

    public String getHoleSymbologyId() {
        return holeSymbologyId;
    }

    public void setHoleSymbologyId(String holeStyle) {
        this.holeSymbologyId = holeStyle;
    }
}
