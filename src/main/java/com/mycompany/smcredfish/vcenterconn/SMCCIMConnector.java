/*
 * Builds a map from host name to BMC IP. It lists every HostSystem under the vCenter root folder,
 * gets a CIM ticket for each host, and sends a CIM-XML EnumerateInstances of
 * OMC_IPMIIPProtocolEndpoint to that host on port 5989, keeping the first IPv4Address in the
 * reply. A failure for one host is logged and skips only that host; a failure reaching vCenter is
 * logged and gives an empty or partial map, never an exception.
 */
package com.mycompany.smcredfish.vcenterconn;

import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.ws.TrustAllSSL;
import com.vmware.vise.usersession.UserSessionService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads the BMC IP of every ESXi host of the vCenter from the host's CIM server. */
public class SMCCIMConnector extends VCenterConnection {
	private static final Log logger = LogFactory.getLog(SMCCIMConnector.class);
	private static final String CIM_CLASS = "OMC_IPMIIPProtocolEndpoint";
	/**
	 * The request is for the root/cimv2 namespace; the CIMObject header names the same namespace
	 * in URL-encoded form, and both must agree.
	 */
	private static final String ENUMERATE_INSTANCES = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ>"
			+ "<IMETHODCALL NAME=\"EnumerateInstances\"><LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"cimv2\"/>"
			+ "</LOCALNAMESPACEPATH><IPARAMVALUE NAME=\"ClassName\"><CLASSNAME NAME=\"" + CIM_CLASS + "\"/></IPARAMVALUE>"
			+ "</IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>";

	public SMCCIMConnector(UserSessionService userSessionService) {
		super(userSessionService);
	}

	/** host name -> BMC IP */
	public Map<String, String> getValues() {
		Map<String, String> values = new HashMap<>();
		try {
			ServiceInstance si = getServiceInstance();
			// The host name serves both as the map key and as the address of its CIM server, so it
			// must be an IP or a name that resolves.
			for (ManagedEntity entity : new InventoryNavigator(si.getRootFolder()).searchManagedEntities("HostSystem")) {
				HostSystem host = (HostSystem) entity;
				try {
					// A new ticket is taken for each host just before its request; it authorizes
					// only that host's CIM server.
					values.put(host.getName(), readBmcIp(host.getName(), host.acquireCimServicesTicket().getSessionId()));
				} catch (Exception e) {
					logger.error("BMC IP of host " + host.getName() + " not read: " + e);
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return values;
	}

	private String readBmcIp(String host, String ticket) throws Exception {
		HttpsURLConnection conn = (HttpsURLConnection) new URL("https://" + host + ":5989/cimom").openConnection();
		// This one connection accepts any certificate and any host name.
		conn.setSSLSocketFactory(TrustAllSSL.getTrustContext().getSocketFactory());
		conn.setHostnameVerifier((name, session) -> true);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
		conn.setRequestProperty("CIMOperation", "MethodCall");
		conn.setRequestProperty("CIMMethod", "EnumerateInstances");
		conn.setRequestProperty("CIMObject", "root%2Fcimv2");
		// The ticket is both the user name and the password of Basic authentication.
		conn.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((ticket + ":" + ticket).getBytes(StandardCharsets.UTF_8)));
		// Closing the stream ends the request body; getInputStream then reads the reply and throws
		// an IOException on an HTTP error status such as 401.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(ENUMERATE_INSTANCES.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			// Every PROPERTY element in the reply is searched; the first one named IPv4Address
			// wins, so when a host has several endpoints only one IP is kept.
			NodeList props = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("PROPERTY");
			for (int i = 0; i < props.getLength(); i++) {
				Element prop = (Element) props.item(i);
				if ("IPv4Address".equals(prop.getAttribute("NAME"))) {
					return prop.getTextContent().trim();
				}
			}
		}
		// Reached when the reply holds no such property; getValues logs this and leaves the host
		// out of the map.
		throw new IllegalStateException("no " + CIM_CLASS + " IPv4Address");
	}
}
