package es.vellanor.ita.crtcyl.core.model.style;

/**
 * Definición de la simbología completa de una geometría
 *
 */
public abstract class Symbology {

    protected String id;
    protected String name;

    /**
     * The no-arg constructor leaves id null until setId runs; name stays null unless set.
     */
    public Symbology(String id) {
        super();
        this.id = id;
    }

    public Symbology(){
        super();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * True si en la escala actual se debe representar algún estilo de la simbología
     */
    public abstract boolean isScaleInRange(double scale, Style2D style);

    public void setId(String id) {
        this.id = id;

    }

    public void setName(String name) {
        this.name = name;
    }




}
