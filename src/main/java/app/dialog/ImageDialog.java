/*
 * Shows a picture in a dialog with no title. A new ImageView takes the drawable of the given view,
 * is fitted centered with its bounds adjusted to keep the aspect ratio, and fills the window. A
 * click on it dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows the picture of an image field (a photo or a signature) at full size; a tap closes it.
 */
public final class ImageDialog extends Dialog {

    public final ImageView imageView;

    public ImageDialog(Activity activity, ImageView source) {
        super(activity);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.imageView = new ImageView(activity);
        this.imageView.setImageDrawable(source.getDrawable());
        this.imageView.setAdjustViewBounds(true);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(this.imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
