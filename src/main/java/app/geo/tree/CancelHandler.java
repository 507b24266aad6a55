package app.geo.tree;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that remembers whether it may be cancelled, so a click outside its content (ClickListener
 * mode 0) cancels it only when cancelable.
 */
public class CancelHandler extends Dialog {
    public boolean cancelable = true;

    public CancelHandler(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        this.cancelable = flag;
    }
}
