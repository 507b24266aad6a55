package androidx.activity;

import androidx.core.provider.FontsContractCompat;

/**
 * Runnable posted to the caller's handler with a failed font request; kind 3 hands the failure
 * reason to the callback.
 */
public final class FontFailureTask implements Runnable {
    public final int reason;
    public final int kind;
    public final Object owner;
    public final Object callback;

    public FontFailureTask(int reason, int kind, Object owner, Object callback) {
        this.reason = reason;
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((FontsContractCompat.FontRequestCallback) callback).onTypefaceRequestFailed(reason);
                break;
        }
    }
}
