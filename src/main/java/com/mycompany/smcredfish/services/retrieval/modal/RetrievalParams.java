/*
 * Pairs the ESXi host, used as the key for credentials in login.properties, with the BMC IP that
 * the Redfish requests go to.
 */
package com.mycompany.smcredfish.services.retrieval.modal;

public class RetrievalParams {
	private String host;
	private String bmcIp;

	public RetrievalParams(String host, String bmcIp) {
		this.host = host;
		this.bmcIp = bmcIp;
	}

	/** The ESXi host. */
	public String getHost() {
		return host;
	}

	public String getBmcIp() {
		return bmcIp;
	}
}
