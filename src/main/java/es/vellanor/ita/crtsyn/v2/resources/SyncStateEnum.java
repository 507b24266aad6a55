/*
 * Names three states; SyncStateEnum.valueOf throws IllegalArgumentException for any other text.
 */
package es.vellanor.ita.crtsyn.v2.resources;

public enum SyncStateEnum {
    INIT,
    FINISHED,
    ERROR
}
