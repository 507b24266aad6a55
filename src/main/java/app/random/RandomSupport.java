/*
 * Chooses the shared RandomSource once, at class load: SDK versions below 34 get app.random's
 * ThreadLocalRandomProvider, while 34 and up, or a null version, get app.random2's.
 */
package app.random;

import app.platform.PlatformVersion;

public abstract class RandomSupport {
    public static final RandomSource random;
    public static final RandomIntSource intSource = new RandomIntSource();

    static {
        Integer version = PlatformVersion.sdkVersion;
        boolean lessThan34 = false;
        if(version != null && version.intValue() < 34) {
            lessThan34 = true;
        }

        random = (RandomSource)(!lessThan34 ? new app.random2.ThreadLocalRandomProvider() : new app.random.ThreadLocalRandomProvider());

    }

}
