/*
 * Wraps a reflected Java type in Gson's canonical form so that tokens for the same type compare
 * equal. The constructor rejects null, canonicalizes the type, and caches its raw class and hash
 * code. equals compares the canonical types structurally through Gson, and toString prints the
 * type's readable name.
 */
package reflect.typeref;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.Objects;

public final class TypeToken {
    public final int cachedHash;
    public final Class rawType;
    public final Type type;

    public TypeToken(Type type2) {
        Objects.requireNonNull(type2);
        this.type = $Gson$Types.canonicalize(type2);
        this.rawType = $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TypeToken) {
            Type type2 = ((TypeToken) obj).type;
            if ($Gson$Types.equals(this.type, type2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
