/*
 * Asks vCenter, in a single HasPrivilegeOnEntity call on the root folder, whether the current
 * session holds a list of privileges. Each boolean answer is paired with the enum constant that
 * asked for it.
 */
package com.mycompany.smcredfish.vcenterconn;

import com.mycompany.smcredfish.enume.VCenterPrivileges;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vise.usersession.UserSessionService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckVCenterPrivileges extends VCenterConnection {

	public CheckVCenterPrivileges(UserSessionService userSessionService) {
		super(userSessionService);
	}

	/** Whether the session's user holds each privilege on the root folder, in list order. */
	public Map<VCenterPrivileges, Boolean> check(List<VCenterPrivileges> privList) throws Exception {
		ServiceInstance si = getServiceInstance();
		// Ids are sent in list order and the answer array comes back in the same order, which is
		// why index i links privList to held.
		String[] privIds = privList.stream().map(VCenterPrivileges::getName).toArray(String[]::new);
		boolean[] held = si.getAuthorizationManager().hasPrivilegeOnEntity(si.getRootFolder(),
				si.getServerConnection().getUserSession().getKey(), privIds);
		// LinkedHashMap keeps the request order; a constant listed twice keeps a single entry with
		// the answer of its last position.
		Map<VCenterPrivileges, Boolean> privileges = new LinkedHashMap<>();
		for (int i = 0; i < privIds.length; i++) {
			privileges.put(privList.get(i), held[i]);
		}
		return privileges;
	}
}
