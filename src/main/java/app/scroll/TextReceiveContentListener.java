/*
 * Inserts the text of each clip item into the host TextView and reports all received content as
 * used by returning null. Payloads whose source is 2 are handed back unchanged.
 */
package app.scroll;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

/**
 * An {@link OnReceiveContentListener} that inserts the text of received clip items into a {@link TextView}.
 */
public final class TextReceiveContentListener implements OnReceiveContentListener
{

    public final ContentInfoCompat onReceiveContent(final View view, ContentInfoCompat payload)
    {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG))
        {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        if (payload.getSource() == 2)
        {
            // Content from this source is returned unhandled.
            return payload;
        }
        // Replace the selection with the first text item and append the rest on new lines.
        ContentInfoCompat arg = payload;
        ClipData clip = arg.getClip();
        int flags = arg.getFlags();
        TextView tv = (TextView) view;
        Editable editable = (Editable) tv.getText();
        Context context = tv.getContext();
        boolean didFirst = false;
        for (int i = 0; i < clip.getItemCount(); i++)
        {
            CharSequence text;
            // When flag bit 1 is set, items are turned into plain text and any spans are dropped;
            // otherwise styled text keeps its spans.
            if ((flags & 1) != 0)
            {
                text = clip.getItemAt(i).coerceToText(context);
                text = (text instanceof Spanned) ? text.toString() : text;
            }
            else
            {
                text = clip.getItemAt(i).coerceToStyledText(context);
            }
            if (text == null)
            {
                continue;
            }
            if (!didFirst)
            {
                int selStart = Selection.getSelectionStart(editable);
                int selEnd = Selection.getSelectionEnd(editable);
                // Clamping to 0 covers a text with no selection, where the getters return -1. The
                // first item replaces the selected range.
                int min = Math.max(0, Math.min(selStart, selEnd));
                int max = Math.max(0, Math.max(selStart, selEnd));
                Selection.setSelection(editable, max);
                editable.replace(min, max, text);
                didFirst = true;
            }
            else
            {
                // Each later item goes on a new line at the current selection end. For example,
                // items A and B pasted over a selected "xy" leave A, a line break, then B.
                editable.insert(Selection.getSelectionEnd(editable), "\n");
                editable.insert(Selection.getSelectionEnd(editable), text);
            }
        }
        // Null tells the caller all content was consumed, including items skipped because their
        // text was null.
        return null;
    }


}
