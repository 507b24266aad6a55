package fonts;

import android.graphics.Typeface;

/**
 * Outcome of a downloadable font request: status 0 with the typeface on success, otherwise the
 * failure reason of FontsContractCompat.FontRequestCallback and no typeface.
 */
public final class FontResult {
    public Typeface typeface;
    public int status;
}
