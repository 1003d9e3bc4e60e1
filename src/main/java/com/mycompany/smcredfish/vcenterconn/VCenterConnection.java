/*
 * Base of the vCenter helpers. Each getServiceInstance call opens a new ServiceInstance on the
 * vCenter of the user's vSphere Client session, reusing its session cookie instead of logging in,
 * with certificate checks turned off by the true argument.
 */
package com.mycompany.smcredfish.vcenterconn;

import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSessionService;

import java.net.URL;

/** Opens the vCenter of the user's vSphere Client session. */
public abstract class VCenterConnection {
	protected UserSessionService userSessionService;

	public VCenterConnection(UserSessionService userSessionService) {
		this.userSessionService = userSessionService;
	}

	protected ServiceInstance getServiceInstance() throws Exception {
		// Only the first server of the session is used; an empty array throws
		// ArrayIndexOutOfBoundsException.
		ServerInfo serverInfo = userSessionService.getUserSession().serversInfo[0];
		return new ServiceInstance(new URL(serverInfo.serviceUrl), serverInfo.sessionCookie, true);
	}
}
