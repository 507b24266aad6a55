/*
 * Splits one line off the front of an okio Buffer, and provides the lowercase hexadecimal digits
 * as a shared byte table.
 */
package app.util;

import java.io.EOFException;

import kotlin.text.Charsets;

import okio.Buffer;

public abstract class Utf8Util {
    
    public static final byte[] HEX_DIGITS;
    
    /**
     * newline is the index of the "\n" byte, which the caller must already have found. The line
     * text is read and removed from the buffer together with its terminator.
     */
    public static final String readUtf8Line(Buffer buffer, long newline) throws EOFException {
        com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(buffer, "<this>");
        String utf8;
        // A line ending in "\r\n" drops both bytes, otherwise only the "\n"
        if (newline > 0L && buffer.getByte(newline - 1L) == (byte)13) {
            // For "ab\r\n", newline is 3 and byte 2 is 13, so two bytes are read as "ab" and
            // skip(2) removes "\r\n".
            utf8 = buffer.readString(newline - 1L, Charsets.UTF_8);
            buffer.skip(2L);
            return utf8;
        }
        // At newline 0 the carriage-return check is skipped, an empty string is read and only the
        // "\n" is dropped.
        utf8 = buffer.readString(newline, Charsets.UTF_8);
        buffer.skip(1L);
        return utf8;
    }
    
    static {
        byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        HEX_DIGITS = bytes;
    }
}
