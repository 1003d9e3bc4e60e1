/*
 * Calls answered as plain strings; the tests expect Y on success, privilege answers as id@Y or
 * id@N pairs joined by semicolons, and failures starting with [error].
 */
package com.mycompany.smcredfish.services;

public interface EchoService {
	String echoBmcIp(String hostip);

	String triggerBmcResetAlarm(String title, String message);

	String getLoginPrivileges();

	String getSensorPrivileges();

	String getChassisPrivileges();

	String getManagerPrivileges();

	String getLogPrivileges();

	String getConfigurationPrivileges();

	String getSystemsPrivileges();

	String getUserPrivileges();
}
