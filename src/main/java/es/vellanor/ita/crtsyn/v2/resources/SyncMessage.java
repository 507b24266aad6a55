package es.vellanor.ita.crtsyn.v2.resources;

/**
 * Mensaje de una sincronización (SyncResource.messages).
 */
public class SyncMessage {

}
