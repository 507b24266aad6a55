package fonts;

import android.graphics.Typeface;

/**
 * Outcome of a downloadable font request: status 0 with the typeface on success, otherwise the
 * failure reason of FontsContractCompat.FontRequestCallback and no typeface.
 */
public final class FontResult {
    public final Typeface typeface;
    public final int status;

    public FontResult(Typeface typeface) {
        this.typeface = typeface;
        this.status = 0;
    }

    public FontResult(int status) {
        this.typeface = null;
        this.status = status;
    }
}
