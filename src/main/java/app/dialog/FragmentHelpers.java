/*
 * Stateless static helpers. Small 1-based integer codes are mapped to names, and Android View
 * visibility constants are converted to and from the same codes: 1 means removed from the parent,
 * 2 visible, 3 gone, 4 invisible. applyOperationState applies such a code to a view. The other
 * methods concatenate strings, show toasts built from string resources, log and wrap exceptions,
 * and throw ClassCastException when a value is not null.
 */
package app.dialog;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.listeners.MapActivity;
import app.op.ServiceException;

import java.io.File;

/**
 * Utility overloads and factory helpers.
 */
public abstract class FragmentHelpers
{
    /**
     * Unknown codes return the four-character string "null", not a null reference; the other name
     * lookups below do the same.
     */
    public static String operationStateName(int state)
    {
        switch (state)
        {
            case 1:
                return "NONE";

            case 2:
                return "ADDING";

            case 3:
                return "REMOVING";

            default:
                return "null";
        }
    }

    public static String visibilityName(int visibility)
    {
        switch (visibility)
        {
            case 1:
                return "REMOVED";

            case 2:
                return "VISIBLE";

            case 3:
                return "GONE";

            case 4:
                return "INVISIBLE";

            default:
                return "null";
        }
    }

    /**
     * Codes 1 to 10 are mapped to JSON token names in order.
     */
    public static String jsonTokenName(int token)
    {
        switch (token)
        {
            case 1:
                return "BEGIN_ARRAY";

            case 2:
                return "END_ARRAY";

            case 3:
                return "BEGIN_OBJECT";

            case 4:
                return "END_OBJECT";

            case 5:
                return "NAME";

            case 6:
                return "STRING";

            case 7:
                return "NUMBER";

            case 8:
                return "BOOLEAN";

            case 9:
                return "NULL";

            case 10:
                return "END_DOCUMENT";

            default:
                return "null";
        }
    }

    /**
     * State 1 detaches the view from its parent when there is one; states 2 to 4 set VISIBLE, GONE
     * and INVISIBLE. Any other nonzero state does nothing. Verbose logging is controlled by the
     * FragmentManager log level.
     */
    public static final void applyOperationState(int state, View view)
    {
        if (state == 0)
        {
            // A zero state is rejected with a NullPointerException.
            throw null;
        }
        switch (state)
        {
            case 1:
            {
                ViewGroup containerView = (ViewGroup) view.getParent();
                if (containerView != null)
                {
                    if (FragmentManager.isLoggingEnabled(Log.VERBOSE))
                    {
                        Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + containerView);
                    }
                    containerView.removeView(view);
                }
                return;
            }
            case 2:
            {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE))
                {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                return;
            }
            case 3:
            {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE))
                {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
                return;
            }
            case 4:
            {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE))
                {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Inverse of cases 2 to 4 of applyOperationState: VISIBLE becomes 2, GONE 3 and INVISIBLE 4.
     * Any other value throws IllegalArgumentException.
     */
    public static int visibilityToFinalState(int visibility)
    {
        if (visibility != View.VISIBLE)
        {
            if (visibility != View.INVISIBLE)
            {
                if (visibility == View.GONE)
                {
                    return 3;
                }
                throw new IllegalArgumentException(concatIntToString("Unknown visibility ", visibility));
            }
            return 4;
        }
        return 2;
    }

    public static int finalStateOf(View view)
    {
        // A view that is VISIBLE but fully transparent counts as invisible (4). Example: alpha 0.0
        // with VISIBLE returns 4, while alpha 0.5 with VISIBLE returns 2.
        return (view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE) ? 4 : visibilityToFinalState(view.getVisibility());
    }

    /**
     * Shifts codes 1 to 5 down by one to ids 0 to 4. Any other code throws a NullPointerException.
     */
    public static long stateToId(int state)
    {
        if (state == 1)
        {
            return 0L;
        }
        if (state == 2)
        {
            return 1L;
        }
        if (state == 3)
        {
            return 2L;
        }
        if (state == 4)
        {
            return 3L;
        }
        if (state == 5)
        {
            return 4L;
        }
        throw null;
    }

    public static float interpolate(float value, float inputMin, float inputRange, float outputMin)
    {
        // inputRange is multiplied, not divided, so it acts as a scale factor. Example: value 3,
        // inputMin 1, inputRange 0.5, outputMin 10 gives (3 - 1) * 0.5 + 10 = 11.
        return ((value - inputMin) * inputRange) + outputMin;
    }

    public static String appendClassName(Class<?> type, StringBuffer buffer, String suffix)
    {
        // The caller's buffer is changed in place, and the returned string holds all of its
        // contents, including anything appended earlier.
        buffer.append(type.getName());
        buffer.append(suffix);
        return buffer.toString();
    }

    public static String concatInt(String prefix, int value)
    {
        return new StringBuffer(prefix).append(value).toString();
    }

    public static String concatLong(String prefix, long value)
    {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatFragment(String prefix, Fragment value, String suffix)
    {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String concatFile(String prefix, File value, String suffix)
    {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String concatThree(String first, String second, String third)
    {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    public static String appendSystemProperty(String propertyName, StringBuilder buffer)
    {
        // A property that is not set is appended as the text "null".
        buffer.append(System.getProperty(propertyName));
        return buffer.toString();
    }

    public static StringBuffer concatBuffer(String first, String second, String third)
    {
        return new StringBuffer(first).append(second).append(third);
    }

    public static StringBuilder newBuilder(String initial)
    {
        return new StringBuilder().append(initial);
    }

    public static StringBuilder newBuilderPair(String first, String second)
    {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder newBuilderTriple(String first, String second, String third)
    {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * The source exception is logged, but the returned ServiceException wraps the second
     * exception, which may be a different one. The caller has to throw the result.
     */
    public static ServiceException logAndWrap(org.apache.commons.logging.Log logger, String message, Exception source, Exception wrapped)
    {
        logger.error(message, source);
        return new ServiceException(wrapped);
    }

    public static void showStringToast(Context source, int resId, Context toastContext, int duration)
    {
        // The text is looked up through the first context and the toast is shown through the
        // second; the overloads below do the same with other parameter types.
        Toast.makeText(toastContext, source.getString(resId), duration).show();
    }

    /**
     * Passes only for null; any non-null value throws ClassCastException. The View and Object
     * variants below behave the same way.
     */
    public static void requireNullParcelable(Parcelable parcelable)
    {
        if (parcelable != null)
        {
            throw new ClassCastException();
        }
    }

    public static void requireNullView(View view)
    {
        if (view != null)
        {
            throw new ClassCastException();
        }
    }

    public static void throwCastFailure(Object value)
    {
        // Throws no matter what value is passed.
        throw new ClassCastException();
    }

    public static void showStringToastForHost(MapActivity source, int resId, MapActivity toastContext, int duration)
    {
        Toast.makeText(toastContext, source.getString(resId), duration).show();
    }

    public static String concatIntToString(String prefix, int value)
    {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatBufferToString(String first, String second, String third)
    {
        return new StringBuffer(first).append(second).append(third).toString();
    }

    public static void requireNullObject(Object value)
    {
        if (value != null)
        {
            throw new ClassCastException();
        }
    }

    public static String concatStrings(String first, String second, String third)
    {
        // Plain string concatenation, so a null argument appears as "null" in the result.
        return first + second + third;
    }

    public static void showToast(Context source, int resId, Context toastContext, int duration)
    {
        Toast.makeText(toastContext, source.getString(resId), duration).show();
    }
}
