// Stand-in for the vSphere Client SDK's UserSession; called members only.
package com.vmware.vise.usersession;

public class UserSession {
	public ServerInfo[] serversInfo;
}
