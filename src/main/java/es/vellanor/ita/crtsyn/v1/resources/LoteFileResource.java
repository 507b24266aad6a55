package es.vellanor.ita.crtsyn.v1.resources;

/**
 * Fichero de un bundle de un lote (LoteFileRestService).
 */
public class LoteFileResource {

}
