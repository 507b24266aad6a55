package dex;

import android.content.Context;

import androidx.multidex.MultiDex;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Secondary dex installation (androidx MultiDex): whether the VM loads secondary dex files
 * itself, and the installation when it does not.
 */
public final class DexInstaller {

    /** True on VMs 2.1 and later, which load secondary dex files themselves. */
    public static final boolean vmMultidexCapable = isVmMultidexCapable(System.getProperty("java.vm.version"));

    private DexInstaller() {
    }

    private static boolean isVmMultidexCapable(String versionString) {
        if (versionString != null) {
            Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(versionString);
            if (matcher.matches()) {
                try {
                    int major = Integer.parseInt(matcher.group(1));
                    int minor = Integer.parseInt(matcher.group(2));
                    return major > 2 || (major == 2 && minor >= 1);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return false;
    }

    /** Installs the secondary dex files of the application apk through MultiDex. */
    public static void installSecondaryDexes(Context context, File sourceApk, File dataDir) {
        MultiDex.install(context);
    }
}
