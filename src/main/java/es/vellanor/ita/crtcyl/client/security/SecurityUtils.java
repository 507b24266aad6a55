/*
 * Hashes passwords with a named digest algorithm, and finds and reads the security configuration
 * file.
 */
package es.vellanor.ita.crtcyl.client.security;

import es.vellanor.ita.crtcyl.client.configure.SecurityConfigurationReader;
import es.vellanor.ita.crtcyl.security.config.SecurityConfiguration;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import app.listeners.AppConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityUtils {
	protected static final Log LOGGER = LogFactory
			.getLog(SecurityUtils.class);

	private static final int NUM_ZIPPING_RETRYS = 5;

	/**
	 * Formats each byte as two hex digits, then uppercases the whole string, so the bytes 0x0A and
	 * 0xFF give "0AFF".
	 */
	private static String byteToHex(final byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		result = result.toUpperCase();
		formatter.close();
		return result;
	}

	/**
	 * A null password, a null or empty digest name, or an unknown algorithm returns the password
	 * unchanged. The bytes are taken in the platform default charset.
	 */
	public static String getHashPassword(String password, String digestName) {

		String ret = password;
		if (password != null && digestName != null && !digestName.equals("")) {
			try {
				// Matched case-insensitively: SHA-256 runs twice, the second time over the first
				// 32-byte digest, and only the first 20 of the 64 hex characters are kept.
				if (digestName.equalsIgnoreCase("ITACYL")) {
					// doble hashing, se toman los primeros 20 caracteres del resultado
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					byte[] encoded = md.digest(password.getBytes());
					encoded = md.digest(encoded);
					String newPass = byteToHex(encoded);
					ret = newPass.substring(0, 20);

				} else
					ret = byteToHex(MessageDigest.getInstance(digestName)
							.digest(password.getBytes()));
			} catch (NoSuchAlgorithmException e) {
				// pass sin hash
			}
		}

		return ret;
	}

	/**
	 * Tries the environment-specific security file under config first, then the sync file for the
	 * same environment. Any error is logged and null returned, which SecurityManager.init treats
	 * as no configuration.
	 */
	public static SecurityConfiguration readConfiguration() {
		SecurityConfigurationReader cr = new SecurityConfigurationReader();
		SecurityConfiguration config = null;
		try {
			File configFile = new File(FileUtils2.buildFilePath("crtdrdSecurity." + AppConstants.ENVIRONMENT + ".xml",
					"config"));
			if (!configFile.exists()) {
				configFile = new File(FileUtils2.buildFilePath("crtdrdSync." + AppConstants.ENVIRONMENT + ".xml",
						"config"));
			}
			config = cr.readConfiguration(configFile.getPath());
		} catch (Exception e) {
			LOGGER.error("Error al leer la configuración de sincronización",
					e);
		}
		return config;
	}
}
