/*
 * Answers record queries for a runtime without records: isRecord is false for every class, and the
 * other three accessors throw UnsupportedOperationException with one shared message, so callers
 * check isRecord before calling them.
 */
package app.mibetec;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import geometry.GeometryTypeCodes;

/**
 * Acceso no permitido a records en esta JVM.
 */
public final class UnsupportedRecordAccessor extends GeometryTypeCodes {

    private static final String MESSAGE =
            "Records are not supported on this JVM, this method should not be called";

    public UnsupportedRecordAccessor(){ super(null); }

    @Override
    public final String[] getRecordComponents(Class clazz) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public final boolean isRecord(Class clazz) {
        return false;
    }

    @Override
    public final Method getRecordMethod(Field field, Class clazz) {
        throw new UnsupportedOperationException(MESSAGE);
    }

    @Override
    public final Constructor getRecordConstructor(Class clazz) {
        throw new UnsupportedOperationException(MESSAGE);
    }
}
