/*
 * Runnable that opens the soft keyboard for an EditText. The constructor always sets mForceLegacy
 * to false, so run goes straight to the InputMethodManager path, which looks up the input method
 * service for the view's context and asks it to show input implicitly. With the flag true, run
 * first tries a WindowInsetsControllerCompat, found through the hosting Activity's window below
 * API 30 or from the view on 30 and above. It falls back to the service only when no controller is
 * found.
 */
package app.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class ShowSoftInputRunnable implements Runnable {
    public final View mView;
    public final boolean mForceLegacy;

    public ShowSoftInputRunnable(EditText editText) {
        mView = editText;
        mForceLegacy = false;
    }

    @Override
    public final void run() {
        final View view = mView;
        final boolean forceLegacy = mForceLegacy;
        Object service = null;
        if (forceLegacy) {
            WindowInsetsControllerCompat controller;
            if (Build.VERSION.SDK_INT < 30) {
                // Walk the context chain up to the hosting activity to get its window
                Context context = view.getContext();
                // Unwraps ContextWrappers until an Activity is reached; a context that is not a
                // wrapper, or an Activity without a window, leaves controller null.
                while (true) {
                    if (context instanceof ContextWrapper) {
                        if (!(context instanceof Activity)) {
                            context = ((ContextWrapper) context).getBaseContext();
                            continue;
                        }
                        Window window = ((Activity) context).getWindow();
                        if (window != null) {
                            controller = new WindowInsetsControllerCompat(window, view);
                            break;
                        }
                    }
                    controller = null;
                    break;
                }
            } else {
                controller = ViewCompat.getWindowInsetsController(view);
            }
            // Showing through the controller returns early and skips the service path.
            if (controller != null) {
                controller.show(WindowInsetsCompat.Type.ime());
                return;
            }
        }
        Context context = view.getContext();
        int sdk = Build.VERSION.SDK_INT;
        // Below API 23 the service is resolved by name and then fetched from the context; a null
        // name leaves the service null.
        if (sdk >= 23) {
            service = ContextCompat.getSystemService(context, InputMethodManager.class);
        } else {
            String name;
            if (sdk >= 23) {
                name = ContextCompat.getSystemServiceName(context, InputMethodManager.class);
            } else {
                name = ContextCompat.getSystemServiceName(context, InputMethodManager.class);
            }
            if (name != null) {
                service = context.getSystemService(name);
            }
        }
        InputMethodManager imm = (InputMethodManager) service;
        // SHOW_IMPLICIT requests the keyboard without forcing it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
