// Replacement for the BMC maker's Redfish client (not to be had): a Redfish session on one BMC over HTTPS.
// The session is opened at the first GET; a BMC's self-signed certificate is accepted, as curl -k does.
package com.supermicro.smcredfish4j.connect.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vim25.ws.TrustAllSSL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SessionAuthClient {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private final String host;
	private final String username;
	private final String password;
	private String token;
	private String sessionUri;

	public SessionAuthClient(String host, String username, String password) {
		this.host = host;
		this.username = username;
		this.password = password;
	}

	private HttpsURLConnection open(String method, String odataId) throws IOException {
		HttpsURLConnection conn = (HttpsURLConnection) new URL("https://" + host + odataId).openConnection();
		conn.setSSLSocketFactory(TrustAllSSL.getTrustContext().getSocketFactory());
		conn.setHostnameVerifier((name, session) -> true);
		conn.setRequestMethod(method);
		if (token != null) {
			conn.setRequestProperty("X-Auth-Token", token);
		}
		return conn;
	}

	private void login() throws IOException {
		HttpsURLConnection conn = open("POST", "/redfish/v1/SessionService/Sessions");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = conn.getOutputStream()) {
			MAPPER.writeValue(out, MAPPER.createObjectNode().put("UserName", username).put("Password", password));
		}
		if (conn.getResponseCode() / 100 != 2) {
			throw new IOException("Redfish login to " + host + " refused: HTTP " + conn.getResponseCode());
		}
		token = conn.getHeaderField("X-Auth-Token");
		sessionUri = conn.getHeaderField("Location");
	}

	public JsonNode get(String odataId) throws IOException {
		if (token == null) {
			login();
		}
		HttpsURLConnection conn = open("GET", odataId);
		try (InputStream in = conn.getInputStream()) {
			return MAPPER.readTree(in);
		}
	}

	/** Ends the session; does nothing when none is open. */
	public void logoutSession() throws IOException {
		if (token != null) {
			open("DELETE", sessionUri).getResponseCode();
			token = null;
		}
	}
}
