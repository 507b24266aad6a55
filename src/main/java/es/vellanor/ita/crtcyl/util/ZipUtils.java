/*
 * Writes a single file as the only entry of a ZIP archive onto a stream the caller supplies,
 * copying it in 2048-byte blocks.
 */
package es.vellanor.ita.crtcyl.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;



public abstract class ZipUtils {

  public static final Log log = LogFactory.getLog(ZipUtils.class);
  /**
   * The entry name is the text after the last "/", so "/sdcard/app/data/a.db" is stored as "a.db".
   * Errors are logged, not thrown. Closing the ZipOutputStream in finally also closes pFos, so the
   * caller cannot write to it afterwards.
   */
  public static void zipFile(String pClavePartida, FileOutputStream pFos) {
    BufferedInputStream origin = null;
    ZipOutputStream out = null;
    try {
      out = new ZipOutputStream(new BufferedOutputStream(pFos));
      byte data[] = new byte[2048];
      log.info("Adding: " + pClavePartida);
      FileInputStream fi = new FileInputStream(pClavePartida);
      origin = new BufferedInputStream(fi, 2048);
      ZipEntry entry = new ZipEntry(pClavePartida.substring(pClavePartida.lastIndexOf("/") + 1));
      out.putNextEntry(entry);
      int count;
      while ((count = origin.read(data, 0, 2048)) != -1) {
        out.write(data, 0, count);
      }
    } catch (Exception ex) {
      log.error("Error al comprimir el fichero " + pClavePartida, ex);
    }
    finally{
      try{
        if (origin != null) {
          origin.close();
        }
        if (out != null) {
          out.close();
        }
      }
      catch(IOException e){
        log.error("Error al cerrar el fichero comprimido " + pClavePartida, e);
      }
    }
  }
}
