package fonts;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

/**
 * Runnable posted to the caller's handler with a font request result; kind 0 hands the
 * retrieved typeface to the callback.
 */
public final class FontResultTask implements Runnable {
    public final Object owner;
    public final FontsContractCompat.FontRequestCallback callback;
    public final Typeface typeface;
    public final int kind;

    public FontResultTask(Object owner, FontsContractCompat.FontRequestCallback callback, Typeface typeface, int kind) {
        this.owner = owner;
        this.callback = callback;
        this.typeface = typeface;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                callback.onTypefaceRetrieved(typeface);
                break;
        }
    }
}
