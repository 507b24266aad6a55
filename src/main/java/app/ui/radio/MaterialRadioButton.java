/*
 * Radio button that can tint its button with colours resolved from the current theme. The
 * constructor reads a tint list, applied at once, and a flag. When the flag is set and no tint
 * exists, attaching to a window installs a cached four-state tint list.
 */
package app.ui.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import db.spatial.meta.OctantUtil;

import es.vellanor.ita.crtdrd.R;

public final class MaterialRadioButton extends AppCompatRadioButton {

    /**
     * Each row pairs enabled and checked states, and a negative id means the state must be absent.
     * A ColorStateList uses the first row that matches, and the rows line up with colors[0..3].
     */
    public static final int[][] CHECKED_STATES = new int[][] {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(
                OctantUtil.wrapTheme(
                        context,
                        attrs,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
                attrs);

        // getContext returns the wrapped context passed to super, so attributes resolve against it
        // rather than the raw context.
        Context context2 = getContext();
        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context2,
                        attrs,
                        R.styleable.MaterialRadioButton,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // Index 0 is read as a colour state list and applied as the button tint only when present.
        if (a.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    com.google.android.material.resources.MaterialResources.getColorStateList(context2, a, 0));
        }

        useMaterialThemeColors = a.getBoolean(1, false);

        // The TypedArray must be recycled after its last read.
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached in tintList, so theme changes after the first call are not picked
        // up.
        if (tintList == null) {
            int[][] states = CHECKED_STATES;
            int[] colors = new int[states.length];
            int materialColorControlActivated = OctantUtil.resolveColor(this, R.attr.colorControlActivated);
            int materialColorOnSurface = OctantUtil.resolveColor(this, R.attr.colorOnSurface);
            int materialColorSurface = OctantUtil.resolveColor(this, R.attr.colorSurface);
            // The three colours differ only in the first factor (1, 0.54 or 0.38) and in the
            // colour passed with colorSurface.
            int checkedEnabled = OctantUtil.layerColor(1f, materialColorSurface, materialColorControlActivated);
            int normalEnabled = OctantUtil.layerColor(0.54f, materialColorSurface, materialColorOnSurface);
            int disabled = OctantUtil.layerColor(0.38f, materialColorSurface, materialColorOnSurface);
            colors[0] = checkedEnabled;
            colors[1] = normalEnabled;
            colors[2] = disabled;
            colors[3] = disabled;

            tintList = new ColorStateList(states, colors);
        }

        return tintList;
    }

    public ColorStateList tintList;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint that is already set, such as one from index 0, is left as is.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false sets the tint to null, which removes any tint, including one read from the
        // attributes.
        CompoundButtonCompat.setButtonTintList(
                this,
                useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
