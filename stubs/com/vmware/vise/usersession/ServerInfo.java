// Stand-in for the vSphere Client SDK's ServerInfo (one vCenter of the session); called members only.
package com.vmware.vise.usersession;

public class ServerInfo {
	public String serviceUrl;
	public String sessionCookie;
}
