/*
 * Lets a menu item call a public method, chosen by name, on any object: the method taking one
 * MenuItem is looked up once when the handler is built, and each click invokes it by reflection.
 */
package app.map.ui;

import android.view.InflateException;
import android.view.MenuItem;

import java.lang.reflect.Method;

public final class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {

    public static final Class[] PARAM_TYPES = new Class[]{MenuItem.class};

    public final Object target;
    public final Method handler;

    public MenuItemClickHandler(Object target, String methodName) {
        this.target = target;
        Class<?> targetClass = target.getClass();
        try {
            // getMethod finds only public methods, inherited ones included; a missing method is
            // reported as an InflateException carrying the original cause.
            this.handler = targetClass.getMethod(methodName, PARAM_TYPES);
        } catch (Exception e) {
            InflateException ex = new InflateException("Couldn't resolve menu item onClick handler " + methodName + " in class " + targetClass.getName());
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        try {
            // A boolean return is used as the handled flag; any other return type counts as
            // handled.
            if (this.handler.getReturnType() == Boolean.TYPE) {
                return (Boolean) this.handler.invoke(this.target, item);
            } else {
                this.handler.invoke(this.target, item);
                return true;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
