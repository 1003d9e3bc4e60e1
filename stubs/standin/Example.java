// The example: plays the vSphere Client's part and no more. Builds the user's session (the system properties vcenter
// and session), creates EchoServiceImpl as the vSphere Client does, runs the EchoService call or the Redfish deal
// named on its command line, and prints the answer. The plug-in's home is the system property smcredfish.home.
package standin;

import com.mycompany.smcredfish.services.EchoService;
import com.mycompany.smcredfish.services.EchoServiceImpl;
import com.mycompany.smcredfish.services.retrieval.SMCRedfishDeal;
import com.mycompany.smcredfish.services.retrieval.account.AccountRetrieval;
import com.mycompany.smcredfish.services.retrieval.chassis.ChassisUIDControl;
import com.mycompany.smcredfish.services.retrieval.chassis.IntrusionSensorReset;
import com.mycompany.smcredfish.services.retrieval.modal.RetrievalParams;
import com.mycompany.smcredfish.services.retrieval.systems.SystemPowerControl;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import org.apache.commons.lang3.StringUtils;

public class Example {

	/** The vSphere Client's session on one vCenter, known there by a session cookie. */
	public static UserSessionService userSessionService(String serviceUrl, String session) {
		ServerInfo serverInfo = new ServerInfo();
		serverInfo.serviceUrl = serviceUrl;
		serverInfo.sessionCookie = "vmware_soap_session=\"" + session + "\"";
		UserSession userSession = new UserSession();
		// The session lists a single vCenter, while a vSphere Client session has an entry for each
		// vCenter the user is linked to.
		userSession.serversInfo = new ServerInfo[] { serverInfo };
		return () -> userSession;
	}

	public static void main(String[] args) throws Exception {
		RetrievalParams params = args.length > 2 ? new RetrievalParams(args[1], args[2]) : null;
		SMCRedfishDeal deal;
		EchoService echoService = new EchoServiceImpl(
				userSessionService(System.getProperty("vcenter", "https://127.0.0.10/sdk"), System.getProperty("session", "s1")));
		switch (args[0]) {
		case "echoBmcIp":
			System.out.println(echoService.echoBmcIp(args[1]));
			return;
		case "triggerBmcResetAlarm":
			System.out.println(echoService.triggerBmcResetAlarm(args[1], args[2]));
			return;
		case "privileges":
			System.out.println(EchoService.class.getMethod("get" + StringUtils.capitalize(args[1]) + "Privileges").invoke(echoService));
			return;
		case "accounts":
			deal = new AccountRetrieval(params);
			break;
		case "uid":
			deal = new ChassisUIDControl(params, args[3]);
			break;
		case "intrusion-reset":
			deal = new IntrusionSensorReset(params);
			break;
		case "power":
			deal = new SystemPowerControl(params, args[3]);
			break;
		default:
			throw new IllegalArgumentException("unknown command " + args[0]);
		}
		System.out.println(deal.retrieve());
	}
}
