// Stand-in for the vSphere Client SDK's UserSessionService, which the vSphere Client hands to the plug-in; called members only.
package com.vmware.vise.usersession;

public interface UserSessionService {
	UserSession getUserSession();
}
