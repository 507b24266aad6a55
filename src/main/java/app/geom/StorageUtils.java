/*
 * Picks an external storage root for the app. It collects candidate volumes from the primary
 * external storage and from vold-backed vfat or /mnt entries in /proc/mounts. It then returns the
 * first writable, non-primary volume whose path, rebuilt under the top-level storage directory,
 * contains the app's system folder. If no volume qualifies, it returns the primary external
 * storage path.
 */
package app.geom;

import app.dialog.FragmentHelpers;
import app.listeners.AppConstants;

import android.os.Environment;

import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class StorageUtils {

	public static final Log log = LogFactory.getLog(StorageUtils.class);

	public static String findExternalStoragePath() {
		File externalStorageDirectory = Environment
				.getExternalStorageDirectory();
		String externalBase = null;
		String stPath = "/storage";
		if (externalStorageDirectory != null) {
			externalBase = externalStorageDirectory.toString();
			// stPath becomes the first non-empty segment: for /storage/emulated/0, split[0] is
			// empty, so split[1] gives /storage.
			String[] split = externalBase.split("/");
			if (split != null && split.length > 0) {
				String s0 = split[0];
				if(s0!= null && s0.length()>0){
					stPath = "/"+split[0];
				}else{
					stPath = "/"+split[1];
				}
			}
		}

		ArrayList<StorageVolume> volumes = new ArrayList<StorageVolume>();

		String _path;
		boolean _removable = false;
		boolean _readonly = false;

		_path = Environment.getExternalStorageDirectory().getPath();
		_removable = Environment.isExternalStorageRemovable();

		String _state = Environment.getExternalStorageState();
		final boolean _available = (_state.equals(Environment.MEDIA_MOUNTED) || _state
				.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
		_readonly = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED_READ_ONLY);

		// paths stops a mount point from being added twice, including /proc/mounts lines that
		// repeat the primary path.
		HashSet<String> paths = new HashSet<String>();
		if (_available) {
			paths.add(_path);
			// The primary volume is inserted at index 0, and only when its state is mounted or
			// mounted read-only.
			volumes.add(0, new StorageVolume(_path, _readonly, _removable));
		}

		// Parsear el fichero /proc/mounts
		BufferedReader bufReader = null;
		try {
			bufReader = new BufferedReader(new FileReader("/proc/mounts"));
			String mLine;
			String mount;

			log.debug("/proc/mounts");
			while ((mLine = bufReader.readLine()) != null) {
				log.debug(mLine);
				// Each /proc/mounts line reads as device, mount point, filesystem type and
				// options, and only lines mentioning vfat or /mnt are parsed.
				if (mLine.contains("vfat") || mLine.contains("/mnt")) { 
					StringTokenizer mTokens = new StringTokenizer(mLine, " ");
					mTokens.nextToken(); // Device
					mount = mTokens.nextToken(); // Mount Point

					if (paths.contains(mount)) { // ya registrado
						continue;
					}

					mTokens.nextToken(); // tipo de sistema de ficheros

					// The fourth field is the comma-separated option list, and an ro entry such as
					// in ro,nosuid marks the volume read-only.
					_readonly = Arrays.asList(mTokens.nextToken().split(",")).contains("ro");
					_removable = true;

					// Only vold block devices are kept, excluding secure, asec, obb, device-mapper
					// and tmpfs mounts.
					boolean addir = mLine.contains("/dev/block/vold");
					
					if(addir){
						addir = !mLine.contains("/mnt/secure") && !mLine.contains("/mnt/asec") && !mLine.contains("/mnt/obb") && !mLine.contains("/dev/mapper") && !mLine.contains("tmpfs");						
					}

					if (addir) { 
						paths.add(mount);
						volumes.add(new StorageVolume(mount, _readonly,
								_removable));
					}
				}
			}
		} catch (FileNotFoundException fnfe) {
			// If /proc/mounts cannot be read, only the trace is printed and the primary volume
			// collected earlier still takes part.
			fnfe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException ignored) {
				}
			}
		}

		String sdnew = null;

		// Read-only volumes and the primary path itself are skipped.
		for (final StorageVolume volume : volumes) {
			if (volume.path != null) {
				if (volume.readOnly) {
					continue;
				}

				if (volume.path.equalsIgnoreCase(externalBase)) {
					continue;
				}

				if (volume.path.endsWith("/")) {
					volume.path.substring(0, volume.path.length() - 1);
				}

				final String[] split = volume.path.split("/");
				// The candidate is rebuilt from stPath, a separator and only its last path
				// segment.
				sdnew = FragmentHelpers.newBuilderPair(stPath, "/")
						.append(split[split.length - 1]).toString();

				final String systemRootPath = FragmentHelpers.newBuilderPair(sdnew, "/")
						.append(AppConstants.APP_FOLDER).append("/")
						.append(AppConstants.SYSTEM_FOLDER).toString();

				// The first candidate holding the app's system folder wins; otherwise sdnew is
				// reset so a rejected candidate never reaches the result.
				if (FileUtils2.fileExists(systemRootPath) == true) {
					break;
				}

				sdnew = null;
			}
		}

		// Falls back to externalBase, which stays null when getExternalStorageDirectory returned
		// null.
		return sdnew != null ? sdnew : externalBase;
	}
	
	
}
