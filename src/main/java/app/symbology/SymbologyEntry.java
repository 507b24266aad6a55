package app.symbology;

import es.vellanor.ita.crtcyl.core.model.style.Symbology;

/**
 * A symbology offered by the symbology chooser: its id and the symbology itself.
 */
public final class SymbologyEntry {
    public String id;
    public Symbology symbology;
}
