/*
 * Maps each plug-in feature area to the vCenter privilege ids it needs. Each constant carries the
 * dotted id vCenter knows, and the static getters group constants into lists whose order
 * CheckVCenterPrivileges keeps in its answer map.
 */
package com.mycompany.smcredfish.enume;

import java.util.Arrays;
import java.util.List;

/** Built-in vCenter privileges the plug-in asks for, by category. */
public enum VCenterPrivileges {
	SYSTEM_VIEW("System.View"), SYSTEM_READ("System.Read"), HOST_CONFIG_SETTINGS("Host.Config.Settings"),
	HOST_CONFIG_MAINTENANCE("Host.Config.Maintenance"), HOST_CONFIG_POWER("Host.Config.Power"),
	GLOBAL_DIAGNOSTICS("Global.Diagnostics"), GLOBAL_SETTINGS("Global.Settings"), ALARM_CREATE("Alarm.Create"),
	AUTHORIZATION_MODIFY_PERMISSIONS("Authorization.ModifyPermissions");

	/**
	 * The id passed unchanged to vCenter by CheckVCenterPrivileges.check through getName.
	 */
	private final String name;

	VCenterPrivileges(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Every getter builds a new fixed-size list, so callers cannot add or remove entries, and
	 * changes in one caller never reach another; the order written here is the order of the
	 * answers in check.
	 */
	public static List<VCenterPrivileges> getLoginPrivileges() {
		return Arrays.asList(SYSTEM_VIEW, SYSTEM_READ);
	}

	public static List<VCenterPrivileges> getSensorPrivileges() {
		return Arrays.asList(SYSTEM_READ);
	}

	public static List<VCenterPrivileges> getChassisPrivileges() {
		return Arrays.asList(SYSTEM_READ, HOST_CONFIG_SETTINGS);
	}

	public static List<VCenterPrivileges> getManagerPrivileges() {
		return Arrays.asList(HOST_CONFIG_MAINTENANCE, ALARM_CREATE);
	}

	public static List<VCenterPrivileges> getLogPrivileges() {
		return Arrays.asList(GLOBAL_DIAGNOSTICS);
	}

	public static List<VCenterPrivileges> getConfigPrivileges() {
		return Arrays.asList(HOST_CONFIG_SETTINGS, GLOBAL_SETTINGS);
	}

	public static List<VCenterPrivileges> getSystemsPrivileges() {
		return Arrays.asList(HOST_CONFIG_POWER);
	}

	public static List<VCenterPrivileges> getUserPrivileges() {
		return Arrays.asList(AUTHORIZATION_MODIFY_PERMISSIONS);
	}
}
