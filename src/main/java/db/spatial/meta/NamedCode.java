/*
 * Pairs an integer code with its text, and shows the text when it is set.
 */
package db.spatial.meta;

public final class NamedCode {
    public int code;
    public String text;

    @Override
    public final String toString() {
        String str = this.text;
        return str != null ? str : super.toString();
    }
}
