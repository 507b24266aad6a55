package app.session;

import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Session of the running application: the index of the data folder's and the repository folder's
 * files by file name (fileIndex, also read as fileMap and as sets). init() starts a new session
 * and indexes the data folder; the loader calls it before the map opens.
 */
public final class CerealSession {

    /** Data folder of the application, with a trailing separator: indexed paths under it are kept relative to it. */
    public static String basePath;

    private static CerealSession instance;

    /** Files of the data folder and of the repository folder, by file name. */
    public final Map<String, Set<File>> fileIndex = new HashMap<String, Set<File>>();

    /** The same index, as the DAOs read it. */
    public final Map<String, Set<File>> fileMap = fileIndex;

    /** The same index, as the stats screen reads it. */
    public final Map<String, Set> sets = (Map) fileIndex;

    private CerealSession() {
    }

    public static synchronized void init() {
        basePath = FileUtils2.buildFilePath("", "data") + File.separator;
        instance = new CerealSession();
        instance.index(new File(basePath), "");
    }

    /** Adds the files under folder, by name, with their paths relative to the data folder; the first one of a name wins. */
    private void index(File folder, String relativeFolder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String relativePath = relativeFolder + file.getName();
            if (file.isDirectory()) {
                index(file, relativePath + File.separator);
            } else if (!fileIndex.containsKey(file.getName())) {
                Set<File> named = new LinkedHashSet<File>();
                named.add(new File(relativePath));
                fileIndex.put(file.getName(), named);
            }
        }
    }

    public static synchronized CerealSession getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /** The indexed files named key, or null. */
    public Set<File> getFiles(String key) {
        return fileIndex.get(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("basePath: ").append(basePath).append('\n');
        sb.append("files: ").append(fileIndex.size()).append('\n');
        for (Map.Entry<String, Set<File>> entry : fileIndex.entrySet()) {
            sb.append("  ").append(entry.getKey()).append(" ").append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }
}
