package es.vellanor.ita.frmdrd.client.ui.finisher;

import app.finisher.ImportStats;

/**
 * Finaliza una operación a partir de su resultado.
 */
public interface Finisher {

    /**
     * Trata el resultado de la operación
     * @param finishResult resultado de la operación
     */
    public void doFinish(ImportStats finishResult);
}
