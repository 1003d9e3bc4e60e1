/*
 * Runs one Redfish exchange. retrieve reads the host's credentials, opens a SessionAuthClient on
 * the BMC IP, and passes it with the service root to the subclass's getData. It always ends the
 * session afterwards, so a subclass never logs out itself.
 */
package com.mycompany.smcredfish.services.retrieval;

import com.mycompany.smcredfish.properties.LoginProperties;
import com.mycompany.smcredfish.properties.modal.LoginInfo;
import com.mycompany.smcredfish.services.retrieval.modal.RetrievalParams;
import com.supermicro.smcredfish4j.connect.client.SessionAuthClient;

import java.util.Map;

/** One Redfish deal with the BMC of one ESXi host. */
public abstract class SMCRedfishDeal {
	private static final String SERVICE_ROOT = "/redfish/v1";
	protected RetrievalParams params;

	public SMCRedfishDeal(RetrievalParams params) {
		this.params = params;
	}

	/**
	 * Subclasses make their requests here, starting from odataId, which is always /redfish/v1; the
	 * map they return is what retrieve returns.
	 */
	protected abstract Map<String, Object> getData(SessionAuthClient client, String odataId) throws Exception;

	public Map<String, Object> retrieve() throws Exception {
		// If login.properties cannot be read, this throws before any client exists, so there is no
		// session to end.
		LoginInfo loginInfo = LoginProperties.read(params.getHost());
		SessionAuthClient client = new SessionAuthClient(params.getBmcIp(), loginInfo.getUsername(), loginInfo.getPassword());
		try {
			return getData(client, SERVICE_ROOT);
		} finally {
			client.logoutSession();
		}
	}
}
