package callbacks;

import android.os.Handler;
import android.os.Message;

import app.map.ui.LayerMenuHelper;

/**
 * Callback of the main-thread Handler of a mode-6 LayerMenuHelper. Nothing posts a message to
 * that handler, so no message is handled here.
 */
public final class MainThreadCallback implements Handler.Callback {
    public final LayerMenuHelper owner;

    public MainThreadCallback(LayerMenuHelper owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
