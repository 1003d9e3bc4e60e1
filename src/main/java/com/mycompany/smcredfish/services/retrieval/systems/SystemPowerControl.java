/*
 * Sends a Redfish power action to one host's BMC by running curl, not through the session client.
 * getData logs out the supplied session and reads the host's stored credentials. It then maps the
 * type given at construction to a ResetType and posts that action's JSON body to the fixed
 * ComputerSystem.Reset path on the BMC IP. cURL builds and runs the command, logs stderr and
 * returns stdout as one string. getData reduces that string to a single "result" entry of Y or N.
 */
package com.mycompany.smcredfish.services.retrieval.systems;

import com.mycompany.smcredfish.properties.LoginProperties;
import com.mycompany.smcredfish.properties.modal.LoginInfo;
import com.mycompany.smcredfish.services.retrieval.SMCRedfishDeal;
import com.mycompany.smcredfish.services.retrieval.modal.RetrievalParams;
import com.supermicro.smcredfish4j.connect.client.SessionAuthClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemPowerControl extends SMCRedfishDeal {

	/**
	 * The only key in the map getData returns; its value is always RESULT_DONE or RESULT_ERROR.
	 */
	private static final String KEY_RESULT = "result";

	private static final Log logger = LogFactory.getLog(SystemPowerControl.class);

	private static final String PROTO_HTTPS = "https://";
	protected static final String RESULT_DONE = "Y";
	protected static final String RESULT_ERROR = "N";
	/**
	 * Every action is posted to system member 1; only the JSON body chosen by ResetType differs
	 * between actions.
	 */
	private static final String SYSTEMRESET = "/redfish/v1/Systems/1/Actions/ComputerSystem.Reset";
	private static final String FORCERESTART = "{\"ResetType\": \"ForceRestart\"}";
	private static final String FORCEOFF = "{\"ResetType\": \"ForceOff\"}";
	private static final String SHUTDOWN = "{\"ResetType\": \"GracefulShutdown\"}";
	private static final String FORCEON = "{\"ResetType\": \"ForceOn\"}";
	private static final String RESTART = "{\"ResetType\": \"PowerCycle\"}";
	/**
	 * Kept as a raw string and parsed on each getData call, so an unknown value is not rejected
	 * until then.
	 */
	private String type;

	/**
	 *
	 * use curl command to connect BMC system and get the information
	 * 
	 */
	public static String cURL(String method, String username, String password, String data, String url) {
		// Each option and its value is a separate array element, so exec hands them to curl as
		// separate arguments with no shell parsing, and a body or password containing spaces stays
		// one argument.
		List<String> commList = new ArrayList<String>();
		String filepath = "/usr/bin/curl";
		commList.add(filepath);
		commList.add("-v");
		// -k lets curl accept a BMC certificate it cannot verify; -v sends protocol detail to
		// stderr, which the first read loop logs.
		commList.add("-k");

		commList.add("-H");
		commList.add("Content-Type: application/json");

		commList.add("-X");
		commList.add(method);
		// A null or empty body drops -d entirely, so curl sends no request body.
		if (data != null && !data.isEmpty()) {
			commList.add("-d");
			commList.add(data);
		}
		commList.add("-u");
		commList.add(username + ":" + password);
		commList.add(url);
		// mask the password in the logged command line
		logger.info("cURL command: " + commList.toString().replace(username + ":" + password, username + ":******"));
		String[] commArray = commList.toArray(new String[0]);
		Process proc = null;
		StringBuilder sb = new StringBuilder();
		try {
			proc = Runtime.getRuntime().exec(commArray);

			// print error result
			String line = null;
			// Stderr is read to its end before stdout is read; verbose lines containing
			// "Authorization:" are kept out of the log.
			try (InputStream stderr = proc.getErrorStream();
					InputStreamReader esr = new InputStreamReader(stderr, Charset.defaultCharset());
					BufferedReader ebr = new BufferedReader(esr)) {
				while ((line = ebr.readLine()) != null) {
					if (!line.contains("Authorization:")) {
						logger.error(String.format("Line : %s", line));
					}
				}
			}

			// print normal result
			try (InputStream stdout = proc.getInputStream();
					InputStreamReader osr = new InputStreamReader(stdout, Charset.defaultCharset());
					BufferedReader obr = new BufferedReader(osr)) {
				// Lines are joined with no separator, so the result is the response body with its
				// line breaks removed; getData only searches it for a substring.
				while ((line = obr.readLine()) != null) {
					logger.info(String.format("Line : %s", line));
					sb.append(line);
				}
			}
			// The exit code is not examined; only the captured stdout decides the outcome.
			proc.waitFor();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for callers; the method still returns whatever stdout
			// was already collected.
			Thread.currentThread().interrupt();
			logger.error("InterruptedException: " + e.getMessage());
		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
		}
		// Never null: this is empty when exec fails, and may be partial after an I/O error.
		return sb.toString();
	}

	public SystemPowerControl(RetrievalParams params, String type) {
		super(params);
		this.type = type;
	}

	@Override
	protected Map<String, Object> getData(SessionAuthClient client, String odataId) throws Exception {
		client.logoutSession();
		LoginInfo loginInfo = LoginProperties.read(this.params.getHost());
		Map<String, Object> propsMap = new TreeMap<>();
		String result = "";
		try {
			// fromValue throws IllegalArgumentException for an unknown type; the finally block
			// still stores N before that exception leaves the method.
			switch (ResetType.fromValue(this.type)) {
			case RESET:
				result = cURL("POST", loginInfo.getUsername(), loginInfo.getPassword(), FORCERESTART,
						PROTO_HTTPS + this.params.getBmcIp() + SYSTEMRESET);
				break;
			case OFF_IMMEDIATE:
				result = cURL("POST", loginInfo.getUsername(), loginInfo.getPassword(), FORCEOFF,
						PROTO_HTTPS + this.params.getBmcIp() + SYSTEMRESET);
				break;
			case OFF_ORDERLY:
				result = cURL("POST", loginInfo.getUsername(), loginInfo.getPassword(), SHUTDOWN,
						PROTO_HTTPS + this.params.getBmcIp() + SYSTEMRESET);
				break;
			case ON:
				result = cURL("POST", loginInfo.getUsername(), loginInfo.getPassword(), FORCEON,
						PROTO_HTTPS + this.params.getBmcIp() + SYSTEMRESET);
				break;
			case CYCLE:
				result = cURL("POST", loginInfo.getUsername(), loginInfo.getPassword(), RESTART,
						PROTO_HTTPS + this.params.getBmcIp() + SYSTEMRESET);
				break;
			default:
				break;
			}

		} finally {
			// Success is judged only by the quoted word "Success" appearing anywhere in stdout; an
			// empty result or a response without it gives N.
			propsMap.put(KEY_RESULT, result.contains("\"Success\"") ? RESULT_DONE : RESULT_ERROR);
		}
		return propsMap;
	}

	/**
	 * Each constant carries its lower-case type string, and the static block indexes every
	 * constant by that string, so lookup by string is exact and case-sensitive: "Cycle" is not
	 * found, "cycle" is.
	 */
	public enum ResetType {
		RESET("reset"), OFF_IMMEDIATE("off_immediate"), OFF_ORDERLY("off_orderly"), ON("on"), CYCLE("cycle");
		private final String value;
		private static final Map<String, ResetType> CONSTANTS = new HashMap<String, ResetType>();
		static {
			for (ResetType i : values()) {
				CONSTANTS.put(i.value, i);
			}
		}
		ResetType(String value) {
			this.value = value;
		}
		@Override
		public String toString() {
			return this.value;
		}
		public String value() {
			return this.value;
		}
		/**
		 * A null or unmatched value finds nothing in CONSTANTS and throws IllegalArgumentException
		 * with the value as its message.
		 */
		public static ResetType fromValue(String value) {
			ResetType constant = CONSTANTS.get(value);
			if (constant == null) {
				throw new IllegalArgumentException(value);
			} else {
				return constant;
			}
		}

	}
}
