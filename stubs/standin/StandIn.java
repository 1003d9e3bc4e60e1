// Stand-in program for the machines the plug-in talks to, from stubs/inventory.properties, on loopback addresses only:
// vCenter (SOAP on https://<vc>/sdk), each ESXi host's CIM server (https://<host>:5989) and each BMC (Redfish on
// https://<bmc>:443). Keeps its state from the requests; self-signed certificate made at start.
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StandIn {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final char[] STORE_PASSWORD = "standin".toCharArray();
	private final Properties inventory;
	private final SSLContext ssl;
	/** BMC IP -> its state */
	public final Map<String, Bmc> bmcs = new TreeMap<>();
	/** vCenter's alarms: name -> event type id */
	public final Map<String, String> alarms = new ConcurrentHashMap<>();
	/** names of the alarms vCenter raised, in order */
	public final List<String> raised = new CopyOnWriteArrayList<>();
	/** ESXi host IPs; host-<n> is the n-th */
	private final List<String> hosts = new ArrayList<>();
	/** CIM ticket -> the host it was issued for */
	private final Map<String, String> tickets = new ConcurrentHashMap<>();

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
		for (String host : names("host.")) {
			String bmcIp = inventory.getProperty("host." + host);
			hosts.add(host);
			bmcs.put(bmcIp, new Bmc());
			serve(bmcIp, 443, bmcs.get(bmcIp));
			serve(host, 5989, ex -> cim(ex, host, bmcIp));
		}
		serve(inventory.getProperty("vcenter"), 443, new VCenter());
	}

	/** the names after a prefix of the inventory's keys, sorted */
	private List<String> names(String prefix) {
		return inventory.stringPropertyNames().stream().filter(key -> key.startsWith(prefix)).map(key -> key.substring(prefix.length()))
				.sorted().toList();
	}

	private void serve(String ip, int port, HttpHandler handler) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", handler);
		server.start();
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** user name and password of a basic Authorization header */
	private static String[] credentials(HttpExchange ex) {
		String basic = ex.getRequestHeaders().getFirst("Authorization");
		return basic == null ? new String[] { "", "" }
				: new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
	}

	/** The CIM server of an ESXi host: EnumerateInstances of OMC_IPMIIPProtocolEndpoint, for a ticket vCenter issued for the host. */
	private void cim(HttpExchange ex, String host, String bmcIp) throws IOException {
		String[] credentials = credentials(ex);
		if (!credentials[0].equals(credentials[credentials.length - 1]) || !host.equals(tickets.get(credentials[0]))) {
			reply(ex, 401, "");
			return;
		}
		String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String instance = request.contains("EnumerateInstances") && request.contains("NAME=\"OMC_IPMIIPProtocolEndpoint\"")
				? "<VALUE.NAMEDINSTANCE><INSTANCENAME CLASSNAME=\"OMC_IPMIIPProtocolEndpoint\"/><INSTANCE CLASSNAME=\"OMC_IPMIIPProtocolEndpoint\">"
						+ "<PROPERTY NAME=\"IPv4Address\" TYPE=\"string\"><VALUE>" + bmcIp + "</VALUE></PROPERTY></INSTANCE></VALUE.NAMEDINSTANCE>"
				: "";
		reply(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\">"
				+ "<SIMPLERSP><IMETHODRESPONSE NAME=\"EnumerateInstances\"><IRETURNVALUE>" + instance
				+ "</IRETURNVALUE></IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");
	}

	/** The account's fields (password, role, enabled, locked) when the password matches, else null. */
	private String[] account(String user, String password) {
		String[] fields = inventory.getProperty("account." + user, "").split(",");
		return fields[0].equals(password) ? fields : null;
	}

	public class Bmc implements HttpHandler {
		private static final String SUCCESS = "{\"Success\":{\"code\":\"Base.v1_4_0.Success\",\"Message\":\"Successfully Completed Request\"}}";
		private final Set<String> sessions = ConcurrentHashMap.newKeySet();
		public final ObjectNode chassis = (ObjectNode) MAPPER.createObjectNode().put("IndicatorLED", "Off")
				.set("PhysicalSecurity", MAPPER.createObjectNode().put("IntrusionSensor", "HardwareIntrusion"));
		public final ObjectNode system = MAPPER.createObjectNode().put("PowerState", "On");

		@Override
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			JsonNode body = MAPPER.readTree(ex.getRequestBody().readAllBytes());
			// Sessions made here never time out, unlike a Redfish service, whose sessions end
			// after the SessionService's SessionTimeout without use.
			if (path.equals("/redfish/v1/SessionService/Sessions") && method.equals("POST")) {
				if (account(body.path("UserName").asText(), body.path("Password").asText()) == null) {
					reply(ex, 401, "{}");
					return;
				}
				String token = UUID.randomUUID().toString();
				sessions.add(token);
				ex.getResponseHeaders().add("X-Auth-Token", token);
				ex.getResponseHeaders().add("Location", path + "/" + token);
				reply(ex, 201, "{}");
				return;
			}
			String[] credentials = credentials(ex);
			if (!sessions.contains(String.valueOf(ex.getRequestHeaders().getFirst("X-Auth-Token")))
					&& account(credentials[0], credentials[credentials.length - 1]) == null) {
				reply(ex, 401, "{\"error\":{\"code\":\"Base.1.4.NoValidSession\"}}");
			} else if (method.equals("DELETE") && path.startsWith("/redfish/v1/SessionService/Sessions/")) {
				sessions.remove(path.substring(path.lastIndexOf('/') + 1));
				reply(ex, 204, "");
			} else if (path.equals("/redfish/v1/AccountService")) {
				reply(ex, 200, "{\"Accounts\":{\"@odata.id\":\"/redfish/v1/AccountService/Accounts\"}}");
			} else if (path.equals("/redfish/v1/AccountService/Accounts")) {
				ObjectNode root = MAPPER.createObjectNode();
				for (String user : names("account.")) {
					root.withArray("Members").addObject().put("@odata.id", path + "/" + user);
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
				// Any other property in the body is merged into the chassis as sent, while a
				// Redfish service refuses writes to read-only properties.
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
				// The power state changes at once for every reset type, GracefulShutdown included,
				// whereas a real system powers off only once its operating system has shut down.
				system.put("PowerState", type.equals("ForceOff") || type.equals("GracefulShutdown") ? "Off" : "On");
				reply(ex, 200, SUCCESS);
			} else if (path.equals("/redfish/v1/Systems/1")) {
				reply(ex, 200, system.toString());
			} else {
				reply(ex, 404, "{}");
			}
		}
	}

	/** vCenter's SOAP service: the calls the plug-in makes through yavijava, for sessions known by their cookie. */
	class VCenter implements HttpHandler {
		private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
				+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

		private String mor(String tag, String type, String value) {
			return "<" + tag + " type=\"" + type + "\">" + value + "</" + tag + ">";
		}

		private String fault(String type, String message, String detail) {
			return "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + message + "</faultstring><detail><" + type
					+ "Fault xmlns=\"urn:vim25\" xsi:type=\"" + type + "\">" + detail + "</" + type + "Fault></detail></soapenv:Fault>";
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			Element op;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				Node body = dbf.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0);
				op = (Element) body.getFirstChild();
			} catch (Exception e) {
				reply(ex, 400, "");
				return;
			}
			String name = op.getLocalName();
			String session = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).replaceAll(".*=\"?([^\";]*).*", "$1");
			String user = inventory.getProperty("session." + session);
			StringBuilder result = new StringBuilder();
			if (user == null && !name.equals("RetrieveServiceContent")) {
				reply(ex, 500, String.format(ENVELOPE, fault("NotAuthenticated", "The session is not authenticated.",
						mor("object", "Folder", "group-d1") + "<privilegeId>System.View</privilegeId>")));
				return;
			}
			switch (name) {
			case "RetrieveServiceContent":
				result.append("<returnval>" + mor("rootFolder", "Folder", "group-d1") + mor("propertyCollector", "PropertyCollector", "propertyCollector")
						+ "<about><name>VMware vCenter Server</name><apiType>VirtualCenter</apiType><apiVersion>6.0</apiVersion></about>"
						+ mor("sessionManager", "SessionManager", "SessionManager") + mor("authorizationManager", "AuthorizationManager", "AuthorizationManager")
						+ mor("alarmManager", "AlarmManager", "AlarmManager") + mor("eventManager", "EventManager", "EventManager") + "</returnval>");
				break;
			// Only the session's currentSession or the host names are answered, whatever
			// properties or traversal the request names, unlike vCenter's PropertyCollector, which
			// returns the properties asked for.
			case "RetrieveProperties":
				if (text(op, "type").equals("SessionManager")) {
					result.append("<returnval>" + mor("obj", "SessionManager", "SessionManager") + "<propSet><name>currentSession</name>"
							+ "<val xsi:type=\"UserSession\"><key>" + session + "</key><userName>" + user + "</userName></val></propSet></returnval>");
					break;
				}
				for (int i = 0; i < hosts.size(); i++) {
					if (!text(op, "obj").startsWith("host-") || text(op, "obj").equals("host-" + (i + 1))) {
						result.append("<returnval>" + mor("obj", "HostSystem", "host-" + (i + 1)) + "<propSet><name>name</name>"
								+ "<val xsi:type=\"xsd:string\">" + hosts.get(i) + "</val></propSet></returnval>");
					}
				}
				break;
			case "HasPrivilegeOnEntity":
				// The entity in the request is ignored and privileges come from the user's list
				// alone, while vCenter checks them on the given entity.
				List<String> granted = List.of(inventory.getProperty("user." + inventory.getProperty("session." + text(op, "sessionId")), "").split(","));
				NodeList privIds = op.getElementsByTagNameNS("*", "privId");
				for (int i = 0; i < privIds.getLength(); i++) {
					result.append("<returnval>" + granted.contains(privIds.item(i).getTextContent()) + "</returnval>");
				}
				break;
			case "CreateAlarm":
				if (alarms.putIfAbsent(text(op, "name"), text(op, "eventTypeId")) != null) {
					reply(ex, 500, String.format(ENVELOPE, fault("DuplicateName", "An alarm with this name already exists.",
							"<name>" + text(op, "name") + "</name>" + mor("object", "Folder", "group-d1"))));
					return;
				}
				result.append(mor("returnval", "Alarm", "alarm-" + alarms.size()));
				break;
			case "PostEvent":
				// Alarms are matched by event type id alone; the alarm's object type and the
				// event's object play no part here, unlike in vCenter.
				alarms.forEach((alarm, eventTypeId) -> {
					if (eventTypeId.equals(text(op, "eventTypeId"))) {
						raised.add(alarm);
						System.out.println("vCenter raised alarm: " + alarm);
					}
				});
				break;
			case "AcquireCimServicesTicket":
				String ticket = UUID.randomUUID().toString();
				tickets.put(ticket, hosts.get(Integer.parseInt(text(op, "_this").substring(5)) - 1));
				result.append("<returnval><sessionId>" + ticket + "</sessionId><service>cim</service><serviceVersion>1.0</serviceVersion></returnval>");
				break;
			// Every other vCenter method gets a NotSupported fault in this stub.
			default:
				reply(ex, 500, String.format(ENVELOPE, fault("NotSupported", name + " is not supported by the stand-in.", "")));
				return;
			}
			reply(ex, 200, String.format(ENVELOPE, "<" + name + "Response xmlns=\"urn:vim25\">" + result + "</" + name + "Response>"));
		}

		private String text(Element op, String tag) {
			return op.getElementsByTagNameNS("*", tag).item(0).getTextContent();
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
		System.out.println("Stand-in vCenter on " + standIn.inventory.getProperty("vcenter") + ", ESXi hosts on " + standIn.hosts
				+ " and their BMCs on " + standIn.bmcs.keySet() + " are up; Ctrl-C stops them.");
	}
}
