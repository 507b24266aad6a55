package app.symbology.listener;

import app.symbology.SymbologyEntry;

/**
 * Told of the symbology picked in the symbology chooser.
 */
public interface SymbologyListener {
    void onSymbologySelected(SymbologyEntry entry);
}
