/*
 * Stores a host-to-BMC-IP map as hostbmc.properties in the plug-in file folder. write replaces the
 * whole file and sets a static flag; readBmcIp reloads the file on every lookup, so a write is
 * seen by the next read.
 */
package com.mycompany.smcredfish.properties;

import com.mycompany.smcredfish.location.LocationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** ESXi host to BMC IP, kept in the plug-in file folder. */
public class HostBmcProperties {
	private static final Log logger = LogFactory.getLog(HostBmcProperties.class);
	/**
	 * Set only after a successful store and never reset, so it tells whether this process has
	 * written the map at least once.
	 */
	private static boolean alreadyRead = false;

	private static File getFile() {
		return new File(LocationUtil.getPluginFileFolderLocation(), "hostbmc.properties");
	}

	public static String readBmcIp(String hostIp) {
		Properties props = new Properties();
		// A missing file, or a load that fails, leaves props empty, so the lookup gives null
		// instead of throwing.
		if (getFile().exists()) {
			try (InputStream in = new FileInputStream(getFile())) {
				props.load(in);
			} catch (IOException e) {
				logger.error(e);
			}
		}
		return props.getProperty(hostIp);
	}

	public static void write(Map<String, String> values) {
		Properties props = new Properties();
		// Properties is a Hashtable, so a null key or value in values makes putAll throw a
		// NullPointerException.
		props.putAll(values);
		// The folder may not exist yet, so it is created first; the store then overwrites the old
		// file, dropping every host missing from values.
		getFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(getFile())) {
			props.store(out, "ESXi host = BMC IP");
			alreadyRead = true;
		} catch (IOException e) {
			logger.error(e);
		}
	}

	public static boolean isAlreadyRead() {
		return alreadyRead;
	}
}
