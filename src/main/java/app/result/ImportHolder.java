/*
 * Holds one mutable ImportState reference, which starts out null.
 */
package app.result;

public final class ImportHolder {
	public ImportState state;
}
