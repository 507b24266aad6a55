/*
 * Network helpers: an HTTP reachability probe and tile URL templating.
 */
package app.geom;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class UrlUtils {

	public static final Log log = LogFactory.getLog(UrlUtils.class);
	
	/**
	 * Any status below 400 counts as reachable, with 3-second connect and read timeouts. Malformed
	 * URLs and I/O failures are logged and return false, while any other throwable returns the
	 * current flag, which is true unless an error status was already seen.
	 */
	public static boolean isUrlReachable(String a_url) {
	    boolean reachable = true;
	    
	    try {
	    	URL url = new URL(a_url);
	        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
	        urlc.setConnectTimeout(3000); 
	        urlc.setReadTimeout(3000); 
	        urlc.setRequestProperty("User-Agent", "any string?"); 
	        
	        try {
	        	if (urlc.getResponseCode() >= 400) {
	        		reachable = false;
	        	}
	        } finally {
	        	urlc.disconnect();
	        }
	        return reachable;
	    } catch(MalformedURLException e1) {
	    	log.error(e1);
	    	return false;
	    } catch(IOException e2) {
	        log.error(e2);
	        return false;
	    } catch (Throwable e) {
	    	return reachable;
		}
	}
	
	/**
	 * {-y} receives the row counted from the bottom, (2^zoom - 1 - y).
	 */
	public static String buildTileUrl(int zoom, int x, int y, String pattern) {
		// Placeholders are replaced in order and any absent one is left alone. "{y}" does not
		// match inside "{-y}", and zoom 3 with y 2 gives {-y} = 8 - 1 - 2 = 5.
		return pattern.replace("{z}", Integer.toString(zoom))
				.replace("{x}", Integer.toString(x))
				.replace("{y}", Integer.toString(y))
				.replace("{-y}", Integer.toString((1 << zoom) - 1 - y));
	}
}
