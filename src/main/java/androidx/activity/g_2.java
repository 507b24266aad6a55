package androidx.activity;

import androidx.core.provider.FontsContractCompat;

/**
 * Runnable posted to the caller's handler with a failed font request; kind 3 hands the failure
 * reason to the callback.
 */
public final class g_2 implements Runnable {
    public final int value;
    public final int kind;
    public final Object owner;
    public final Object target;

    public g_2(int value, int kind, Object owner, Object target) {
        this.value = value;
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((FontsContractCompat.FontRequestCallback) target).onTypefaceRequestFailed(value);
                break;
        }
    }
}
