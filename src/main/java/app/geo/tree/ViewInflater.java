/*
 * Creates views for a layout inflater: typed factories build AppCompat widgets, giving buttons and
 * checkboxes their default style attributes, and createView builds any other class by name through
 * reflection. createView finds the class's (Context, AttributeSet) constructor, stores it in a
 * static cache shared by every instance and calls it with constructorArgs. The context argument is
 * used only for its class loader.
 */
package app.geo.tree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.collection.SimpleArrayMap;

import es.vellanor.ita.crtdrd.R;

import java.lang.reflect.Constructor;

public class ViewInflater {

   public AppCompatTextView createTextView(Context context, AttributeSet attributeSet) {
      return new AppCompatTextView(context, attributeSet);
   }

   public AppCompatButton createButton(Context context, AttributeSet attributeSet) {
      return new AppCompatButton(context, attributeSet, R.attr.buttonStyle);
   }

   public AppCompatCheckBox createCheckBox(Context context, AttributeSet attributeSet) {
      return new AppCompatCheckBox(context, attributeSet, R.attr.checkboxStyle);
   }

   public AppCompatRadioButton createRadioButton(Context context, AttributeSet attributeSet) {
      return new AppCompatRadioButton(context, attributeSet);
   }

   public AppCompatAutoCompleteTextView createAutoCompleteTextView(Context context, AttributeSet attributeSet) {
      return new AppCompatAutoCompleteTextView(context, attributeSet);
   }

   /**
    * Creates a view from the class name, optionally prefixed by prefix, for example
    * "android.widget." + "TextView". The cache key is name alone, so a constructor found under one
    * prefix is reused for any later prefix. Any failure, including a missing class, returns null
    * instead of throwing.
    */
   public final View createView(Context context, String name, String prefix) {
      SimpleArrayMap cache = CONSTRUCTOR_CACHE;
      // A cached constructor skips class loading entirely, whatever prefix is passed.
      Constructor<? extends View> constructor = (Constructor<? extends View>) cache.getOrDefault(name, null);
      try {
         // constructor ainda nao resolvido: carrega a classe pelo nome e guarda no cache
         if (constructor == null) {
            // The class is loaded without being initialized; a class that is not a View fails in
            // asSubclass and reaches the catch.
            constructor = Class.forName(prefix != null ? prefix.concat(name) : name, false, context.getClassLoader()).asSubclass(View.class).getConstructor(CONSTRUCTOR_SIGNATURE);
            cache.put(name, constructor);
         }
         constructor.setAccessible(true);
         // constructorArgs is passed as it stands; createView never fills its two slots, so
         // whatever they hold becomes the new view's context and attributes.
         return constructor.newInstance(this.constructorArgs);
      } catch (Exception unused) {
         return null;
      }
   }

   /**
    * Matches the two-argument View constructor used when inflating from XML.
    */
   public static final Class[] CONSTRUCTOR_SIGNATURE = new Class[]{Context.class, AttributeSet.class};
   public static final int[] ATTRS_ONCLICK = new int[]{android.R.attr.onClick};
   public static final int[] ATTRS_HEADING = new int[]{android.R.attr.accessibilityHeading};
   public static final int[] ATTRS_PANE_TITLE = new int[]{android.R.attr.accessibilityPaneTitle};
   public static final int[] ATTRS_SCREEN_READER_FOCUS = new int[]{android.R.attr.screenReaderFocusable};
   /**
    * Each entry ends with a dot, so it can be passed as createView's prefix and joined straight to
    * a bare class name.
    */
   public static final String[] WIDGET_PACKAGES = new String[]{"android.widget.", "android.view.", "android.webkit."};
   public static final SimpleArrayMap CONSTRUCTOR_CACHE = new SimpleArrayMap();
   /**
    * Reused on every createView call.
    */
   public final Object[] constructorArgs = new Object[2];
}
