/*
 * Accepts file names that start with the UUID's string form, lower-case and hyphenated as
 * UUID.toString gives it; mode 0 and every other mode behave alike, and the match is
 * case-sensitive.
 */
package app.task2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.UUID;

public final class UuidFileFilter implements FilenameFilter {
    public final int mode;
    public final UUID uuid;

    public UuidFileFilter(UUID uuid, int mode) {
        this.mode = mode;
        this.uuid = uuid;
    }

    @Override
    public boolean accept(File dir, String filename) {
        boolean out = false;
        switch (mode) {
        case 0:
            out = filename.startsWith(uuid.toString());
            break;
        default:
            out = filename.startsWith(uuid.toString());
            break;
        }

        return out;
    }
}
