/*
 * Reads one host's BMC user name and password from login.properties in the plug-in home, reloading
 * the file on each call.
 */
package com.mycompany.smcredfish.properties;

import com.mycompany.smcredfish.location.LocationUtil;
import com.mycompany.smcredfish.properties.modal.LoginInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The BMC credentials of each ESXi host: host.username and host.password in login.properties of the plug-in's home. */
public class LoginProperties {

	public static LoginInfo read(String host) throws IOException {
		Properties props = new Properties();
		// Nothing is caught here: a missing or unreadable file reaches the caller as an
		// IOException.
		try (InputStream in = new FileInputStream(new File(LocationUtil.getPluginHomeLocation(), "login.properties"))) {
			props.load(in);
		}
		// A host with no entry gives a LoginInfo whose user name and password are both null, not
		// an error.
		return new LoginInfo(props.getProperty(host + ".username"), props.getProperty(host + ".password"));
	}
}
