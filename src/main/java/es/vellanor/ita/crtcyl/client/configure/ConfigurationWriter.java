/*
 * Declares turning a work-session configuration into XML text, and writing that text to the file a
 * URI names.
 */
package es.vellanor.ita.crtcyl.client.configure;

import android.net.Uri;

import es.vellanor.ita.crtcyl.core.config.ConfigurationException;
import es.vellanor.ita.crtcyl.core.config.WKSConfiguration;

import java.io.File;

public interface ConfigurationWriter {
	
	public String getXMLFromConfiguration(WKSConfiguration conf) throws ConfigurationException;

    public File writeConfiguration(WKSConfiguration conf, Uri fileUri) throws ConfigurationException;
}
