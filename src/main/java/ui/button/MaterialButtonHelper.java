/*
 * Builds and maintains the background drawable of a MaterialButton. updateBackground creates three
 * drawables: a main shape layer with fill tint and stroke, a surface layer beneath it that carries
 * only a stroke, and a ripple mask. It wraps them with the current insets and installs the result
 * on the button. getShapeDrawable and getOuterLayer then read those layers back by position from
 * layerDrawable. updateShape, updateInsets and updateStrokeColors change fields that
 * updateBackground reads, then either edit the existing layers or rebuild the whole background,
 * restoring padding around a rebuild.
 */
package ui.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.google.android.material.button.MaterialButton;

import es.vellanor.ita.crtdrd.R;

import java.util.WeakHashMap;

import ripple.RippleUtils;
import ripple.ShapeDrawableState;
import ripple.ShapeStateDrawable;
import shape.MaterialShapeDrawable;
import shape.MaterialShapeState;
import shape.RippleShape;
import shape.ShapeAppearanceModel;
import tint.TintUtils;
import db.spatial.meta.OctantUtil;
import viewcompat.ViewPaddingUtils;
import viewcompat.ViewTagStore;

public final class MaterialButtonHelper {
    /**
     * True on API level 22 and below; there, updateShape rebuilds the background instead of
     * reshaping the layers in place.
     */
    public static final boolean LEGACY_INSET;
    public static final boolean USE_RIPPLE;
    /**
     * Once true, inset changes no longer rebuild the background, and updateShape edits the
     * existing layers instead.
     */
    public boolean backgroundOverwritten = false;
    public ColorStateList backgroundTint;
    public final MaterialButton button;
    public int cornerRadius;
    public boolean cornerRadiusSet = false;
    public boolean fillEnabled = true;
    public boolean iconLayoutChanged;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    /**
     * Root of the installed background. The index lookups in getShapeDrawable and getOuterLayer
     * rely on the layer order that updateBackground gives it.
     */
    public LayerDrawable layerDrawable;
    public ColorStateList rippleColor;
    public Drawable rippleMask;
    public ShapeAppearanceModel shapeModel;
    public ColorStateList strokeColor;
    public int strokeAlpha;
    public int strokeWidth;
    public PorterDuff.Mode tintMode;
    public boolean useSurfaceColor = false;

    static {
        boolean z = true;
        USE_RIPPLE = true;
        if (Build.VERSION.SDK_INT > 22) {
            z = false;
        }
        LEGACY_INSET = z;
    }

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeModel = shapeAppearanceModel;
    }

    // false gives the main shape layer, true the surface layer beneath it
    public final MaterialShapeDrawable getShapeDrawable(boolean z) {
        LayerDrawable layerDrawable2 = this.layerDrawable;
        if (layerDrawable2 == null || layerDrawable2.getNumberOfLayers() <= 0) {
            return null;
        }
        LayerDrawable layerDrawable3 = this.layerDrawable;
        if (USE_RIPPLE) {
            // In the ripple layout, layer 0 is the inset wrapper, so the shape layers sit one
            // level deeper inside it.
            layerDrawable3 = (LayerDrawable) ((InsetDrawable) this.layerDrawable.getDrawable(0)).getDrawable();
        }
        return (MaterialShapeDrawable) layerDrawable3.getDrawable(z ? 0 : 1);
    }

    public final RippleShape getOuterLayer() {
        // Needs at least two layers. With three layers the ripple mask is layer 2; with two, the
        // ripple drawable's content and mask, the mask is layer 1.
        if (this.layerDrawable == null || this.layerDrawable.getNumberOfLayers() <= 1) {
            return null;
        }
        if (this.layerDrawable.getNumberOfLayers() > 2) {
            return (RippleShape) this.layerDrawable.getDrawable(2);
        }
        return (RippleShape) this.layerDrawable.getDrawable(1);
    }

    public final void updateShape(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeModel = shapeAppearanceModel;
        // The in-place update applies on newer platforms or when the background has been
        // overwritten. Each layer is checked for null because no background may have been built
        // yet.
        if (!LEGACY_INSET || this.backgroundOverwritten) {
            if (getShapeDrawable(false) != null) {
                getShapeDrawable(false).setShapeAppearanceModel(shapeAppearanceModel);
            }
            if (getShapeDrawable(true) != null) {
                getShapeDrawable(true).setShapeAppearanceModel(shapeAppearanceModel);
            }
            if (getOuterLayer() != null) {
                getOuterLayer().setShapeAppearanceModel(shapeAppearanceModel);
                return;
            }
            return;
        }
        // Rebuilding replaces the background, which can change the view's padding, so the padding
        // is read first and put back afterwards.
        MaterialButton materialButton = this.button;
        WeakHashMap weakHashMap = ViewTagStore.tags;
        int paddingStart = ViewPaddingUtils.getPaddingStart(materialButton);
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = ViewPaddingUtils.getPaddingEnd(materialButton);
        int paddingBottom = materialButton.getPaddingBottom();
        updateBackground();
        ViewPaddingUtils.setPaddingRelative(materialButton, paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    public final void updateInsets(int i, int i2) {
        MaterialButton materialButton = this.button;
        WeakHashMap weakHashMap = ViewTagStore.tags;
        int paddingStart = ViewPaddingUtils.getPaddingStart(materialButton);
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = ViewPaddingUtils.getPaddingEnd(materialButton);
        int paddingBottom = materialButton.getPaddingBottom();
        // Padding moves by the inset change so the content keeps its place: a top padding of 10
        // with an old inset of 6 and a new inset of 4 becomes 10 + 4 - 6 = 8.
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        // The new insets are stored before the rebuild because updateBackground reads them for the
        // InsetDrawable.
        this.insetBottom = i2;
        this.insetTop = i;
        if (!this.backgroundOverwritten) {
            updateBackground();
        }
        ViewPaddingUtils.setPaddingRelative(materialButton, paddingStart, (paddingTop + i) - oldInsetTop, paddingEnd, (paddingBottom + i2) - oldInsetBottom);
    }

    public final void updateStrokeColors() {
        MaterialShapeDrawable shapeDrawable = getShapeDrawable(false);
        MaterialShapeDrawable shapeDrawable2 = getShapeDrawable(true);
        // Nothing happens until a background exists. The surface layer copies the main stroke
        // width but uses the surface color, or transparent (0).
        if (shapeDrawable != null) {
            float f = (float) this.strokeWidth;
            ColorStateList colorStateList = this.strokeColor;
            shapeDrawable.drawableState.strokeWidth = f;
            shapeDrawable.invalidateSelf();
            MaterialShapeState materialShapeState = shapeDrawable.drawableState;
            // The state refresh runs only when the color list reference changes.
            if (materialShapeState.strokeColor != colorStateList) {
                materialShapeState.strokeColor = colorStateList;
                shapeDrawable.onStateChange(shapeDrawable.getState());
            }
            if (shapeDrawable2 != null) {
                float f2 = (float) this.strokeWidth;
                int resolveColor = this.useSurfaceColor ? OctantUtil.resolveColor(this.button, R.attr.colorSurface) : 0;
                shapeDrawable2.drawableState.strokeWidth = f2;
                shapeDrawable2.invalidateSelf();
                ColorStateList valueOf = ColorStateList.valueOf(resolveColor);
                MaterialShapeState materialShapeState2 = shapeDrawable2.drawableState;
                if (materialShapeState2.strokeColor != valueOf) {
                    materialShapeState2.strokeColor = valueOf;
                    shapeDrawable2.onStateChange(shapeDrawable2.getState());
                }
            }
        }
    }

    public final void updateBackground() {
        // Main layer: fill tint, optional tint mode and stroke, all taken from the helper's
        // fields.
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(this.shapeModel);
        materialShapeDrawable.initializeElevationOverlay(this.button.getContext());
        TintUtils.setTintList(materialShapeDrawable, this.backgroundTint);
        PorterDuff.Mode mode = this.tintMode;
        if (mode != null) {
            TintUtils.setTintMode(materialShapeDrawable, mode);
        }
        float f = (float) this.strokeWidth;
        ColorStateList colorStateList = this.strokeColor;
        materialShapeDrawable.drawableState.strokeWidth = f;
        materialShapeDrawable.invalidateSelf();
        MaterialShapeState materialShapeState = materialShapeDrawable.drawableState;
        if (materialShapeState.strokeColor != colorStateList) {
            materialShapeState.strokeColor = colorStateList;
            materialShapeDrawable.onStateChange(materialShapeDrawable.getState());
        }
        MaterialShapeDrawable materialShapeDrawable2 = new MaterialShapeDrawable(this.shapeModel);
        // The surface layer has a transparent fill. Its stroke is colorSurface resolved for the
        // button when useSurfaceColor is set, and transparent otherwise.
        materialShapeDrawable2.setTint(0);
        float f2 = (float) this.strokeWidth;
        int resolveColor = this.useSurfaceColor ? OctantUtil.resolveColor(this.button, R.attr.colorSurface) : 0;
        materialShapeDrawable2.drawableState.strokeWidth = f2;
        materialShapeDrawable2.invalidateSelf();
        ColorStateList valueOf = ColorStateList.valueOf(resolveColor);
        MaterialShapeState materialShapeState2 = materialShapeDrawable2.drawableState;
        if (materialShapeState2.strokeColor != valueOf) {
            materialShapeState2.strokeColor = valueOf;
            materialShapeDrawable2.onStateChange(materialShapeDrawable2.getState());
        }
        Drawable drawable;
        if (USE_RIPPLE) {
            MaterialShapeDrawable materialShapeDrawable3 = new MaterialShapeDrawable(this.shapeModel);
            this.rippleMask = materialShapeDrawable3;
            // -1 is opaque white; the mask gives the ripple its shape.
            TintUtils.setTint(materialShapeDrawable3, -1);
            ColorStateList sanitizeColors = RippleUtils.sanitizeColors(this.rippleColor);
            // The surface layer goes first so that the main layer draws over it;
            // getShapeDrawable's indices depend on this order.
            LayerDrawable layerDrawable2 = new LayerDrawable(new Drawable[]{materialShapeDrawable2, materialShapeDrawable});
            int i = this.insetLeft;
            int i2 = this.insetTop;
            int i3 = this.insetRight;
            int i4 = this.insetBottom;
            // The insets shrink the drawn shapes inside the view bounds, and the ripple wraps this
            // inset content.
            InsetDrawable insetDrawable = new InsetDrawable(layerDrawable2, i, i2, i3, i4);
            RippleDrawable rippleDrawable = new RippleDrawable(sanitizeColors, insetDrawable, this.rippleMask);
            drawable = rippleDrawable;
            this.layerDrawable = rippleDrawable;
        } else {
            ShapeAppearanceModel shapeAppearanceModel = this.shapeModel;
            MaterialShapeDrawable materialShapeDrawable4 = new MaterialShapeDrawable(shapeAppearanceModel);
            ShapeDrawableState shapeDrawableState = new ShapeDrawableState(materialShapeDrawable4);
            this.rippleMask = new ShapeStateDrawable(shapeDrawableState);
            TintUtils.setTintList(this.rippleMask, RippleUtils.sanitizeColors(this.rippleColor));
            // Here the tinted mask becomes a third layer, drawn on top of the two shapes.
            LayerDrawable layerDrawable3 = new LayerDrawable(new Drawable[]{materialShapeDrawable2, materialShapeDrawable, this.rippleMask});
            this.layerDrawable = layerDrawable3;
            int i5 = this.insetLeft;
            int i6 = this.insetTop;
            int i7 = this.insetRight;
            int i8 = this.insetBottom;
            drawable = new InsetDrawable(layerDrawable3, i5, i6, i7, i8);
        }
        this.button.setInternalBackground(drawable);
        // Stroke alpha and the current drawable state are applied only after installation because
        // getShapeDrawable reads the newly assigned layerDrawable.
        MaterialShapeDrawable shapeDrawable = getShapeDrawable(false);
        if (shapeDrawable != null) {
            shapeDrawable.setStrokeAlpha(this.strokeAlpha);
            shapeDrawable.setState(this.button.getDrawableState());
        }
    }
}
