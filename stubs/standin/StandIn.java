// Stand-in program for the machines the plug-in talks to, from stubs/inventory.properties, on loopback addresses only:
// each BMC (Redfish on https://<bmc>:443). Keeps its state from the requests; self-signed certificate made at start.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final char[] STORE_PASSWORD = "standin".toCharArray();
	private final Properties inventory;
	private final SSLContext ssl;
	/** BMC IP -> its state */
	public final Map<String, Bmc> bmcs = new TreeMap<>();

	public StandIn(Properties inventory) throws Exception {
		this.inventory = inventory;
		File store = File.createTempFile("standin", ".p12");
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
				"-keyalg", "RSA", "-dname", "CN=standin", "-validity", "30", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "standin").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, STORE_PASSWORD);
		}
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, STORE_PASSWORD);
		ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		for (String key : inventory.stringPropertyNames()) {
			if (key.startsWith("host.")) {
				Bmc bmc = new Bmc();
				bmcs.put(inventory.getProperty(key), bmc);
				serve(inventory.getProperty(key), 443, bmc);
			}
		}
	}

	private void serve(String ip, int port, HttpHandler handler) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", handler);
		server.start();
	}

	static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** The account's fields (password, role, enabled, locked) when the password matches, else null. */
	private String[] account(String user, String password) {
		String[] fields = inventory.getProperty("account." + user, "").split(",");
		return fields[0].equals(password) ? fields : null;
	}

	public class Bmc implements HttpHandler {
		private static final String SUCCESS = "{\"Success\":{\"code\":\"Base.v1_4_0.Success\",\"Message\":\"Successfully Completed Request\"}}";
		private final Map<String, String> sessions = new ConcurrentHashMap<>();
		public final ObjectNode chassis = (ObjectNode) MAPPER.createObjectNode().put("IndicatorLED", "Off")
				.set("PhysicalSecurity", MAPPER.createObjectNode().put("IntrusionSensor", "HardwareIntrusion"));
		public final ObjectNode system = MAPPER.createObjectNode().put("PowerState", "On");

		@Override
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			JsonNode body = MAPPER.readTree(ex.getRequestBody().readAllBytes());
			if (path.equals("/redfish/v1/SessionService/Sessions") && method.equals("POST")) {
				if (account(body.path("UserName").asText(), body.path("Password").asText()) == null) {
					reply(ex, 401, "{}");
					return;
				}
				String token = UUID.randomUUID().toString();
				sessions.put(token, body.path("UserName").asText());
				ex.getResponseHeaders().add("X-Auth-Token", token);
				ex.getResponseHeaders().add("Location", path + "/" + token);
				reply(ex, 201, "{}");
				return;
			}
			String basic = ex.getRequestHeaders().getFirst("Authorization");
			String[] credentials = basic == null ? new String[] { "", "" }
					: new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			if (!sessions.containsKey(String.valueOf(ex.getRequestHeaders().getFirst("X-Auth-Token")))
					&& account(credentials[0], credentials[credentials.length - 1]) == null) {
				reply(ex, 401, "{\"error\":{\"code\":\"Base.1.4.NoValidSession\"}}");
			} else if (method.equals("DELETE") && path.startsWith("/redfish/v1/SessionService/Sessions/")) {
				sessions.remove(path.substring(path.lastIndexOf('/') + 1));
				reply(ex, 204, "");
			} else if (path.equals("/redfish/v1/AccountService")) {
				reply(ex, 200, "{\"Accounts\":{\"@odata.id\":\"/redfish/v1/AccountService/Accounts\"}}");
			} else if (path.equals("/redfish/v1/AccountService/Accounts")) {
				ObjectNode root = MAPPER.createObjectNode();
				for (String key : new TreeMap<>(inventory).keySet().toArray(new String[0])) {
					if (key.startsWith("account.")) {
						root.withArray("Members").addObject().put("@odata.id", path + "/" + key.substring(8));
					}
				}
				reply(ex, 200, root.toString());
			} else if (path.startsWith("/redfish/v1/AccountService/Accounts/")) {
				String user = path.substring(path.lastIndexOf('/') + 1);
				String[] fields = inventory.getProperty("account." + user).split(",");
				reply(ex, 200, MAPPER.createObjectNode().put("UserName", user).put("RoleId", fields[1])
						.put("Enabled", Boolean.parseBoolean(fields[2])).put("Locked", Boolean.parseBoolean(fields[3])).toString());
			} else if (path.equals("/redfish/v1/Chassis/1") && method.equals("PATCH")) {
				if (!List.of("", "Lit", "Blinking", "Off").contains(body.path("IndicatorLED").asText())
						|| !List.of("", "Normal").contains(body.path("PhysicalSecurity").path("IntrusionSensor").asText())) {
					reply(ex, 400, "{\"error\":{\"code\":\"Base.1.4.PropertyValueNotInList\"}}");
					return;
				}
				MAPPER.readerForUpdating(chassis).readValue(body);
				reply(ex, 200, SUCCESS);
			} else if (path.equals("/redfish/v1/Chassis/1")) {
				reply(ex, 200, chassis.toString());
			} else if (path.equals("/redfish/v1/Systems/1/Actions/ComputerSystem.Reset") && method.equals("POST")) {
				String type = body.path("ResetType").asText();
				if (!List.of("On", "ForceOn", "ForceOff", "GracefulShutdown", "ForceRestart", "PowerCycle").contains(type)) {
					reply(ex, 400, "{\"error\":{\"code\":\"Base.1.4.ActionParameterNotSupported\"}}");
					return;
				}
				system.put("PowerState", type.equals("ForceOff") || type.equals("GracefulShutdown") ? "Off" : "On");
				reply(ex, 200, SUCCESS);
			} else if (path.equals("/redfish/v1/Systems/1")) {
				reply(ex, 200, system.toString());
			} else {
				reply(ex, 404, "{}");
			}
		}
	}

	private static StandIn started;

	/** Starts the stand-ins of an inventory file once in this process. */
	public static synchronized StandIn start(String inventoryFile) throws Exception {
		if (started == null) {
			Properties inventory = new Properties();
			try (InputStream in = new FileInputStream(inventoryFile)) {
				inventory.load(in);
			}
			started = new StandIn(inventory);
		}
		return started;
	}

	/** Starts the stand-ins of the inventory file named first on the command line (stubs/inventory.properties when none). */
	public static void main(String[] args) throws Exception {
		StandIn standIn = start(args.length > 0 ? args[0] : "stubs/inventory.properties");
		System.out.println("Stand-in BMCs on " + standIn.bmcs.keySet() + " are up; Ctrl-C stops them.");
	}
}
