/*
 * One BMC user name and password, as LoginProperties reads them; either may be null when the host
 * has no entry.
 */
package com.mycompany.smcredfish.properties.modal;

public class LoginInfo {
	private String username;
	private String password;

	public LoginInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
