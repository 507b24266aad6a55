/*
 * Android file helpers. They close streams while logging instead of throwing, copy assets and
 * files and then run a media scan, create the app's folder tree, and build paths under
 * AppConstants.rootDir and appDir. They also turn content and file URIs into file-system paths and
 * read a text file whole. buildFilePath feeds copyAssetToFile, and both copy methods end in
 * scanMediaFile once the data is written. getPathFromUri falls back to getDocumentPath and then to
 * the URI's own segments.
 */
package es.vellanor.ita.crtcyl.util;

import app.listeners.AppConstants;
import app.listeners.MapActivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import es.vellanor.ita.crtdrd.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FileUtils2 {
  public static final Log log = LogFactory
      .getLog(FileUtils2.class);


  /**
   * Null is ignored and any close failure is logged, not thrown, so it can be called from a
   * finally block without hiding an earlier exception. The other close helpers here follow the
   * same rule.
   */
  public static void closeBufferedReader(BufferedReader br) {
    {
      if (br != null) {
        try {
          br.close();
        } catch (Exception e) {

          log.error("Error al cerrar el BufferedReader", e);
        }
      }
    }
  }

  public static void closeInputStream(InputStream is) {
    {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {

          log.error("Error al cerrar el InputStream", e);
        }
      }
    }
  }


  public static void closeInputStreamReader(InputStreamReader isr) {

      if (isr != null) {
        try {
          isr.close();
        } catch (Exception e) {

          log.error("Error al cerrar el InputStreamReader", e);
        }
      }

  }


  /**
   * Reads assets/<pSubcrpOrigen>/<pArchivoOrigen>, or the file at the assets root when the
   * subfolder is null, and writes it to buildFilePath(pArchivoDestino, pSubcrpDestino), replacing
   * any existing file. An IOException is only logged, so the caller gets no failure signal. Both
   * streams are closed in finally either way.
   */
  public static void copyAssetToFile(Context ctx, String pArchivoOrigen,
                                     String pSubcrpOrigen, String pArchivoDestino, String pSubcrpDestino) {

    InputStream inStream = null;
    FileOutputStream out = null;

    try {

      if (pSubcrpOrigen != null) {
        inStream = ctx.getAssets().open(pSubcrpOrigen + "/" + pArchivoOrigen);
      } else {
        inStream = ctx.getAssets().open(pArchivoOrigen);
      }

      File file = new File(FileUtils2.buildFilePath(pArchivoDestino,
          pSubcrpDestino));

      out = new FileOutputStream(file);
      byte[] buff = new byte[1024];
      int read = 0;
      while ((read = inStream.read(buff)) != -1) {
        out.write(buff, 0, read);
      }
      // Scanning runs only after the whole copy. An exception skips it.
      scanMediaFile(ctx, file);
    } catch (IOException e) {
      log.error("Error al copiar: " + pArchivoOrigen, e);


    } finally {

      closeFileOutputStream(out);


      closeInputStream(inStream);


    }
  }

  public static void closeFileOutputStream(FileOutputStream fos) {

      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {

          log.error("Error al cerrar el OutputStream", e);
        }

    }
  }


  public static void closeBufferedWriter(BufferedWriter bw) {
    if (bw != null) {
      try {
        bw.close();
      } catch (Exception e) {

        log.error("Error al cerrar el Writer", e);
      }
    }
  }

  /**
   * Unlike copyAssetToFile, errors reach the caller as IOException. An existing destination is
   * truncated by FileOutputStream. The source size is read once, so bytes added to src during the
   * copy are not taken.
   */
  public static void copyFile(final Context ctx,final File src, final File dst) throws IOException {

    if (!dst.exists()) {
      dst.createNewFile();
    }
    FileChannel inChannel = null;
    FileChannel outChannel = null;
    try {
      inChannel = new FileInputStream(src).getChannel();
      outChannel = new FileOutputStream(dst).getChannel();
      outChannel.transferFrom(inChannel, 0, inChannel.size());
      scanMediaFile(ctx, dst);
    } finally {
      if (inChannel != null) {
        inChannel.close();
      }
      if (outChannel != null) {
        outChannel.close();
      }
    }
  }

  /**
   * Every folder sits directly under rootDir/appDir. mkdirs also creates missing parents, and
   * calling this again on an existing tree changes nothing.
   */
  public static void createProjectDirectories() {
    final File rootDir = new File(AppConstants.rootDir);
    final String appSubDir = AppConstants.appDir;

    final File appDir = new File(rootDir, appSubDir + "/");
    appDir.mkdirs();
    final File configDir = new File(rootDir, appSubDir + "/" + "config/");
    configDir.mkdirs();
    final File dataDir = new File(rootDir, appSubDir + "/" + "data/");
    dataDir.mkdirs();
    final File valuesDir = new File(rootDir, appSubDir + "/" + "values/");
    valuesDir.mkdirs();
    final File pictureDir = new File(rootDir, appSubDir + "/" + "pictures/");
    pictureDir.mkdirs();
    final File symbolDir = new File(rootDir, appSubDir + "/" + "symbol/");
    symbolDir.mkdirs();
    final File tempDir = new File(rootDir, appSubDir + "/" + "temp/");
    tempDir.mkdirs();
    final File backupDir = new File(rootDir, appSubDir + "/" + "bak/");
    backupDir.mkdirs();
    final File logDir = new File(rootDir, appSubDir + "/" + "log/");
    logDir.mkdirs();

  }


  /**
   * A null name counts as existing and returns true. For any other name, the path and the result
   * are logged at info level.
   */
  public static boolean fileExists(String fname) {
    boolean retorno=false;
    if (fname ==null) {
      retorno=true;
    }else {
      File file = new File(fname);
      log.info("URL DEL FICHERO--->" + fname);
      retorno=file.exists();
      log.info("fileExists-->" + retorno);
    }
    return retorno;
  }

	/**
	 * Stops at the first missing name. No arguments gives true, and null entries pass because
	 * fileExists(null) is true.
	 */
	public static boolean allFilesExist(String... filenames) {
		for (String fileName: filenames){
			if (!fileExists(fileName))
				return false;
		}
		return true;
	}


  /**
   * Null names and names starting with "/" come back unchanged. Any other name is placed under
   * rootDir/appDir/subdir, so "a.xml" with subdir "config" becomes the absolute path of
   * <rootDir>/<appDir>/config/a.xml.
   */
  public static String buildFilePath(final String fileName, final String subdir) {
    final String fileSeparator = "/";
    String tempPath = fileName;
    if (fileName != null) {
      if (!fileName.startsWith(fileSeparator)) {
        final File rootDir = new File(AppConstants.rootDir);
        final String appSubDir = AppConstants.appDir;

        final File actualDir = new File(rootDir, appSubDir + fileSeparator
            + subdir + fileSeparator);
        tempPath = new File(actualDir, fileName).getAbsolutePath();
      }
    }
    return tempPath;
  }

  /**
   * Returns the text after the last dot. The result is null when there is no dot or when the last
   * dot is the first character, as in ".nomedia". "map.tar.gz" gives "gz", and "map." gives an
   * empty string.
   */
  public static String getFileExtension(File file) {
    String ext = null;
    String s = file.getName();
    int i = s.lastIndexOf('.');

    if (i > 0) {
      ext = s.substring(i + 1);
    }
    return ext;
  }

  /**
   * Splits the absolute path on the separator and returns the last piece, so "/sdcard/app/x.xml"
   * gives "x.xml".
   */
  public static String getFileName(File f) {

    String locustring = f.getAbsoluteFile().toString();

    String temp[] = locustring.split(Matcher.quoteReplacement(File.separator));

    return temp[temp.length - 1];
  }

  /**
   * Regular files in <external storage>/<appDir>/config whose names pass FilenameMatcher(pPatron, 0).
   * This uses the external storage directory, not AppConstants.rootDir. The list is empty when the
   * directory is missing, since listFiles then returns null.
   */
  public static ArrayList listConfigFiles(String pPatron) {
    ArrayList lListaFicheros = new ArrayList();
    File lDirActual = new File(Environment.getExternalStorageDirectory()
        .getAbsolutePath() + "/" + AppConstants.appDir + "/" + "config/");
    File[] ficheros = lDirActual.listFiles(new FilenameMatcher(pPatron, 0));
    if (ficheros != null) {
      for (int x = 0; x < ficheros.length; x++) {
        if (ficheros[x].isFile()) {
          lListaFicheros.add(ficheros[x]);
        }
      }
    }
    return lListaFicheros;
  }



  /**
   * For content URIs, it tries the MediaStore DATA column, then getDocumentPath, then a path
   * rebuilt from the URI segments, which is kept only if that file exists. File URIs return their
   * path at once, and any other scheme gives null. A non-null result from the content branch gets
   * a leading "/" if it lacks one.
   */
  public static String getPathFromUri(Context cntx, Uri uri) {
    String realPath=null;

    String scheme = uri.getScheme();

    if ("content".equalsIgnoreCase(scheme)) {
      String[] projection = {MediaStore.Images.Media.DATA};
      Cursor cursor = null;

      try {
        cursor = cntx.getContentResolver().query(uri, projection, null, null,
            null);

        // A null cursor or a missing DATA column throws here, and the catch below then turns to
        // getDocumentPath.
        int column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        log.info("column_index "+column_index);

        if (cursor.moveToFirst()) {
          realPath = cursor.getString(column_index);
          log.info("column_index "+realPath);

        }

        // No row, or a null DATA value, also falls back to the document ID.
        if (realPath == null) {
          realPath = getDocumentPath(cntx, uri);
        }
      }
      catch(Exception e){
        log.error(e);
        realPath = getDocumentPath(cntx, uri);
      }
      finally {
        if (cursor != null) {
          cursor.close();
        }
      }
          // Last resort. With segments [root, sdcard, a.jpg], the first "root" becomes an empty
          // segment, so the join gives "/sdcard/a.jpg". The result is used only if that file is on
          // disk.
          if (realPath == null) {

        // Rebuild the path from the URI segments, replacing "root" with an empty segment
        ArrayList<String> segments=new ArrayList<>();
        segments.addAll(uri.getPathSegments());
        if (CollectionUtils.isNotEmpty(segments)) {
          if (segments.contains("root")) {
            int i = segments.indexOf("root");
            segments.remove(i);
            segments.add(i,"");
          }
          String plainPath = StringUtils.join(segments, "/");
          try {
            if(new File(plainPath).exists()){
                realPath=plainPath;
            }
          }
          catch (Exception e){
            log.error(e);
          }
        }

      } 
    }
    else if ("file".equalsIgnoreCase(scheme)) {
      return uri.getPath();
    }
    // getDocumentPath can return "storage/<volume>/<path>", which this turns into
    // "/storage/<volume>/<path>"; file URIs returned earlier never reach this step.
    if (realPath != null && !realPath.startsWith("/")){
        realPath = "/"+realPath;
    }
     
    return realPath;
  }

  /**
   * Works from the document ID, taken from a document URI or, on API 24 and later, from a tree
   * URI. Without an ID it returns null. Otherwise the ID is split at ":" and its prefix picks the
   * result.
   */
  public static String getDocumentPath(Context cntx, Uri uri) {
    if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
    } else if ("com.android.providers.downloads.documents".equals(uri
        .getAuthority())) {
    } else if ("com.android.providers.media.documents".equals(uri
        .getAuthority())) {
    }

    String docId = null;
    if (DocumentsContract.isDocumentUri(cntx, uri)) {
      docId = DocumentsContract.getDocumentId(uri);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        && DocumentsContract.isTreeUri(uri)) {
      docId = DocumentsContract.getTreeDocumentId(uri);
    }

    if (docId == null) {
      return null;
    }

    String[] split = docId.split(":");
    String type = split[0];
    // "primary:Download/a.pdf" gives <external storage>/Download/a.pdf. "primary" with nothing
    // after the colon gives the storage root with a trailing slash.
    if ("primary".equalsIgnoreCase(type)) {
      String path = Environment.getExternalStorageDirectory() + "/";
      if (split.length > 1) {
        path += split[1];
      }
      return path;
    }

    else if ("raw".equalsIgnoreCase(type)) {
      return split[1];
    } else if ("image".equalsIgnoreCase(type)) {

      String[] projection = {MediaStore.Images.Media.DATA};
      // Looks up the image by its _id in MediaStore. Returns null when no row matches.
      Cursor cursor = cntx.getContentResolver().query(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id=?",
          new String[]{split[1]}, null);
      String filePath = null;
      int column_index = cursor
          .getColumnIndex(MediaStore.Images.Media.DATA);
      if (cursor.moveToFirst()) {
        filePath = cursor.getString(column_index);

      }
      cursor.close();
      return filePath;
    } else if ("video".equalsIgnoreCase(type) ||
        "audio".equalsIgnoreCase(type)) {
      return null;
    }
    // Any other prefix is read as a volume: "1234-5678:DCIM/x.jpg" becomes
    // "storage/1234-5678/DCIM/x.jpg", with no leading slash. Every colon is replaced, not only the
    // first.
    return "storage/" + docId.replace(":", "/");

  }


  /**
   * Derives a title from a name like crtdrdLayers.<name>.xml. "crtdrdLayers.Rio.xml" gives "Rio",
   * and "crtdrdLayers.xml" gives the defaultProject string. A null file or a name without the
   * prefix gives null.
   */
  public static String getProjectName(MapActivity act, File pFile) {
    String titulo = null;
    if (pFile != null) {

      String temporal = pFile.getName();

      if (temporal != null) {
        String dir = AppConstants.rootDir;


        // split takes a regular expression, so each "." here and in ".xml" below matches any
        // character.
        String[] temporales = temporal.split("crtdrdLayers.");
        if (temporales != null && temporales.length > 1) {
          temporal = temporales[1];
          if (!"xml".equalsIgnoreCase(temporal)) {
            temporales = temporal.split(".xml");
            if (temporales != null && temporales.length > 0) {
              titulo = temporales[0];
            }
          } else {
            titulo = act.getString(R.string.defaultProject);
          }
        }

      }

    }
    return titulo;
  }


  /**
   * Each line is appended with '\n', so line endings become '\n' and the text always ends with
   * one. An empty file gives "". Null is returned when the file cannot be opened or a read fails
   * partway.
   */
  public static String readFileToString(String fullPath) {
    BufferedReader br = null;
    String line;
    StringBuilder sb = null;
    try {
      br = new BufferedReader(new FileReader(fullPath));
    } catch (FileNotFoundException e1) {

      log.error(e1);
    }
    try {
      try {
        if (br != null) {
          sb = new StringBuilder();
          while ((line = br.readLine()) != null) {
            sb.append(line).append('\n');
          }
        }
      } catch (IOException e) {

        log.error(e);
        sb = null;

      }
    } finally {
      try {
        if (br != null) {
          br.close();
        }
      } catch (IOException e) {

        log.error(e);
      }
    }
    if (sb != null) {
      return sb.toString();
    } else {
      return null;
    }
  }

  public static void scanMediaFile(Context ctx, File f) {
    if (ctx!=null && f!=null){
      Uri imageUri;
      if (android.os.Build.VERSION.SDK_INT >= 24) {
         MediaScannerConnection.scanFile(ctx, new String[]{f.getAbsolutePath()}, null, null);
         return;
      }
      else {
         imageUri = Uri.fromFile(f);

      }
      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
      ctx.sendBroadcast(mediaScanIntent);
    }
  }


}
